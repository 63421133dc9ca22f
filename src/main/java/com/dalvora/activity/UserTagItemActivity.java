/*
 * Shows a paged list of images for one tag, named by the "tag_id" and "title" intent extras, and
 * lets the user watch or unwatch that tag from the header. onCreate reads the "config" preferences
 * and extras, then findView sets up the list, spinner and header and asks for page 1 through
 * requestTag. The first successful response builds the CategoryItemAdapter over the data list, and
 * each later page is appended to that same list. Two maps keyed by list position hold each item's
 * praise flag and count and are passed to the adapter. Both network calls send device, ukey and
 * Cookie headers built from stored preferences.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class UserTagItemActivity extends Activity implements XItemListView.IXListViewListener,View.OnClickListener {
	
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String tag_id;
	private ImageView iv_refresh;
	/**
	 * Holds only the most recently loaded later page, which is then appended to data.
	 */
	private List<HomeBean.Data> datas;
	private XItemListView mAdapterView;
	private CategoryItemAdapter adapter;
	private LinearLayout ll_back;
	/**
	 * The list given to the adapter; later pages are appended to it in place, so the adapter must
	 * already exist before any append.
	 */
	private List<HomeBean.Data> data;
	private String title;
	private ImageView iv_tag;
	private RelativeLayout rl_tag;
	private TextView tv_name;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String cookieLogin;
	private String cookieHome;
	/**
	 * Page number of the last request. It starts at 1, only onLoadMore raises it, a failed later
	 * page steps it back, and onRefresh never resets it.
	 */
	private int index = 1;
	/**
	 * Starts false, matching the watch1 icon set in findView; each header click flips it before
	 * the collect request is sent.
	 */
	private boolean unwatched = false;
	/**
	 * Keyed by item position in data, filled from each item's is_praise; rebuilt from position 0
	 * after every successful page.
	 */
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeitem);
		context = this;
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		edit = sp.edit();
		PushAgent.getInstance(context).onAppStart();
		tag_id = getIntent().getStringExtra("tag_id");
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
	
	private void findView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_tag = (ImageView) findViewById(R.id.iv_tag);
		rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		mAdapterView = (XItemListView) findViewById(R.id.list);
		mAdapterView.setXListViewListener(this);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(configuration);
		
		// 刷新图标
		mAdapterView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		// The tip animation spins the refresh icon while the list stays invisible until the first
		// page arrives.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refresh.startAnimation(operatingAnim);
		}
		
		rl_tag.setVisibility(View.VISIBLE);
		iv_tag.setImageResource(R.drawable.watch1);
		tv_name.setText(title);
		
		ll_back.setOnClickListener(this);
		rl_tag.setOnClickListener(this);
		
		// index is still 1 here, so this fetches the first page.
		requestTag(index, tag_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UserTagItemActivity.this.finish();
			UserTagItemActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		// Both branches post the same collect request. Only the icon and the unwatched state differ.
		case R.id.rl_tag:
			if(unwatched){
				iv_tag.setImageResource(R.drawable.watch1);
				unwatched = false;
				collect(tag_id);
			}else{
				iv_tag.setImageResource(R.drawable.watch0);
				unwatched = true;
				collect(tag_id);
			}
			break;
		}
		
	}
	
	/**
	 * Posts tag_id with the same headers as requestTag. On status 1 it sets the "resume"
	 * preference and shows a toast for the direction that unwatched gives. Other statuses, JSON errors and
	 * HTTP failures show nothing.
	 */
	private void collect(String ID) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		// The stored device_mac value is the JSON string WelcomeActivity writes, digested into the
		// ukey header.
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		// With no login cookie only the home cookie is sent; otherwise both are joined, e.g. "a=1"
		// and "b=2" become "a=1;b=2".
		if("".equals(cookieLogin)){
			params.addHeader("Cookie", cookieHome);
		}else{
			params.addHeader("Cookie", cookieLogin+";"+cookieHome);
		}
		
		params.addBodyParameter("tag_id", ID);
		HttpUtils http = new HttpUtils();
		String url = "http://video-service.example/app/v2.0.0/tag/collect";

		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 1){
						edit.putString("resume", "resume").commit();
						// unwatched was already flipped by onClick, so true here means the request
						// just sent was an unwatch.
						Toast.makeText(context, unwatched ? "取消盯成功" : "盯成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// 网络失败， http头错误,404 500 等
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Back closes the screen with the reverse slide transition before the key is passed on to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			UserTagItemActivity.this.finish();
			UserTagItemActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Consumes every menu item without acting on it.
		return true;
	}

	private void requestTag(int index,String tag_id) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if("".equals(cookieLogin)){
			params.addHeader("Cookie", cookieHome);
		}else{
			params.addHeader("Cookie", cookieLogin+";"+cookieHome);
		}
		
		HttpUtils http = new HttpUtils();
		// The page and tag_id go in the query string, and the Math.random() value gives each
		// request a different URL.
		String url = "http://video-service.example/app/v2.0.0/tag/images?page="+index+"&tag_id="+tag_id+"&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				HomeBean bean = GsonUtil.jsonToBean(result, HomeBean.class);
				// A null adapter means no page has been shown yet, so this response is treated as
				// the first page.
				if (adapter == null) {
					// A first page whose status is not 1 changes nothing, so the spinner keeps
					// turning and the list stays invisible.
					if (bean.status == 1) {
						data = bean.data;
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						mAdapterView.setVisibility(View.VISIBLE);
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						// Fewer than 30 items is taken as the last page and turns off pull-up
						// loading; e.g. 25 items disables it, 30 enables it. Later pages never
						// change this setting.
						if (data.size() < 30) {
							mAdapterView.setPullLoadEnable(false);
						} else {
							mAdapterView.setPullLoadEnable(true);
						}
						adapter = new CategoryItemAdapter(context, data, imageLoader,map_is_praise,map_praise_count);
						mAdapterView.setAdapter(adapter);
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
					}
				} else {
					if (bean.status == 1) {
						datas = bean.data;
						data.addAll(datas);
						// Re-puts every position from 0, so after a second page of 30 the keys run
						// 0 to 59, matching data.
						for (int i = 0; i < data.size(); i++) {
							map_is_praise.put(i, data.get(i).is_praise);
							map_praise_count.put(i, data.get(i).praise_count);
						}
						adapter.notifyDataSetChanged();
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
					}
				}
			}
			
			// 网络失败， http头错误,404 500 等
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed first page stops the spinner but leaves the list invisible, with no
				// retry.
				if (adapter == null) {
					iv_refresh.clearAnimation();
					iv_refresh.setVisibility(View.GONE);
				} else {
					// A failed later page steps index back, so the next load-more asks for the
					// same page again.
					UserTagItemActivity.this.index -= 1;
				}
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads nothing; it only stops both indicators.
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; a failed request steps it back.
		index += 1;
		requestTag(index,tag_id);
	}
}
