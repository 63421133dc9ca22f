/*
 * Hosts the app's four main screens in a TabHost, each tab running its own activity through a
 * LocalActivityManager, and drives them from a custom bar of four clickable layouts. Each bar item
 * has an icon and two labels, a plain one and a red one. The selected item shows its red label and
 * a highlighted icon, and the other three show the plain label. onCreate must run init before
 * addTabs, because addTabs uses the views that init looks up. An intent extra "first" equal to
 * "first" opens on the third tab instead of the first.
 */
package com.dalvora.activity;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.umeng.analytics.MobclickAgent;
import com.dalvora.android.bitmapfun.util.AnimationUtil;

public class MainActivity extends TabActivity implements View.OnClickListener{
	/**
	 * Each tag is both the tab's identifier and its indicator text, and enter switches tabs by
	 * these strings, so every case must pass one of them.
	 */
	public static final String TAB_ONE = "Tab1";
	public static final String TAB_TWO = "Tab2";
	public static final String TAB_THREE = "Tab3";
	public static final String TAB_FOUR = "Tab4";
	private TabHost mTabHost;
	private Intent mIntent1;
	private Intent mIntent2;
	private Intent mIntent3;
	private Intent mIntent4;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	public Context context;
	/**
	 * Set in onCreate and never cleared here, so it keeps referring to this activity after
	 * onDestroy.
	 */
	public static MainActivity instance =null;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_red_1;
	private TextView tv_red_2;
	private TextView tv_red_3;
	private TextView tv_red_4;
	private SharedPreferences sp;
	/**
	 * Becomes null when the launching intent has no "first" extra; addTabs compares with
	 * "first".equals(first), so null falls to the default branch.
	 */
	private String first = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, since window features can't be
		// requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		instance = this;
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		first = getIntent().getStringExtra("first");
		mTabHost = getTabHost();
		init();
		addTabs();
	}
	
	@Override
	protected void onPause() {
		// A transition is applied only when both animation ids are nonzero, because 0 is not a
		// valid resource id; AnimationUtil.clear() is called right after.
		if(AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {  
		    super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);  
		    AnimationUtil.clear();  
		}  
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.out.println();
	}
	/**
	 * Puts all four bar layouts on this activity's onClick and shows item 1 as selected. addTabs
	 * then sets the final selection, so both must use the same label pattern.
	 */
	private void init() {
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		findViewById(R.id.layout4).setOnClickListener(this);
		
		imageView1 = (ImageView) findViewById(R.id.imageview1);
		imageView2 = (ImageView) findViewById(R.id.imageview2);
		imageView3 = (ImageView) findViewById(R.id.imageview3);
		imageView4 = (ImageView) findViewById(R.id.imageview4);
		
		tv_1 = (TextView) findViewById(R.id.tv_1) ;
		tv_2 = (TextView) findViewById(R.id.tv_2) ;
		tv_3 = (TextView) findViewById(R.id.tv_3) ;
		tv_4 = (TextView) findViewById(R.id.tv_4) ;
		
		tv_red_1 = (TextView) findViewById(R.id.tv_red_1) ;
		tv_red_2 = (TextView) findViewById(R.id.tv_red_2) ;
		tv_red_3 = (TextView) findViewById(R.id.tv_red_3) ;
		tv_red_4 = (TextView) findViewById(R.id.tv_red_4) ;
		
		
		// In each pair, the selected item hides tv_n and shows tv_red_n, and unselected items do
		// the reverse.
		tv_1.setVisibility(View.GONE);
		tv_red_1.setVisibility(View.VISIBLE);
		
		tv_2.setVisibility(View.VISIBLE);
		tv_red_2.setVisibility(View.GONE);
		
		tv_3.setVisibility(View.VISIBLE);
		tv_red_3.setVisibility(View.GONE);
		
		tv_4.setVisibility(View.VISIBLE);
		tv_red_4.setVisibility(View.GONE);
	}
	/**
	 * Holds the tag passed to enter most recently; only the selection code writes it.
	 */
	private String tagStr = "";
	private void addTabs(){
		LocalActivityManager manager = getLocalActivityManager();
		// setup with the LocalActivityManager must come before any addTab whose content is an
		// Intent, or TabHost throws when starting the tab's activity.
		mTabHost.setup(manager);
		mIntent1 = new Intent(this, HomepagerActivity.class);
		mIntent2 = new Intent(this, FindSuggPageActivity.class);
		mIntent3 = new Intent(this, UserActivity.class);
		mIntent4 = new Intent(this, EyeshotActivity.class);
		
		// Tabs are added in bar order, so Tab1 to Tab4 match layout1 to layout4.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ONE).setIndicator(TAB_ONE)
	             .setContent(mIntent1));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TWO).setIndicator(TAB_TWO)
	             .setContent(mIntent2));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_THREE).setIndicator(TAB_THREE)
	             .setContent(mIntent3));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FOUR).setIndicator(TAB_FOUR)
	             .setContent(mIntent4));
		// The "first" entry selects the third item: home_user_title highlights its icon, and
		// tv_red_3 replaces tv_3.
		if("first".equals(first)) {
			imageView1.setBackgroundResource(R.drawable.home_found);
			imageView2.setBackgroundResource(R.drawable.home_find);
	    	imageView3.setBackgroundResource(R.drawable.home_user_title);
	    	imageView4.setBackgroundResource(R.drawable.eyeshot_black);
	    	
	    	tv_1.setVisibility(View.VISIBLE);
			tv_red_1.setVisibility(View.GONE);
			
			tv_2.setVisibility(View.VISIBLE);
			tv_red_2.setVisibility(View.GONE);
			
			tv_4.setVisibility(View.VISIBLE);
			tv_red_4.setVisibility(View.GONE);
			
			tv_3.setVisibility(View.GONE);
			tv_red_3.setVisibility(View.VISIBLE);
			tagStr = TAB_THREE;
			enter(tagStr);
		} else {
			imageView1.setBackgroundResource(R.drawable.home_found_title);
			imageView2.setBackgroundResource(R.drawable.home_find);
			imageView3.setBackgroundResource(R.drawable.home_user);
			imageView4.setBackgroundResource(R.drawable.eyeshot_black);
			
			tv_1.setVisibility(View.GONE);
			tv_red_1.setVisibility(View.VISIBLE);
			
			tv_2.setVisibility(View.VISIBLE);
			tv_red_2.setVisibility(View.GONE);
			
			tv_3.setVisibility(View.VISIBLE);
			tv_red_3.setVisibility(View.GONE);
			
			tv_4.setVisibility(View.VISIBLE);
			tv_red_4.setVisibility(View.GONE);
			tagStr = TAB_ONE;
			enter(tagStr);
		}
	}

	@Override
	public void onClick(View v) {
		// Every case sets all four icons and all four label pairs, so exactly one item looks
		// selected whatever came before. The fourth icon switches between eyeshot_black and
		// eyeshot_green, unlike the others, which switch between plain and _title drawables.
		switch (v.getId()) {
		case R.id.layout1:
			imageView1.setBackgroundResource(R.drawable.home_found_title);
			imageView2.setBackgroundResource(R.drawable.home_find);
			imageView3.setBackgroundResource(R.drawable.home_user);
			imageView4.setBackgroundResource(R.drawable.eyeshot_black);
			
			tv_1.setVisibility(View.GONE);
			tv_red_1.setVisibility(View.VISIBLE);
			
			tv_2.setVisibility(View.VISIBLE);
			tv_red_2.setVisibility(View.GONE);
			
			tv_3.setVisibility(View.VISIBLE);
			tv_red_3.setVisibility(View.GONE);
			
			tv_4.setVisibility(View.VISIBLE);
			tv_red_4.setVisibility(View.GONE);
			tagStr = TAB_ONE;
			enter(tagStr);
			break;
		case R.id.layout2:
			imageView1.setBackgroundResource(R.drawable.home_found);
			imageView2.setBackgroundResource(R.drawable.home_find_title);
			imageView3.setBackgroundResource(R.drawable.home_user);
			imageView4.setBackgroundResource(R.drawable.eyeshot_black);
			
			tv_1.setVisibility(View.VISIBLE);
			tv_red_1.setVisibility(View.GONE);
			
			tv_2.setVisibility(View.GONE);
			tv_red_2.setVisibility(View.VISIBLE);
			
			tv_3.setVisibility(View.VISIBLE);
			tv_red_3.setVisibility(View.GONE);
			
			tv_4.setVisibility(View.VISIBLE);
			tv_red_4.setVisibility(View.GONE);
			tagStr = TAB_TWO;
			enter(tagStr);
			break;
		case R.id.layout3:
			imageView1.setBackgroundResource(R.drawable.home_found);
	    	imageView2.setBackgroundResource(R.drawable.home_find);
	    	imageView3.setBackgroundResource(R.drawable.home_user_title);
	    	imageView4.setBackgroundResource(R.drawable.eyeshot_black);
	    	
	    	tv_1.setVisibility(View.VISIBLE);
			tv_red_1.setVisibility(View.GONE);
			
			tv_2.setVisibility(View.VISIBLE);
			tv_red_2.setVisibility(View.GONE);
			
			tv_3.setVisibility(View.GONE);
			tv_red_3.setVisibility(View.VISIBLE);
			
			tv_4.setVisibility(View.VISIBLE);
			tv_red_4.setVisibility(View.GONE);
			tagStr = TAB_THREE;
			enter(tagStr);
			break;
		case R.id.layout4:
			imageView1.setBackgroundResource(R.drawable.home_found);
			imageView2.setBackgroundResource(R.drawable.home_find);
			imageView3.setBackgroundResource(R.drawable.home_user);
			imageView4.setBackgroundResource(R.drawable.eyeshot_green);
			
			tv_1.setVisibility(View.VISIBLE);
			tv_red_1.setVisibility(View.GONE);
			
			tv_2.setVisibility(View.VISIBLE);
			tv_red_2.setVisibility(View.GONE);
			
			tv_3.setVisibility(View.VISIBLE);
			tv_red_3.setVisibility(View.GONE);
			
			tv_4.setVisibility(View.GONE);
			tv_red_4.setVisibility(View.VISIBLE);
			tagStr = TAB_FOUR;
			enter(tagStr);
			break;
		default:
			break;
		}
	}
	private void enter(String tagStr)
	{
		// Selecting the tab that is already current leaves its activity running as it is.
		mTabHost.setCurrentTabByTag(tagStr); 
		System.out.println("ex..............");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("退出了。。。。。");
	}
}
