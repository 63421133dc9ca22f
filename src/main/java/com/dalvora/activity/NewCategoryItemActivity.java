/*
 * Shows a paged list of images for one category, named by the "category_id" and "title" intent
 * extras. findView sets up the views, starts a spinning refresh icon and asks for page 1. request
 * sends a GET through xUtils HttpUtils with device, ukey and cookie headers, then parses the JSON
 * into a HomeBean. On the first success it builds the CategoryItemAdapter over the data list; on
 * later pages it appends to that same list. The praise maps are rebuilt after each load, and
 * onLoadMore advances index while failures step it back.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

@SuppressLint("UseSparseArrays") 
public class NewCategoryItemActivity extends Activity implements XItemListView.IXListViewListener {

	private Context context;
	private XItemListView mAdapterView;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * The shared ImageLoader singleton; findView initialises it before the adapter is given it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CategoryItemAdapter adapter;
	private List<HomeBean.Data> data;
	private String cookieLogin;
	private String cookieHome;
	private String category_id;
	private String title;
	private List<HomeBean.Data> datas;
	private LinearLayout ll_back;
	private TextView tv_name;
	private ImageView iv_refresh;
	/**
	 * Page number of the last requested page, starting at 1. onLoadMore raises it before
	 * requesting, and a failed later page lowers it so the next load asks for the same page again.
	 */
	private int index = 1;
	/**
	 * Both maps are keyed by list position, and the same map objects are handed to the adapter.
	 */
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();  
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeitem);
		context = this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		PushAgent.getInstance(context).onAppStart();
		category_id = getIntent().getStringExtra("category_id");
		title = getIntent().getStringExtra("title");
		findView();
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
	private void findView(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		/** 加载更多 */
		mAdapterView = (XItemListView) findViewById(R.id.list);
		mAdapterView.setXListViewListener(this);
		
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		
		imageLoader.init(configuration);
		
		// The list stays hidden behind the spinning icon until the first response, success or
		// failure, arrives.
		mAdapterView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);  
		if (operatingAnim != null) {  
			iv_refresh.startAnimation(operatingAnim);  
		}  
		tv_name.setText(title);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {  
				// Result code 1 is set before finishing so the calling activity receives it; the
				// back key does the same.
				setResult(1);
                finish();  
				overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);   
			}  
		}); 
		request(index, category_id);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键要处理的业务代码
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
            finish();  
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);   
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	private void request(int index, String category_id) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		// With no login cookie, only cookieHome is sent; otherwise both are joined with ";", so
		// "a=1" and "b=2" give "a=1;b=2".
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie", cookieHome);
			
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome );
		}
		HttpUtils http = new HttpUtils();  
		// The Math.random() value makes every request URL different, even for the same page.
		String url = "http://app-video.example/app/v2.0.0/category/image" + "?page=" + index + "&category_id=" + category_id
				+"&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url,
				params,
		    new RequestCallBack<String>() {

		        @Override
		        public void onFailure(HttpException error, String msg) {
					// A failure stops the spinner and shows the list in either case. index is
					// lowered only once an adapter exists, so a failed first page leaves index at
					// 1 and the list empty.
					iv_refresh.clearAnimation();
					iv_refresh.setVisibility(View.GONE);
					mAdapterView.setVisibility(View.VISIBLE);
					mAdapterView.stopLoadMore();
					if (adapter != null) {
						NewCategoryItemActivity.this.index--;
					}
		        }

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) { 
					String result = responseInfo.result;
					HomeBean bean = GsonUtil.jsonToBean(result, HomeBean.class);
					
					iv_refresh.clearAnimation();
					iv_refresh.setVisibility(View.GONE);
					mAdapterView.setVisibility(View.VISIBLE);
					// First page: if status isn't 1, nothing is built and index stays unchanged.
					if (adapter == null) { 
						if (bean.status != 1)
							return;
						data = bean.data;
						
						map_is_praise.clear();
						map_praise_count.clear();
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						// A full page of 30 items means more may follow, so pull-to-load stays on;
						// fewer than 30 turns it off.
						if(data.size()<30){
							mAdapterView.setPullLoadEnable(false);
						}else{
							mAdapterView.setPullLoadEnable(true);
						}
						adapter = new CategoryItemAdapter(context,data, imageLoader, map_is_praise, map_praise_count);
						mAdapterView.setAdapter(adapter);
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						
					} else {
						if (bean.status != 1) {
							mAdapterView.stopLoadMore();
							NewCategoryItemActivity.this.index--;
							return;
						}
						datas = bean.data;
						// New items go into the same list the adapter holds, so
						// notifyDataSetChanged is enough to show them. Pull-to-load is only ever
						// switched off here, never back on.
						data.addAll(datas);
						if (datas.size() < 30) {
							mAdapterView.setPullLoadEnable(false);
						}
						
						// The maps are cleared and refilled over the whole list, not replaced,
						// because the adapter keeps these same objects. For example, 30 items plus
						// a page of 12 give keys 0 to 41.
						map_is_praise.clear();
						map_praise_count.clear();
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						adapter.notifyDataSetChanged();
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						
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
		// A pull-to-refresh only stops the indicators; no data is requested again.
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
	}
	@Override
	public void onLoadMore() {
		// Raising index before request means a load-more asks for page 2 after page 1, and
		// onFailure lowers it again if that page fails.
		index++;
		request(index, category_id);
	}
}
