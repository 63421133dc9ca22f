/*
 * Pages through item details in a ViewPager of DetailsFragment pages, with the "status" extra
 * choosing the source list. "home" makes as many pages as the size extra, "tag" as many as
 * CategoryItemAdapter.data holds, "mylike" as many as UserAdapter.likeData holds, and "like" first
 * fetches a list over HTTP into the static data and praise maps. Each page receives status, its
 * own index and the starting position as arguments, and the pager opens at that position. Static
 * fields expose the page on screen, header view, refresh icon, instance and fetched list to other
 * classes without an instance.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendara.dalvora.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.adapter.UserAdapter;
import com.dalvora.android.bitmapfun.util.DialogUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.DetailsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the UseSparseArrays lint check raised by the Integer-keyed HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class DetailsActivity extends FragmentActivity{

	private ArrayList<Fragment> fragments;
	public Context context;
	private ViewPager vp_viewpager;
	private int position,size;
	private String status,from_film_id,ID;
	private MyFragmentPagerAdapter fragmentPagerAdapter;
	/**
	 * Page currently on screen; set to the start position in onCreate and updated by
	 * onPageSelected.
	 */
	public static int position_det;
	public static RelativeLayout rl_view_head;
	public static ImageView iv_refreash;
	private SharedPreferences sp;
	private String cookieLogin;
	private String cookieHome;
	/**
	 * Filled only by the "like" request, keyed by position in data.
	 */
	public static Map<Integer, Boolean>	map_is_praise=new HashMap<Integer, Boolean>();
	public static Map<Integer, Integer> map_praise_count=new HashMap<Integer, Integer>();
	public static DetailsActivity instance;
	/**
	 * Only the "like" path assigns this list.
	 */
	public static List<DetailsBean.Data> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		context = this;
		instance=this;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		position = getIntent().getIntExtra("position", 0);
		// Missing extras default to 0, so "home" without a size shows no pages.
		size = getIntent().getIntExtra("size", 0);
		status = getIntent().getStringExtra("status");
		from_film_id = getIntent().getStringExtra("from_film_id");
		ID = getIntent().getStringExtra("ID");

		vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
		rl_view_head = (RelativeLayout) findViewById(R.id.rl_view_head);
		rl_view_head.setVisibility(View.VISIBLE);
		iv_refreash = (ImageView) findViewById(R.id.iv_refreash);
		iv_refreash.setVisibility(View.VISIBLE);
		position_det=position;
		System.out.println("position_det="+position_det);
		// Spinner starts for every mode; in this class only the "like" request's failure path
		// stops it.
		Animation operatingAnim = AnimationUtils.loadAnimation(
				DetailsActivity.this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refreash.startAnimation(operatingAnim);
		}
		fragments = new ArrayList<Fragment>();

		// A missing or unknown status builds no pages at all.
		if ("home".equals(status)) {
			System.out.println("home///");
			findView();
		} else if ("tag".equals(status)) {
			System.out.println("tag///");
			tagView();
		} else if("like".equals(status)){
			System.out.println("like///");
			request(ID, from_film_id);
		}else if("mylike".equals(status)){
			myLikeView();
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};


	private void findView(){

		// One fragment per item; each gets its own index while all share the same starting
		// position.
		for (int i = 0; i < size; i++) {
			Bundle args = new Bundle();
			args.putString("status", "home");
			args.putInt("index", i);
			args.putInt("position", position);
			DetailsFragment fragment = new DetailsFragment(context);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		vp_viewpager.setAdapter(fragmentPagerAdapter);
		vp_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		vp_viewpager.setCurrentItem(position);
		vp_viewpager.setOffscreenPageLimit(1);

	}

	private void tagView() {
		// Page count is read from CategoryItemAdapter.data when this runs, so that list has to be
		// filled beforehand.
		for (int i = 0; i < CategoryItemAdapter.data.size(); i++) {
			Bundle args = new Bundle();
			args.putString("status", "tag");
			args.putInt("index", i);
			args.putInt("position", position);
			DetailsFragment fragment = new DetailsFragment(context);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		vp_viewpager.setAdapter(fragmentPagerAdapter);
		vp_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		vp_viewpager.setCurrentItem(position);
		vp_viewpager.setOffscreenPageLimit(1);
	}
	private void myLikeView() {
		// Page count comes from UserAdapter.likeData at call time, as in tagView.
		for (int i = 0; i < UserAdapter.likeData.size(); i++) {
			Bundle args = new Bundle();
			args.putString("status", "mylike");
			args.putInt("index", i);
			args.putInt("position", position);
			DetailsFragment fragment = new DetailsFragment(context);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		vp_viewpager.setAdapter(fragmentPagerAdapter);
		vp_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		vp_viewpager.setCurrentItem(position);
		vp_viewpager.setOffscreenPageLimit(1);
	}

	private void request(String ID, String from_film_id) {

		// Same headers as the other list requests: device, a digest of device_mac as ukey, and a
		// Cookie of the home cookie alone or login;home.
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
		String url = "http://api.video.example/app/v2.0.0/guess/like?film_id=" + from_film_id
				+ "&obj_id=" + ID;
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure dismisses the dialog and stops the spinner, leaving the pager empty.
				DialogUtil.dismisDialog();
				iv_refreash.clearAnimation();
				iv_refreash.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				DetailsBean bean = GsonUtil.jsonToBean(result, DetailsBean.class);
				DialogUtil.dismisDialog();

				// Data and praise maps are filled before any page is created; a status other than
				// 1 leaves the pager empty and the spinner running.
				if (bean.status == 1) {
					System.out.println("111111112222");
					data = bean.data;
					System.out.println("Data");
					map_is_praise.clear();
					map_praise_count.clear();
					
					for (int i = 0; i < data.size(); i++) {
						map_is_praise.put(i, data.get(i).is_praise);
						map_praise_count.put(i, data.get(i).praise_count);
					}
					for (int i = 0; i < data.size(); i++) {
						Bundle args = new Bundle();
						args.putString("status", "like");
						args.putInt("index", i);
						args.putInt("position", position);
						DetailsFragment fragment = new DetailsFragment(context);
						fragment.setArguments(args);
						fragments.add(fragment);
					}
					fragmentPagerAdapter = new MyFragmentPagerAdapter(
							getSupportFragmentManager(), fragments);
					vp_viewpager.setAdapter(fragmentPagerAdapter);
					vp_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
					// Opens at the requested position with one neighbouring page kept on each
					// side.
					vp_viewpager.setCurrentItem(position);
					vp_viewpager.setOffscreenPageLimit(1);
				}
			}
		});
	}
	protected void closeAct() {
		finish();
	}

	/**
	 * Records the selected page and raises the offscreen limit to 3, so after the first swipe up
	 * to three pages on each side are kept.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int positions) {
			position_det = positions;
			vp_viewpager.setOffscreenPageLimit(3);

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Serves fragments from a list built once by the caller.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
		 * each is recreated.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Empty and without super, so fragments scrolled out of range are never detached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
}
