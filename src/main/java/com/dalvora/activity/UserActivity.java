/*
 * Shows the user's own page: a header with avatar, name and two tabs, above a paging list whose
 * rows come from either the din list (tab 0) or the like list (tab 1). A full load chains request
 * into requestLike for the same page. Only the second callback builds the UserAdapter, fills both
 * header counts and caches them as din_count and like_count. Later, onLoadMore pages one tab alone
 * through requestTag or requestMyLike. The selected tab, cookies, profile fields and the resume
 * and Synchronous flags live in the private "config" SharedPreferences, which onResume reads to
 * rebuild the header after other screens change the login state.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.XDetailListView;
import com.lidroid.xutils.BitmapUtils;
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
import com.dalvora.adapter.UserAdapter;
import com.dalvora.android.bitmapfun.util.AnimationUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.MyLikeBean;
import com.dalvora.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to list pull events through IXListViewListener and to header taps through
 * OnClickListener; the lint suppressions cover inflating the header with a null parent and the
 * Integer-keyed HashMaps.
 */
@SuppressLint({ "InflateParams", "UseSparseArrays", "ResourceAsColor" })
public class UserActivity extends Activity implements XDetailListView.IXListViewListener,
		View.OnClickListener{
	private LayoutInflater inflater;
	private Context context;
	// Header tab and action containers; ll_din and ll_like are made unclickable in onResume and
	// enabled again by the load callbacks or the logged-out checks.
	private LinearLayout ll_like;
	private LinearLayout ll_din;
	private LinearLayout ll_setting;
	private LinearLayout ll_user;
	// Count labels come in pairs: the _title variant carries the selected tab's count and the
	// plain one the other tab's, and requestLike writes the same number into both.
	private TextView tv_count_din;
	private TextView tv_count_like;
	private ImageView iv_useravatar;
	private ImageView iv_refresh;
	private TextView tv_username;
	// Caption pairs toggled with the tab: tab 0 shows tv_din_title and tv_like_white, tab 1 shows
	// tv_din_white and tv_like_title.
	private TextView tv_din_white;
	private TextView tv_like_white;
	private TextView tv_din_title;
	private TextView tv_like_title;
	private TextView tv_count_din_title;
	private TextView tv_count_like_title;
	
	// Empty-state texts inside ll_uplogin: tv_din_shijie and tv_din_tag for an empty din tab,
	// tv_like for an empty like tab.
	private TextView tv_din_tag;
	private TextView tv_din_shijie;
	private TextView tv_like;
	
	private ImageView iv_pin;
	private ImageView iv_like;
	
	// Empty-state container, shown when logged out or when the selected tab's cached count is
	// zero.
	private LinearLayout ll_uplogin;
	
	// Markers for the selected tab; a tab tap makes one visible and the other invisible.
	private View v_index_din;
	private View v_index_like;

	private XDetailListView lv_mylitview;
	// Null means the next successful load must create and set a new UserAdapter; otherwise the
	// loads call upAdapter on this one.
	private UserAdapter adapter;

	private SharedPreferences sp;
	// Re-read from preferences before every request and UI decision; empty means logged out.
	private String cookieLogin;
	private String cookieHome;
	// Single editor for the config preferences; each write is committed so later reads in this
	// screen and others see it.
	private SharedPreferences.Editor edit;
	
	// data and likeData hold the accumulated rows of the two tabs and are handed to the adapter;
	// datas and likeDatas only hold the latest page before it is appended.
	private List<UserBean.Data> data;
	private List<UserBean.Data> datas;
	private List<MyLikeBean.Data> likeData;
	private List<MyLikeBean.Data> likeDatas;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Praise state keyed by row position in likeData, rebuilt from is_praise and praise_count when
	// requestLike builds the adapter or requestMyLike appends a page, so key 0 describes
	// likeData.get(0).
	private Map<Integer, Boolean> map_is_praise = new HashMap<Integer, Boolean>();
	private Map<Integer, Integer> map_praise_count = new HashMap<Integer, Integer>();
	// Last loaded page of each tab, starting at 1; onLoadMore increments one before requesting,
	// and the paging failure callbacks decrement it so the next load-more asks for the same page
	// again.
	private int page = 1;
	private int likePage = 1;
	// Tab index handed to the adapter: 0 for din rows, 1 for like rows.
	private int index = 0;
	
	// Builds the list with its header, then reads the login cookie. Logged out, it shows the
	// placeholder over empty lists; logged in, it starts the spinning refresh icon and loads page
	// 1.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_user);
		this.context = this;
		// State shared with other screens lives in the private "config" preferences file.
		sp = this.getSharedPreferences("config",MODE_PRIVATE);
		edit = sp.edit();
		inflater = LayoutInflater.from(context);
		// Reports an app start to PushAgent each time this screen is created.
		PushAgent.getInstance(this.context).onAppStart();
		lv_mylitview = (XDetailListView) this.findViewById(R.id.lv_mylitview);
		iv_refresh = (ImageView) this.findViewById(R.id.iv_refresh);	
		
		// Enabling pull-load makes scrolling to the end call onLoadMore on this listener.
		lv_mylitview.setPullLoadEnable(true);
		lv_mylitview.setClickable(true);
		lv_mylitview.setXListViewListener(this);
		// The ImageLoader singleton is initialised with default settings before any adapter
		// receives it.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		imageLoader.init(configuration);
		// The header has no parent at inflation and is added with no data object and isSelectable
		// false, so taps on it are not treated as item clicks.
		final View view = inflater.inflate(R.layout.listviewheader_user, null);
		lv_mylitview.addHeaderView(view, null, false);

		ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
		ll_din = (LinearLayout) view.findViewById(R.id.ll_din);
		ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
		tv_count_din = (TextView) view.findViewById(R.id.tv_count_din);
		tv_count_like = (TextView) view.findViewById(R.id.tv_count_like);
		iv_useravatar = (ImageView) view.findViewById(R.id.iv_useravatar);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
		iv_like = (ImageView) view.findViewById(R.id.iv_like);
		tv_username=(TextView) view.findViewById(R.id.tv_username);
		tv_din_white = (TextView) view.findViewById(R.id.tv_din_white);
		tv_din_title = (TextView) view.findViewById(R.id.tv_din_title);
		tv_like_white = (TextView) view.findViewById(R.id.tv_like_white);
		tv_like_title = (TextView) view.findViewById(R.id.tv_like_title);
		tv_count_din_title = (TextView)view.findViewById(R.id.tv_count_din_title);
		tv_count_like_title = (TextView)view.findViewById(R.id.tv_count_like_title);
		
		tv_din_tag = (TextView)view.findViewById(R.id.tv_din_tag);
		tv_din_shijie = (TextView)view.findViewById(R.id.tv_din_shijie);
		tv_like = (TextView)view.findViewById(R.id.tv_like);
		
		ll_uplogin = (LinearLayout)view.findViewById(R.id.ll_uplogin);
		
		v_index_din = view.findViewById(R.id.v_index_din);
		v_index_like = view.findViewById(R.id.v_index_like);
		
		ll_like.setOnClickListener(this);
		ll_din.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_user.setOnClickListener(this);
		// init fills name, avatar and tab captions from preferences before the login branch sets
		// the remaining views.
		init();// 初始化用户资料
		cookieLogin = sp.getString("cookieLogin", "");
		// This local copy of the stored tab shadows the field index inside onCreate.
		int index = sp.getInt("index_user", 0);
		// Logged out: an adapter over two empty lists is set at once, so the list shows only the
		// header with the din empty-state texts on white.
		if("".equals(cookieLogin)){
			iv_refresh.setVisibility(View.GONE);
			System.out.println("dasdsadasdasdsadlllllllllllllll");
			data = new ArrayList<UserBean.Data>();
			likeData = new ArrayList<MyLikeBean.Data>();
			adapter = new UserAdapter(context, index, data,likeData, imageLoader,
					map_is_praise, map_praise_count);
			lv_mylitview.setAdapter(adapter);
			lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			tv_count_din.setVisibility(View.GONE);
			tv_count_like.setVisibility(View.GONE);
			tv_count_din_title.setVisibility(View.GONE);
			tv_count_like_title.setVisibility(View.GONE);
			
			iv_pin.setVisibility(View.VISIBLE);	
			iv_like.setVisibility(View.VISIBLE);	
			ll_uplogin.setVisibility(View.VISIBLE);
			
			tv_din_shijie.setVisibility(View.VISIBLE);
			tv_din_tag.setVisibility(View.VISIBLE);
			tv_like.setVisibility(View.GONE);
		}else{
			// Logged in: the gray list waits on the network while the refresh icon spins, until
			// requestLike succeeds or either request fails.
			lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
			iv_refresh.setVisibility(View.VISIBLE);
			//让ImageView动起来
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
			        R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				iv_refresh.startAnimation(operatingAnim);
			}
			
			// Shows the selected tab's count through its _title label and the other tab's through
			// the plain label; the numbers arrive later from requestLike.
			if(index == 0){	
				tv_count_din.setVisibility(View.GONE);
				tv_count_din_title.setVisibility(View.VISIBLE);
				tv_count_like.setVisibility(View.VISIBLE);
				tv_count_like_title.setVisibility(View.GONE);
			}else if(index == 1){
				
				tv_count_din.setVisibility(View.VISIBLE);
				tv_count_din_title.setVisibility(View.GONE);
				tv_count_like.setVisibility(View.GONE);
				tv_count_like_title.setVisibility(View.VISIBLE);
			}
			iv_pin.setVisibility(View.GONE);	
			iv_like.setVisibility(View.GONE);	
			ll_uplogin.setVisibility(View.GONE);
			tv_din_shijie.setVisibility(View.GONE);
			tv_din_tag.setVisibility(View.GONE);
			tv_like.setVisibility(View.GONE);
			// The first load asks for page 1 of the din list, and request chains into requestLike
			// for the like rows and both totals.
			page = 1;
			index = 0;
			request(page, index);
		}
	}

	// Reports the pause to MobclickAgent, paired with the call in onResume.
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// Tab taps are blocked first. They are enabled again here only when logged out or when no
	// other screen set the resume flag; otherwise they stay off until a load callback enables
	// them.
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("adadadassssssssssss");
		ll_like.setClickable(false);
		ll_din.setClickable(false);
		MobclickAgent.onResume(this);
		// Synchronous set to yes elsewhere triggers the sync prompt once; the flag is cleared
		// right after, so coming back again does not repeat it.
		String isSynchronous = sp.getString("Synchronous", "");
		if("yes".equals(isSynchronous)){
			showSyncDialog();
			edit.putString("Synchronous", "").commit();
		}
		cookieLogin = sp.getString("cookieLogin", "");
		if("".equals(cookieLogin)){
			ll_like.setClickable(true);
			ll_din.setClickable(true);
		}
		// resume is set by other screens after a login state change, and it is cleared at the end
		// of this branch, so the rebuild runs once per change.
		String resume = sp.getString("resume", "");
		if("resume".equals(resume)){//在其他页面改变了用户状态，对界面改变
			cookieLogin = sp.getString("cookieLogin","");
			// Now logged out: new empty lists replace the old rows so nothing of the previous
			// session stays listed, and the header follows the stored tab.
			if("".equals(cookieLogin)){
				System.out.println("dasdsadasdasdsadlllllllllllllll");
				data = new ArrayList<UserBean.Data>();
				likeData = new ArrayList<MyLikeBean.Data>();
				data.clear();
				likeData.clear();
				adapter = new UserAdapter(context, index, data,likeData, imageLoader,
						map_is_praise, map_praise_count);
				lv_mylitview.setAdapter(adapter);
				lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tv_count_din.setVisibility(View.GONE);
				tv_count_like.setVisibility(View.GONE);
				tv_count_din_title.setVisibility(View.GONE);
				tv_count_like_title.setVisibility(View.GONE);
				iv_pin.setVisibility(View.VISIBLE);	
				iv_like.setVisibility(View.VISIBLE);	
				ll_uplogin.setVisibility(View.VISIBLE);
				// Tab 0 highlights the pin icon and din texts, tab 1 the like icon and like text;
				// any other stored value leaves these views as they were.
				int index = sp.getInt("index_user", 0);
				if(index == 0){
					iv_pin.setImageResource(R.drawable.logout_pin_blue);
					iv_like.setImageResource(R.drawable.logout_like);
					v_index_din.setVisibility(View.VISIBLE);
					v_index_like.setVisibility(View.GONE);
					tv_din_shijie.setVisibility(View.VISIBLE);
					tv_din_tag.setVisibility(View.VISIBLE);
					tv_like.setVisibility(View.GONE);
					tv_din_title.setVisibility(View.VISIBLE);
					tv_din_white.setVisibility(View.GONE);
					tv_like_white.setVisibility(View.VISIBLE);
					tv_like_title.setVisibility(View.GONE);
				}else if(index == 1){
					iv_pin.setImageResource(R.drawable.logout_pin);
					iv_like.setImageResource(R.drawable.logoutlikeblue);
					v_index_din.setVisibility(View.GONE);
					v_index_like.setVisibility(View.VISIBLE);
					tv_din_shijie.setVisibility(View.GONE);
					tv_din_tag.setVisibility(View.GONE);
					tv_like.setVisibility(View.VISIBLE);
					tv_din_title.setVisibility(View.GONE);
					tv_din_white.setVisibility(View.VISIBLE);
					tv_like_white.setVisibility(View.GONE);
					tv_like_title.setVisibility(View.VISIBLE);
				}
				init();
			}else{
				// Now logged in: dropping the adapter makes request and requestLike build a new
				// one from page 1, and the stored tab picks the labels.
				lv_mylitview.setVisibility(View.VISIBLE);
				lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
				iv_pin.setVisibility(View.GONE);	
				iv_like.setVisibility(View.GONE);	
				ll_uplogin.setVisibility(View.GONE);
				tv_din_shijie.setVisibility(View.GONE);
				tv_din_tag.setVisibility(View.GONE);
				tv_like.setVisibility(View.GONE);
				init();
				adapter = null;
				lv_mylitview.postInvalidate();
				int index_user = sp.getInt("index_user", 0);
				if(index_user == 0){
					tv_count_din.setVisibility(View.GONE);
					tv_count_din_title.setVisibility(View.VISIBLE);
					tv_count_like.setVisibility(View.VISIBLE);
					tv_count_like_title.setVisibility(View.GONE);
					
					v_index_din.setVisibility(View.VISIBLE);
					v_index_like.setVisibility(View.GONE);
					
					tv_din_title.setVisibility(View.VISIBLE);
					tv_din_white.setVisibility(View.GONE);
					tv_like_white.setVisibility(View.VISIBLE);
					tv_like_title.setVisibility(View.GONE);
				}else if(index_user == 1){
					tv_count_din.setVisibility(View.VISIBLE);
					tv_count_din_title.setVisibility(View.GONE);
					tv_count_like.setVisibility(View.GONE);
					tv_count_like_title.setVisibility(View.VISIBLE);
					
					v_index_din.setVisibility(View.GONE);
					v_index_like.setVisibility(View.VISIBLE);
					
					tv_din_title.setVisibility(View.GONE);
					tv_din_white.setVisibility(View.VISIBLE);
					tv_like_white.setVisibility(View.GONE);
					tv_like_title.setVisibility(View.VISIBLE);
				}
				// Both page counters return to 1 because the rows will be rebuilt from the first
				// page.
				page = likePage = 1;
				request(page, index_user);
			}
			edit.putString("resume", "").commit();
		}else{
			ll_like.setClickable(true);
			ll_din.setClickable(true);
		}
	}
	
	/**
	 * 同步数据提醒对话框
	 */
	private void showSyncDialog(){
		// Only the positive button runs syn; the negative button just closes the dialog, and the
		// Synchronous flag is already cleared in both cases.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("是否同步数据？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				syn();
				dialog.dismiss();
			}
		})
		
		.setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create();
		alertDialog.show();
	}
	
	
	/**
	 * 退出时间控制
	 */
	private static Boolean isExit = false;

	/**
	 * 按返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to the double-press check; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return false;
	}

	/**
	 * 两次按返回键退出系统
	 */
	private void exitBy2Click() {
		// A first press sets isExit, shows a toast and schedules a reset after 2000 ms; a second
		// press inside that window resets the stored tab, finishes and ends the process. isExit is
		// static, so it is shared by every instance of this activity.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The Timer cancels itself after its single run, so its thread does not linger.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			// Storing 0 makes the next launch open on the din tab.
			edit.putInt("index_user", 0).commit();
			finish();
			System.exit(0);
		}
	}

	/* 初始化用户资料
	 */
	private void init() {
		// Logged out shows a welcome text and the default avatar; logged in loads the stored
		// avatar URL into iv_useravatar through BitmapUtils and shows the stored nickname.
		cookieLogin = sp.getString("cookieLogin", "");
		if ("".equals(cookieLogin)) {
			tv_username.setText("欢迎光临");
			iv_useravatar.setImageResource(R.drawable.userimg);
		}else{
			String avatar=sp.getString("avatar", "");
			String username = sp.getString("nickname", "");
			System.out.println("avatar===="+avatar);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(iv_useravatar,avatar);
			tv_username.setText(username);
		}
		
		// Stored tab 0 selects the din icon and captions; any other value selects the like ones.
		int index = sp.getInt("index_user", 0);
		if(index == 0){
			iv_pin.setImageResource(R.drawable.logout_pin_blue);
			iv_like.setImageResource(R.drawable.logout_like);
			tv_din_title.setVisibility(View.VISIBLE);
			tv_din_white.setVisibility(View.GONE);
			tv_like_white.setVisibility(View.VISIBLE);
			tv_like_title.setVisibility(View.GONE);
		}else{
			iv_pin.setImageResource(R.drawable.logout_pin);
			iv_like.setImageResource(R.drawable.logoutlikeblue);
			tv_din_title.setVisibility(View.GONE);
			tv_din_white.setVisibility(View.VISIBLE);
			tv_like_white.setVisibility(View.GONE);
			tv_like_title.setVisibility(View.VISIBLE);
		}
	}
	
	// Routes header taps: the user block and settings open other screens, while the din and like
	// blocks store index_user and re-bind the adapter to rows already loaded, without a network
	// call.
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 跳转到资料设置页面
		case R.id.ll_user:
			// Logged out opens ReLoginSetActivity, logged in opens NumberManageActivity, each
			// after registering its transition through AnimationUtil.
			cookieLogin = sp.getString("cookieLogin", "");
			if ("".equals(cookieLogin)) {
				intent = new Intent(context, ReLoginSetActivity.class);
				AnimationUtil.setLayout(R.anim.activity_open,
						R.anim.activity_close);
				startActivity(intent);
			} else {
				intent = new Intent(context, NumberManageActivity.class);
				AnimationUtil.setLayout(R.anim.tran_next_enter,
						R.anim.tran_next_exit);
				startActivity(intent);
			}

			break;
		// 跳转到设置页面
		case R.id.ll_setting:
			Intent intent2 = new Intent(context, SetActivity.class);
			AnimationUtil.setLayout(R.anim.tran_next_enter,
					R.anim.tran_next_exit);
			// Request code 1 is used, but onActivityResult only delegates to super.
			startActivityForResult(intent2, 1);
			break;
		// 切换到个人钉列表
		case R.id.ll_din:
			// Ignored while no adapter exists, which is the case during a rebuild after sync or a
			// login change.
			if(adapter == null) break;
			edit.putInt("index_user", 0).commit();
			v_index_din.setVisibility(View.VISIBLE);
			v_index_like.setVisibility(View.INVISIBLE);
			tv_din_title.setVisibility(View.VISIBLE);
			tv_din_white.setVisibility(View.GONE);
			tv_like_white.setVisibility(View.VISIBLE);
			tv_like_title.setVisibility(View.GONE);
			
			cookieLogin = sp.getString("cookieLogin", "");
			if("".equals(cookieLogin)){
				lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				ll_uplogin.setVisibility(View.VISIBLE);
				tv_din_shijie.setVisibility(View.VISIBLE);
				tv_din_tag.setVisibility(View.VISIBLE);
				tv_like.setVisibility(View.GONE);
				iv_pin.setImageResource(R.drawable.logout_pin_blue);
				iv_like.setImageResource(R.drawable.logout_like);
			}else{
				lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
				tv_count_din.setVisibility(View.GONE);
				tv_count_din_title.setVisibility(View.VISIBLE);
				tv_count_like.setVisibility(View.VISIBLE);
				tv_count_like_title.setVisibility(View.GONE);
				ll_uplogin.setVisibility(View.GONE);
				// On page 1 the cached din_count decides the empty state: 0 switches to white and
				// shows the din placeholder texts. Both branches hand index 0 and the same lists
				// to upAdapter.
				if(page == 1){//第一页时根据钉的数量处理背景
					int din_count = sp.getInt("din_count", 0);
					if(din_count == 0){
						lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
						ll_uplogin.setVisibility(View.VISIBLE);
						tv_din_shijie.setVisibility(View.VISIBLE);
						tv_din_tag.setVisibility(View.VISIBLE);
						tv_like.setVisibility(View.GONE);
					}
					index = 0;
					System.out.println("data.size="+data.size()+"likedata.size="+likeData.size());
					System.out.println("map_is_praise.size="+map_is_praise.size()+"map_praise_count.size="+map_praise_count.size());
					adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
				}else{
					index = 0;
					adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
				}				
			}
			break;
		// 切换到喜欢的钉列表
		case R.id.ll_like:
			// Same guard as the din tab: without an adapter the tap changes nothing, not even the
			// stored tab.
			if(adapter == null) break;
			edit.putInt("index_user", 1).commit();
			v_index_din.setVisibility(View.INVISIBLE);
			v_index_like.setVisibility(View.VISIBLE);
			cookieLogin = sp.getString("cookieLogin", "");
			tv_din_title.setVisibility(View.GONE);
			tv_din_white.setVisibility(View.VISIBLE);
			tv_like_white.setVisibility(View.GONE);
			tv_like_title.setVisibility(View.VISIBLE);
			if("".equals(cookieLogin)){
				lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				ll_uplogin.setVisibility(View.VISIBLE);
				tv_din_shijie.setVisibility(View.GONE);
				tv_din_tag.setVisibility(View.GONE);
				tv_like.setVisibility(View.VISIBLE);
				iv_pin.setImageResource(R.drawable.logout_pin);
				iv_like.setImageResource(R.drawable.logoutlikeblue);
			}else{
				lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
				tv_count_din.setVisibility(View.VISIBLE);
				tv_count_din_title.setVisibility(View.GONE);
				tv_count_like.setVisibility(View.GONE);
				tv_count_like_title.setVisibility(View.VISIBLE);
				
				ll_uplogin.setVisibility(View.GONE);
				// Mirrors the din case with like_count; for example like_count 0 on page 1 shows
				// tv_like inside ll_uplogin on a white background.
				if(likePage == 1){//第一页时根据喜欢的数量处理背景
					int like_count = sp.getInt("like_count", 0);
					if(like_count == 0){
						lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
						ll_uplogin.setVisibility(View.VISIBLE);
						tv_din_shijie.setVisibility(View.GONE);
						tv_din_tag.setVisibility(View.GONE);
						tv_like.setVisibility(View.VISIBLE);
					}
					index = 1;
					System.out.println("data.size="+data.size()+"likedata.size="+likeData.size());
					System.out.println("map_is_praise.size="+map_is_praise.size()+"map_praise_count.size="+map_praise_count.size());
					adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
				}else{
					index = 1;
					adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
				}				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 同步历史数据
	 */
	private void syn() {
		// On status 1 it drops the adapter and reloads page 1 of both tabs through request; a
		// failure shows the library's message, and a JSON parse error is only printed.
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		// ukey is MD5Utils.disgest of device_mac and is sent on every request, whether or not a
		// login cookie exists.
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		
		// Without a login cookie only cookieHome is sent; otherwise both are joined as
		// cookieLogin;cookieHome.
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie",
					cookieHome);
		} else {
			params.addHeader("Cookie",
					cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://api.video-app.example/app/v2.0.0/syn/history/data",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("status")==1){
								Toast.makeText(context, "同步数据成功", Toast.LENGTH_SHORT).show();
								adapter = null;
								page = likePage = 1;
								request(page, sp.getInt("index_user", 0));
							}else{
								Toast.makeText(context, "同步数据失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				});
	}

	/**
	 * 加载个人所有钉
	 * 
	 * @param page
	 *            请求的页码
	 * @param index
	 *            0表示钉列表，1表示喜欢列表
	 */
	private void request(int page,int index) {
		// First step of a full load: it fetches one din page and, on status 1, always continues
		// with requestLike for the same page and index, passing the din rows and the din total
		// from bean.count.
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie",
					cookieHome);
		} else {
			params.addHeader("Cookie",
					cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		// nihaoxiaozhu carries Math.random(), so each request URL differs.
		String url = "http://api.video-app.example/app/v2.0.0/tag/collects?page="
				+ page + "&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure stops the spinner and shows the library's message; no adapter is
						// built and requestLike is not called.
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						final UserBean bean = GsonUtil.jsonToBean(result,
								UserBean.class);
						// With no adapter the page replaces data; with an adapter, page 1 keeps
						// the current rows and a later page appends, so 20 rows plus a page of 10
						// gives 30.
						if (adapter == null) {
							if (bean.status == 1) {
								data = bean.data;
								requestLike(page, index, data, bean.count);
							}
						} else {
							if (bean.status == 1) {
								if(page!=1){
									datas = bean.data;
									data.addAll(datas);
									requestLike(page, index, data, bean.count);
								}else{
									requestLike(page, index, data, bean.count);
								}
							}
						}
					}
				});
	}

	/**
	 * 再次加载个人所有钉
	 * 
	 * @param page
	 *            请求的页码
	 * @param index
	 *            0表示钉列表
	 */
	private void requestTag(int page, int index) {
		// Load-more for tab 0: takes the fetched din page as data when no adapter exists,
		// otherwise appends it and calls upAdapter, leaving like rows and header counts untouched.
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie",
					cookieHome);
		} else {
			params.addHeader("Cookie",
					cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		String url = "http://api.video-app.example/app/v2.0.0/tag/collects?page="
				+ page + "&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// The qualifier is needed because the parameter page hides the field; for
						// example, a failed page 3 sets page back to 2.
						UserActivity.this.page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						final UserBean bean = GsonUtil.jsonToBean(result,
								UserBean.class);
						if (adapter == null) {
							if (bean.status == 1) {
								data = bean.data;
								ll_like.setClickable(true);
								adapter = new UserAdapter(context, index,
										data,likeData, imageLoader, map_is_praise,
										map_praise_count);
								lv_mylitview.setAdapter(adapter);
								lv_mylitview.stopLoadMore();
								lv_mylitview.stopRefresh();
							}
						} else {
							if (bean.status == 1) {
								datas = bean.data;
								ll_like.setClickable(true);
								data.addAll(datas);
								adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
								lv_mylitview.stopLoadMore();
								lv_mylitview.stopRefresh();
								System.out.println("tag..........");
							}
						}
					}
				});
	}
	
	// Load-more for tab 1: appends the next like page to likeData, rebuilds both praise maps over
	// the whole list, reapplies the empty state and background from the cached counts, then
	// refreshes the adapter.
	private void requestMyLike(int page, int index) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie",
					cookieHome);
		} else {
			params.addHeader("Cookie",
					cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		String url = "http://api.video-app.example/app/v2.0.0/my/like?page="
				+ page + "&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Rolls likePage back on failure, so it stays on the last page that
						// loaded.
						likePage--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						final MyLikeBean bean = GsonUtil.jsonToBean(result,
								MyLikeBean.class);
						if (adapter == null) {
							if (bean.status == 1) {			
								likeData = bean.data;
								ll_din.setClickable(true);
								// Both maps are cleared before the loop, so keys always run from 0
								// to likeData.size() minus 1.
								map_is_praise.clear();
								map_praise_count.clear();
								for(int i=0 ; i<likeData.size();i++){
									map_is_praise.put(i, likeData.get(i).is_praise);
									map_praise_count.put(i, likeData.get(i).praise_count);
								}
								adapter = new UserAdapter(context, index,
										data,likeData, imageLoader, map_is_praise,
										map_praise_count);
								lv_mylitview.setAdapter(adapter);
								lv_mylitview.stopLoadMore();
								lv_mylitview.stopRefresh();
							}
						} else {
							if (bean.status == 1) {
								likeDatas = bean.data;
								ll_din.setClickable(true);
								likeData.addAll(likeDatas);
								map_is_praise.clear();
								map_praise_count.clear();
								for(int i=0 ; i<likeData.size();i++){
									map_is_praise.put(i, likeData.get(i).is_praise);
									map_praise_count.put(i, likeData.get(i).praise_count);
								}
								// Empty state and background come from the totals cached by
								// requestLike, not from this response.
								int index_user = sp.getInt("index_user", 0);
								int count = sp.getInt("din_count", 0);
								int like_count = sp.getInt("like_count", 0);
								if(index_user == 0 && count == 0){
									
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.VISIBLE);
									tv_din_tag.setVisibility(View.VISIBLE);
									tv_like.setVisibility(View.GONE);
								}else if(index_user == 1 && like_count == 0){
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.GONE);
									tv_din_tag.setVisibility(View.GONE);
									tv_like.setVisibility(View.VISIBLE);
								}
								// Background rule: white when the selected tab's total is 0, gray
								// otherwise. For example din 0 and like 5 give white on tab 0 and
								// gray on tab 1; with both totals nonzero the current background
								// stays.
								if(count == 0 && like_count== 0){
									lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
								}else if(count == 0 && like_count != 0){
									if(index_user==0){
										lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
									}else{
										lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
									}
								}else if(count != 0 && like_count == 0){
									if(index_user==1){
										lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
									}else{
										lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
									}
								}
								adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
								lv_mylitview.stopLoadMore();
								lv_mylitview.stopRefresh();
								System.out.println("tag..........");
							}
						}
					}
				});
	}
	
	/**
	 * 加载个人喜欢的钉
	 * 
	 * @param page
	 *            请求的页码
	 * @param index
	 *            0表示钉列表，1表示喜欢列表
	 */
	private void requestLike(int page, int index, final List<UserBean.Data> data, final int count) {
		// Second step of a full load. When no adapter exists it builds everything from both
		// responses, where count is the din total passed by request and bean.count is the like
		// total. Otherwise it only re-binds or appends.
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie",
					cookieHome);
		} else {
			params.addHeader("Cookie",
					cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		String url = "http://api.video-app.example/app/v2.0.0/my/like?page="
				+ page + "&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure stops the spinner and shows the library's message, leaving the
						// list without a new adapter.
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						final MyLikeBean bean = GsonUtil.jsonToBean(result,
								MyLikeBean.class);
						// New build: stops the spinner, fills the praise maps by position, writes
						// both totals into the header, enables the tabs and caches the totals for
						// later tab taps and load-more.
						if (adapter == null) {
							if (bean.status == 1) {			
								likeData = bean.data;
								iv_refresh.clearAnimation();
								iv_refresh.setVisibility(View.GONE);
								lv_mylitview.setVisibility(View.VISIBLE);
								map_is_praise.clear();
								map_praise_count.clear();
								for(int i=0 ; i<likeData.size();i++){
									map_is_praise.put(i, likeData.get(i).is_praise);
									map_praise_count.put(i, likeData.get(i).praise_count);
								}
								tv_count_like.setText(bean.count+"");
								tv_count_din.setText(count+"");
								tv_count_like_title.setText(bean.count+"");
								tv_count_din_title.setText(count+"");
								ll_like.setClickable(true);
								ll_din.setClickable(true);
								int index_user = sp.getInt("index_user", 0);
								// For example count 0 on tab 0 shows ll_uplogin with the din
								// texts, while bean.count 0 on tab 1 shows it with tv_like.
								if(index_user == 0 && count == 0){
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.VISIBLE);
									tv_din_tag.setVisibility(View.VISIBLE);
									tv_like.setVisibility(View.GONE);
								}else if(index_user == 1 && bean.count == 0){
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.GONE);
									tv_din_tag.setVisibility(View.GONE);
									tv_like.setVisibility(View.VISIBLE);
								}
								// For example count 0 and bean.count 12 give white on tab 0 and
								// gray on tab 1; with both totals nonzero the gray set before the
								// load stays.
								if(count == 0 && bean.count == 0){
									lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
								}else if(count == 0 && bean.count != 0){
									if(index_user==0){
										lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
									}else{
										lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
									}
								}else if(count != 0 && bean.count == 0){
									if(index_user==1){
										lv_mylitview.setBackgroundColor(Color.parseColor("#FFFFFF"));
									}else{
										lv_mylitview.setBackgroundColor(Color.parseColor("#e8e8e8"));
									}
								}
								// Both puts go through the same editor and are saved by the single
								// commit that follows.
								edit.putInt("din_count", count);
								edit.putInt("like_count", bean.count).commit();
								adapter = new UserAdapter(context, index,
										data,likeData, imageLoader, map_is_praise,
										map_praise_count);
								lv_mylitview.setAdapter(adapter);
								lv_mylitview.stopLoadMore();
								lv_mylitview.stopRefresh();
								
							}
						} else {
							// Existing adapter: header counts and the cache are not updated here.
							// Tab 0 just re-binds, and tab 1 appends the like page only when page
							// is above 1.
							if (bean.status == 1) {
								int index_user = sp.getInt("index_user", 0);
								if(index_user == 0 && count == 0){
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.VISIBLE);
									tv_din_tag.setVisibility(View.VISIBLE);
									tv_like.setVisibility(View.GONE);
								}else if(index_user == 1 && bean.count == 0){
									ll_uplogin.setVisibility(View.VISIBLE);
									tv_din_shijie.setVisibility(View.GONE);
									tv_din_tag.setVisibility(View.GONE);
									tv_like.setVisibility(View.VISIBLE);
								}
								if(index == 0){
									adapter.upAdapter(index, data,likeData, map_is_praise, map_praise_count);
									lv_mylitview.stopLoadMore();
									lv_mylitview.stopRefresh();
								}else{
									if(page!=1){
										likeDatas = bean.data;
										likeData.addAll(likeDatas);
										adapter.upAdapter(index, data,likeData,map_is_praise, map_praise_count);
										lv_mylitview.stopLoadMore();
										lv_mylitview.stopRefresh();
									}else{
										adapter.upAdapter(index, data,likeData,map_is_praise, map_praise_count);
										lv_mylitview.stopLoadMore();
										lv_mylitview.stopRefresh();
									}									
								}								
								
							}
						}
					}
				});
	}

	// Pull-to-refresh only closes the list indicators; it does not reload any rows.
	@Override
	public void onRefresh() {
		lv_mylitview.stopLoadMore();
		lv_mylitview.stopRefresh();
	}

	// The stored tab decides which counter advances and which paging request is sent; for example
	// tab 1 with likePage 2 requests like page 3.
	@Override
	public void onLoadMore() {
		int index = sp.getInt("index_user", 0);
		if(index == 0){			
			page++;
			requestTag(page, index);
			System.out.println("index===="+"00000");
		}else if(index == 1){
			likePage++;
			requestMyLike(likePage, index);
			System.out.println("index===="+"1111111111");
		}else{						
			lv_mylitview.stopLoadMore();
			lv_mylitview.stopRefresh();
		}
		// Indicators are stopped as soon as the request is sent, and the success callbacks stop
		// them again when rows arrive.
		lv_mylitview.stopLoadMore();
		lv_mylitview.stopRefresh();
	}

}
