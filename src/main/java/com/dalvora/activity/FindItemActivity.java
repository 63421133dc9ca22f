/*
 * Shows a paged list of pictures from a search keyword, and subclasses reuse it by overriding
 * title, addHeader and pageUrl. findView sets up the list, shows a spinner, calls the two hooks
 * and requests page 1. Each response either creates the CategoryItemAdapter or appends to its
 * list. The praise maps keyed by position are cleared and refilled in place, because the adapter
 * holds those same map objects. onLoadMore asks for the next page, and a failed later page lowers
 * index again so the next load-more tries that page again.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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

/**
 * 搜索结果：按关键字查看图片列表（视界专题的图片列表同样）
 *
 */
@SuppressLint("UseSparseArrays")
public class FindItemActivity extends Activity implements XItemListView.IXListViewListener {

	private Context context;
	private XItemListView mAdapterView;
	private SharedPreferences sp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CategoryItemAdapter adapter;
	/**
	 * Backing list shared with the adapter; later pages are appended to it in place.
	 */
	private List<HomeBean.Data> data;
	/**
	 * The last page received; its size decides whether more pages may exist.
	 */
	private List<HomeBean.Data> datas;
	private String cookieLogin;
	private String cookieHome;
	private String keyword;
	private LinearLayout ll_back;
	private TextView tv_name;
	private ImageView iv_refresh;
	/**
	 * Page number of the latest request, starting at 1.
	 */
	private int index = 1;
	/**
	 * Maps list position to praised flag and to count. They are built from the server data after
	 * every page and passed by reference to the adapter.
	 */
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeitem);
		context = this;
		// Must be set before findView, since findView starts the first request, which reads the
		// preferences.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		PushAgent.getInstance(context).onAppStart();
		keyword = getIntent().getStringExtra("keyword");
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
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		mAdapterView = (XItemListView) findViewById(R.id.list);
		mAdapterView.setXListViewListener(this);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(configuration);
		// The list stays hidden behind the rotating spinner until the first response, success or
		// failure.
		mAdapterView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refresh.startAnimation(operatingAnim);
		}
		// Hooks run before request(index), so a subclass header is already added when the adapter
		// is first set.
		tv_name.setText(title());
		addHeader(mAdapterView);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回搜索页，刷新最近搜索
				setResult(1);
				finish();
				overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			}
		});
		request(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result 1 like the back button, so the search page also refreshes its recent
		// searches.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 标题：搜索的关键字
	 */
	protected String title() {
		return keyword;
	}

	/**
	 * 列表头，搜索结果没有
	 */
	protected void addHeader(XItemListView list) {
	}

	/**
	 * 第index页的地址
	 */
	protected String pageUrl(int index) {
		// The keyword is URL-encoded, so spaces and non-ASCII text are sent as a valid query.
		return "http://app-video.example/app/v2.0.0/search?page=" + index + "&keyword=" + Uri.encode(keyword);
	}

	private void request(int index) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		// The random parameter makes every request URL different.
		String url = pageUrl(index) + "&nihaoxiaozhu=" + Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				iv_refresh.clearAnimation();
				iv_refresh.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				mAdapterView.stopLoadMore();
				// With an adapter present this was a load-more page, so the number goes back and
				// the next load-more asks for the same page. A failed first page leaves index at
				// 1.
				if (adapter != null) {
					FindItemActivity.this.index--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				HomeBean bean = GsonUtil.jsonToBean(result, HomeBean.class);
				iv_refresh.clearAnimation();
				iv_refresh.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				if (bean.status != 1)
					return;
				if (adapter == null) {
					data = bean.data;
					// The maps are cleared and refilled rather than replaced, because the adapter
					// keeps references to these same objects.
					map_is_praise.clear();
					map_praise_count.clear();
					for (int i = 0; i < data.size(); i++) {
						map_is_praise.put(i, data.get(i).is_praise);
						map_praise_count.put(i, data.get(i).praise_count);
					}
					// The server pages hold 30 items, so a shorter page means no more pages.
					// Example: 30 items enable load-more, 12 disable it.
					if (data.size() < 30) {
						mAdapterView.setPullLoadEnable(false);
					} else {
						mAdapterView.setPullLoadEnable(true);
					}
					adapter = new CategoryItemAdapter(context, data, imageLoader, map_is_praise, map_praise_count);
					mAdapterView.setAdapter(adapter);
					mAdapterView.stopRefresh();
					mAdapterView.stopLoadMore();
				} else {
					datas = bean.data;
					// Appended to the list the adapter already holds; then the maps are rebuilt
					// over the whole list, e.g. keys 0 to 59 after two full pages.
					data.addAll(datas);
					map_is_praise.clear();
					map_praise_count.clear();
					for (int i = 0; i < data.size(); i++) {
						map_is_praise.put(i, data.get(i).is_praise);
						map_praise_count.put(i, data.get(i).praise_count);
					}
					// Load-more is only ever turned off here, never back on.
					if (datas.size() < 30) {
						mAdapterView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
					mAdapterView.stopRefresh();
					mAdapterView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pulling to refresh only ends the indicators; the list is not reloaded.
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Increments before requesting; onFailure undoes this when the page fails.
		index++;
		request(index);
	}
}
