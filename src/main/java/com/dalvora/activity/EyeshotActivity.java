/*
 * Shows a paged gallery of items fetched from a list endpoint, with a dropdown for switching the
 * list order. onCreate sizes the header area from stored screen dimensions, sets up the image
 * loader and push agent, then calls initData with order 1. initData sends a GET with device, key
 * and cookie headers. When the response has status 1, it stores the items and types in fields and
 * rebuilds the parallel name and order lists. Only then does it build the popup and the pager,
 * because both adapters read those fields directly. Selecting a page updates the title,
 * description and counter, and tapping an image opens the detail screen with that item's fields.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.JazzyViewPager;
import com.dodowaterfall.widget.OutlineContainer;
import com.dodowaterfall.widget.ScaleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalvora.android.bitmapfun.util.AnimationUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.android.bitmapfun.util.SystemBarTintManager;
import com.dalvora.android.bitmapfun.util.Utils;
import com.dalvora.bean.EyeshotBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微视镜头首页
 * 
 **/
@SuppressLint("InflateParams")
public class EyeshotActivity extends Activity {
	private ListView lv_pop;
	private PopAdapter pAdapter;
	/**
	 * Display names of the order types. Index i here matches index i in orderList; both are filled
	 * together in onSuccess and read by the same position in the popup.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<Integer> orderList = new ArrayList<Integer>();
	/**
	 * Items for the current order, replaced wholesale on each successful fetch. It is null until
	 * the first response arrives, which is why the pager adapter is only created after that.
	 */
	private List<EyeshotBean.Data> data;
	private JazzyViewPager mJazzy;
	private ImageView iv_pop;
	private TextView tv_des;
	private FrameLayout fl_bg;
	private TextView tv_tit,tv_count,tv_order_des;
	private LayoutInflater inflater;
	private Context context;
	private String cookieLogin;
	private String cookieHome;
	private SharedPreferences sp;
	private MainAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used on exit to reset index_user; commit writes synchronously before the process ends.
	 */
	private SharedPreferences.Editor edit;
	private List<EyeshotBean.Type> types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_eyeshot);
		//透明状态栏
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		//透明导航栏
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#333333"));
		
		context = this;
		inflater = LayoutInflater.from(context);
		sp = context.getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		 edit = sp.edit();
		fl_bg = (FrameLayout)findViewById(R.id.fl_bg);
		// Stored screen size in pixels, falling back to 750 and 450 when nothing has been saved.
		int w = sp.getInt("dWidth", 750);
		int h = sp.getInt("dHeigth", 450);
		
		System.out.println("w========"+w);
		System.out.println("h========"+h);
		// The header takes two thirds of the stored height, dividing first: h = 450 gives 150 * 2
		// = 300, and h = 1000 gives 333 * 2 = 666.
		int mh = (h /3 ) * 2;
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The fixed height overrides the WRAP_CONTENT passed to the constructor.
		sp_params.height = mh ;
		fl_bg.setLayoutParams(sp_params);
		
		// 初始化图片加载
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// 将配置信息保存到imageloader里面
		imageLoader.init(configuration);
		
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		
		// The first list always loads with order 1; later orders come from the popup.
		initData(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key returns false from here without reaching
		// the superclass.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			this.exitBy2Click();
			handled = true;
			break;
		}
		}
		return handled;
	}
	/**
	 * Static, so the flag is shared by every instance of this activity. It stays true for 2000 ms
	 * after the first back press.
	 */
	private static Boolean isExit = false;
	private void exitBy2Click() {

		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
			// A new Timer is made for each window, and cancel inside run stops its thread once the
			// flag is cleared.
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000); 
		} else {
			// Reached only on a second back press within the 2000 ms window.
			edit.putInt("index_user", 0).commit();
			finish();
			System.exit(0);
		}
	}
	
	
	/**
	 * Binds the pager and text views to the current data. The texts are seeded for the first page
	 * because onPageSelected does not fire for the initial page. With 8 items the counter reads "1
	 * / 8"; with none it reads "0 / 0" and the texts are empty.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_order_des = (TextView) findViewById(R.id.tv_order_des);
		
		tv_des.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_des.setText(data.isEmpty() ? "" : data.get(0).describe);
		tv_tit.setText(data.isEmpty() ? "" : data.get(0).title);
		tv_count.setText((data.isEmpty() ? "0" : "1") + " / " + data.size());
		mJazzy.setTransitionEffect(effect);
		adapter = new MainAdapter();
		mJazzy.setAdapter(adapter);
		mJazzy.setOnPageChangeListener(new MyOnPageChangeListener());
		mJazzy.setPageMargin(30);

		// Keeps up to five pages on each side of the current one alive, so their images are not
		// rebuilt when scrolling back.
		mJazzy.setOffscreenPageLimit(5);
	}

	@SuppressWarnings("deprecation")
	private void initEvent() {
		iv_pop = (ImageView) findViewById(R.id.iv_pop);
		final View view = LayoutInflater.from(context).inflate(R.layout.pop_eye, null);
		// The popup width is one sixth of the stored width: 750 gives 125 pixels.
		int screenWidth = sp.getInt("dWidth", 6);
		int round = screenWidth / 6;
		System.out.println("round="+round);
		final PopupWindow pop = new PopupWindow(view,round,ViewGroup.LayoutParams.WRAP_CONTENT);
		initPopupWindow(view,pop);
		// A background drawable is set so that outside touches can dismiss the popup together with
		// setOutsideTouchable.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.AnimationFade);
		pop.update();
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		iv_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same icon both opens and closes the popup.
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					pop.showAsDropDown(v);
				}
			}
		});
	}

	private void initPopupWindow(View view, final PopupWindow pop) {
		lv_pop = (ListView) view.findViewById(R.id.lv_pop);
		pAdapter = new PopAdapter();
		lv_pop.setAdapter(pAdapter);
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				pop.dismiss();
				// Position indexes nameList and orderList together. The chosen order starts a
				// fresh fetch that rebuilds the popup and the pager.
				tv_order_des.setText(nameList.get(position));
				initData(orderList.get(position));
			}
		});
	}

	/**
	 * Fetches the list for the given order value, which is sent as the order query parameter.
	 */
	private void initData(int order) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		// The ukey header is derived from the stored device MAC through MD5Utils.disgest.
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		// Without a login cookie only the home cookie is sent; otherwise both are joined as
		// "login;home".
		if("".equals(cookieLogin)){
			params.addHeader("Cookie", cookieHome);
		}else{
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		String url = "http://app-video.videoapp.example/app/v2.0.0/special/list?order="+order;
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						EyeshotBean bean = GsonUtil.jsonToBean(result, EyeshotBean.class);
						// Only status 1 updates the screen; any other status leaves the previous
						// data and views unchanged.
						if (bean.status == 1) {
							data = bean.data;
							types = bean.types;
							System.out.println("data.size()="+data.size());
							
							// Both lists are cleared before refilling so that types from an
							// earlier response do not linger or shift the index pairing.
							orderList.clear();
							nameList.clear();
							for (int i = 0; i < types.size(); i++) {
								nameList.add(types.get(i).name);
								orderList.add(types.get(i).order);
							}
							// The popup is built before the pager, and both run only after data
							// and the lists are filled.
							initEvent();
							setupJazziness(JazzyViewPager.TransitionEffect.CubeIn);

						}
					}
				});
	}

	/**
	 * Pages read the data field directly, so getCount and every page reflect whatever list is
	 * current.
	 */
	private class MainAdapter extends PagerAdapter {


		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page can be wrapped in an OutlineContainer; in that case the object stored for it
			// is the container's first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = inflater.inflate(R.layout.eye_img, null);
			ScaleImageView img = (ScaleImageView)view.findViewById(R.id.img);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The same placeholder is used while loading and on failure. RGB_565 stores two bytes
			// per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.shijie_bg) // 加载中照片
					.showImageOnFail(R.drawable.shijie_bg) // 加载失败照片
					.cacheInMemory(true) // 是否把照片存储到内存
					.cacheOnDisc(true) // 是否把照片保存到SDcard中
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(data.get(position).img, img, options);
			
			System.out.println("data.get(position).img="+data.get(position).img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EyeshotItemActivity.class);
					// position is captured when the page is built, so a tap always opens the item
					// that page was created for.
					intent.putExtra("special_id", data.get(position).ID+"");
					intent.putExtra("name", data.get(position).title);
					intent.putExtra("img", data.get(position).img);
					intent.putExtra("share_url", data.get(position).share_url);
					intent.putExtra("describe", data.get(position).describe);
					AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
					startActivity(intent);
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the page with the pager so destroyItem can later look it up by position.
			mJazzy.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view found by position rather than the passed object.
			container.removeView(mJazzy.findViewFromObject(position));
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			System.out.println("position=="+index);
			// index is zero-based and the counter shows it one-based, so page 0 of 8 reads "1 /
			// 8". The description passes through Utils.ToDBC here but not in the first-page text
			// set by setupJazziness.
			String des = data.get(index).describe;
			String toDBC = Utils.ToDBC(des);
			tv_des.setText(toDBC);
			tv_tit.setText(data.get(index).title);
			tv_count.setText((index + 1) + " / " + data.size());
		}
	}

	/**
	 * Lists the order type names from nameList; a row's position is what the click handler uses to
	 * index both lists.
	 */
	class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item; callers read names from nameList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			
			// Recycled rows reuse the holder stored in the tag, which avoids repeated findViewById
			// calls.
			if (view == null) {
				vh = new ViewHolder();
				view = inflater.inflate(R.layout.eye_pop_list, null);
				vh.tv_pop = ((TextView) view.findViewById(R.id.tv_pop));
				view.setTag(vh);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			vh.tv_pop.setText(nameList.get(position));
			return view;
		}
	}
	/**
	 * Holds the row's text view between getView calls via the view tag.
	 */
	class ViewHolder {
		public TextView tv_pop;
	}
}
