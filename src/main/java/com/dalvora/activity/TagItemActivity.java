/*
 * Shows the images for one tag in a paged list, with a header toggle for following the tag. The
 * tag id, title and starting follow state come from the launching intent, and the follow state is
 * mirrored into the "config" preference isCollect_tag. requestTag fetches page index: the first
 * successful response builds the adapter, and later ones append to the same list while the
 * per-position praise maps are rebuilt. Loading more increments index and requests again, and a
 * failed request steps index back so that page is retried.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.XItemListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.HomeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按标签查看图片列表
 *
 */
@SuppressLint("UseSparseArrays")
public class TagItemActivity extends Activity implements XItemListView.IXListViewListener,View.OnClickListener{
	private Context context;
	private String tag_id;
	private String cookieLogin;
	private String cookieHome;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String title;
	private LinearLayout ll_back;
	private ImageView iv_tag;
	private RelativeLayout rl_tag;
	private XItemListView mAdapterView;  //瀑布流
	/**
	 * Page number starting at 1; onLoadMore raises it and a failed request lowers it again.
	 */
	private int index = 1;   //页码
	private TextView tv_name; // 标签名称
	private ImageLoader imageLoader = ImageLoader.getInstance();  //universalimageloader加载
	private CategoryItemAdapter adapter;
	private List<HomeBean.Data> data;
	private List<HomeBean.Data> datas;
	private ImageView iv_refresh;
	/**
	 * Keyed by position in data and handed to the adapter; both praise maps are refilled for every
	 * position after each page loads.
	 */
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();
	private boolean tag_is_collect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeitem);
		context = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		edit = sp.edit();
		PushAgent.getInstance(context).onAppStart();
		tag_id = getIntent().getStringExtra("tag_id");
		title = getIntent().getStringExtra("title");
		tag_is_collect = getIntent().getBooleanExtra("tag_is_collect", false);
		// Written at start-up so the preference matches the state passed in before any toggle.
		edit.putBoolean("isCollect_tag", tag_is_collect);
		edit.commit();
		findView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}


	private void findView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_tag = (ImageView) findViewById(R.id.iv_tag);
		rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		mAdapterView = (XItemListView) findViewById(R.id.list);
		mAdapterView.setXListViewListener(this);
		// The shared ImageLoader is initialized with default settings before the adapter can use
		// it to load images.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(configuration);
		// The list stays hidden behind the spinning refresh icon until the first response, whether
		// it succeeds or fails.
		mAdapterView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refresh.startAnimation(operatingAnim);
		}
		rl_tag.setVisibility(View.VISIBLE);
		if (tag_is_collect) {
			iv_tag.setImageResource(R.drawable.watch1);
		} else {
			iv_tag.setImageResource(R.drawable.watch0);
		}
		tv_name.setText(title);
		ll_back.setOnClickListener(this);
		rl_tag.setOnClickListener(this);
		requestTag(index, tag_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:	
			setResult(1);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		case R.id.rl_tag:
			// When not logged in, "dianzan" is stored in status_is_login and the login screen
			// opens, while the follow state stays unchanged.
			cookieLogin = sp.getString("cookieLogin", "");  //取cookie
			 // 判断是否登录
			if("".equals(cookieLogin)){
				//未登录则跳转登录页
				edit.putString("status_is_login", "dianzan").commit();
  				Intent intent = new Intent(context,ReLoginSetActivity.class);
            	startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				break;
			}
			// Toggling only flips the icon, the field and the stored preference; no request is
			// sent from here.
			if (tag_is_collect == true) {
				iv_tag.setImageResource(R.drawable.watch0);
				tag_is_collect = false;
				edit.putBoolean("isCollect_tag", tag_is_collect);
				edit.commit();
			} else {
				iv_tag.setImageResource(R.drawable.watch1);
				tag_is_collect = true;
				edit.putBoolean("isCollect_tag", tag_is_collect);
				edit.commit();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		// After finishing, the key event is still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection is reported as handled.
		return true;
	}

	private void requestTag(int index, String tag_id) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");  //请求头
		// The ukey header is derived with MD5Utils.disgest from the stored device_mac, which may
		// be empty.
		params.addHeader("ukey", MD5Utils.disgest(device_mac));  //请求头
		cookieLogin = sp.getString("cookieLogin", "");  //取cookie
		cookieHome = sp.getString("cookieHome", "");
		String cookie;
		if ("".equals(cookieLogin)) {
			cookie = cookieHome;
			params.addHeader("Cookie", cookie);
		} else {
			cookie = cookieLogin + ";" + cookieHome;
			params.addHeader("Cookie", cookie);
		}
		HttpUtils http = new HttpUtils();
		// The random trailing parameter makes every request URL different, even for the same page
		// and tag.
		String url = "http://app-video.example/app/v2.0.0/tag/images?page="+index+"&tag_id="+tag_id+"&nihaoxiaozhu="+ Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				iv_refresh.clearAnimation();
				iv_refresh.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				mAdapterView.stopLoadMore();
				// Rolls the page back so the next load-more asks for the same page again: if page
				// 3 fails, index becomes 2 and onLoadMore raises it back to 3.
				TagItemActivity.this.index = index - 1;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;
				HomeBean bean = GsonUtil.jsonToBean(result, HomeBean.class);
				iv_refresh.clearAnimation();
				iv_refresh.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				// The adapter being null marks the first page. If that first response has a status
				// other than 1, no adapter is created, so the next successful response is still
				// treated as the first page.
				if (adapter == null) {
					if (bean.status == 1) {
						data = bean.data;
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						mAdapterView.setVisibility(View.VISIBLE);
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						// A page with fewer than 30 items is treated as the last one: 30 items
						// keep pull-to-load on, while 12 items turn it off.
						if (data.size() < 30) {
							mAdapterView.setPullLoadEnable(false);
						} else {
							mAdapterView.setPullLoadEnable(true);
						}
						adapter = new CategoryItemAdapter(context, data,imageLoader,map_is_praise,map_praise_count);
						mAdapterView.setAdapter(adapter);
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
					}
				} else {
					if (bean.status == 1) {
						datas = bean.data;
						if (datas.size() < 30) {
							mAdapterView.setPullLoadEnable(false);
						}
						// New items are appended to the list the adapter already holds, and the
						// maps are refilled over all positions; for example, 30 + 12 items give
						// keys 0 to 41.
						data.addAll(datas);
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						adapter.notifyDataSetChanged();
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
					} else {
						// A later page with a status other than 1 only stops the loading
						// indicator; index is not rolled back here, unlike on network failure.
						mAdapterView.stopLoadMore();
					}
				}
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh does not send a request; it only ends the refresh and load indicators.
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		index++;
		requestTag(index, tag_id);
	}
	
}
