/*
 * Loads the home feed page by page into a StaggeredAdapter and stores the guest cookie the server
 * sends. onCreate saves the screen size, shows a spinner and requests page 1. Each successful
 * response stores any Set-Cookie values as "cookieHome", then replaces the list (page 1) or
 * appends to it (later pages). It rebuilds the praise maps as new objects and passes them to the
 * adapter. onRefresh resets to page 1 and onLoadMore moves to the next page.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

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
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.HomeBean;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class HomepagerActivity extends Activity implements XItemListView.IXListViewListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private StaggeredAdapter adapter;
	private Context context;
	private List<HomeBean.Data> data;
	private XItemListView mAdapterView;
	private ImageView iv_refresh;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String cookieLogin, cookieHome;
	/**
	 * Page number of the latest request; onRefresh sets it to 1 and onLoadMore increments it.
	 */
	private int index = 1;

	/**
	 * Position-keyed praise state. request replaces these with new maps on every success, so the
	 * adapter gets the new references through upAdapter.
	 */
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeitem_list);
		context = this;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		// 保存屏幕尺寸，视界页面的弹窗和图片按它计算
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Saved under "dWidth" and "dHeigth"; the key names must stay spelled this way for code
		// that reads them.
		edit.putInt("dWidth", dm.widthPixels);
		edit.putInt("dHeigth", dm.heightPixels);
		edit.commit();

		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		mAdapterView = (XItemListView) findViewById(R.id.news_list);
		mAdapterView.setXListViewListener(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		mAdapterView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
		iv_refresh.startAnimation(operatingAnim);
		request(index);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	/**
	 * The parameter shadows the field, so the callback's page check uses the page this request
	 * asked for, even if the field changes before the response arrives.
	 */
	private void request(final int index) {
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
		// The random "nihaoxiaozhu" value makes every request URL different.
		String url = "http://app-video.example/app/v2.0.0/index?page=" + index
				+ "&nihaoxiaozhu=" + Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// No page number is rolled back here; the indicators only stop.
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 游客的cookie，首页第一次请求时由服务器设置
				StringBuilder sb = new StringBuilder();
				for (Header header : responseInfo.getAllHeaders()) {
					if (header.getName().equals("Set-Cookie")) {
						sb.append(header.getValue() + ";");
					}
				}
				// Example: headers "a=1" and "b=2" build "a=1;b=2;", and the trailing ';' is
				// removed. Without any Set-Cookie header the stored cookie stays as it was.
				if (sb.length() != 0) {
					sb.deleteCharAt(sb.length() - 1);
					edit.putString("cookieHome", sb.toString()).commit();
				}

				HomeBean bean = GsonUtil.jsonToBean(responseInfo.result, HomeBean.class);
				iv_refresh.clearAnimation();
				iv_refresh.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				if (bean.status == 1) {
					// Page 1 replaces the list, so a pull-to-refresh starts over; later pages are
					// appended.
					if (index == 1) {
						data = bean.data;
					} else {
						data.addAll(bean.data);
					}
					map_is_praise = new HashMap<Integer, Boolean>();
					map_praise_count = new HashMap<Integer, Integer>();
					for (int i = 0; i < data.size(); i++) {
						map_is_praise.put(i, data.get(i).is_praise);
						map_praise_count.put(i, data.get(i).praise_count);
					}
					// A page of 30 or more items keeps load-more on; a shorter page turns it off.
					mAdapterView.setPullLoadEnable(bean.data.size() >= 30);
					if (adapter == null) {
						adapter = new StaggeredAdapter(context, data, imageLoader,
								map_is_praise, map_praise_count);
						mAdapterView.setAdapter(adapter);
					} else {
						adapter.upAdapter(data, null, map_is_praise, map_praise_count);
					}
				}
				// 停止刷新
				mAdapterView.stopRefresh();
				// 停止加载..
				mAdapterView.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		index = 1;
		request(index);
	}

	@Override
	public void onLoadMore() {
		index++;
		request(index);
	}
}
