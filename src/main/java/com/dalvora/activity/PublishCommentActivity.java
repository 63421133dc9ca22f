/*
 * Shows the comment list for the object whose id arrives as the "ID" intent extra, and lets the
 * user post a new comment on it. onCreate calls initEvent, which binds the views, requests page 1
 * through initData and opens the keyboard through show. Paging works through onLoadMore, which
 * raises index and calls initData again, plus DATE, the encoded date of the last loaded comment.
 * Posting while logged out saves the text and launches ReLoginSetActivity, and onResume posts it
 * later through publishComment. All steps share the "config" SharedPreferences and the data list
 * that the adapter displays.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.XOneListView;
import com.dodowaterfall.widget.XOneListView.IXListViewListener;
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
import com.dalvora.adapter.PublishCommentAdapter;
import com.dalvora.android.bitmapfun.util.DialogUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.PublishCommentBean;

import java.net.URLEncoder;
import java.util.List;

/**
 * 发布评论页面
 */
@SuppressLint("ClickableViewAccessibility")
public class PublishCommentActivity extends Activity implements OnClickListener,IXListViewListener{

	private LinearLayout ll_back;
	private XOneListView lv_mylitview;
	private PublishCommentAdapter adapter;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_comment_me;
	private TextView tv_bg;
	private View v_tran;
	private ImageView iv_toux;
	private EditText et_comment;
	private InputMethodManager imm;
	/**
	 * Page number sent to the comments request; starts at 1, onLoadMore raises it and a failed
	 * request rolls it back.
	 */
	private int index = 1;
	private ImageView iv_refresh;
	/**
	 * List backing the adapter: the first page is assigned here, later pages are appended and new
	 * posts are inserted at position 0.
	 */
	private List<PublishCommentBean.Data> data;
	private List<PublishCommentBean.Data> datas;
	private String date_create;
	/**
	 * URL-encoded date_create2 of the last loaded comment, sent as the date_create paging cursor
	 * on the next request.
	 */
	private String DATE;
	private String date;
	private String cookieLogin;
	private String cookieHome;
	private List<PublishCommentBean.Data> publishData;
	private SharedPreferences sp;
	private Editor edit;
	private String ID;
	/**
	 * True after show opens the input, false once the overlay, back key or send action collapses
	 * it.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_publish_comment);
		context = this;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		PushAgent.getInstance(context).onAppStart();
		ID = getIntent().getStringExtra("ID");
		initEvent();
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The comment text and the "comment_login" marker are left by the send action when no
		// login cookie existed.
		String comment = sp.getString("comment", "");
		cookieLogin = sp.getString("cookieLogin", "");
		String comment_login = sp.getString("status_is_login", "");
		// Posts the saved comment only when the user came back from the login flow with a cookie.
		// The marker is cleared first so later resumes do not post it again.
		if(!"".equals(cookieLogin) && "comment_login".equals(comment_login)){
			edit.putString("status_is_login", "").commit();
			publishComment(comment);
			tv_bg.setVisibility(View.GONE);
		}
		
		// The avatar and hint are refreshed on every resume because the login state may have
		// changed in another screen.
		if(!"".equals(cookieLogin)){
            String avatar = sp.getString("avatar", "");
            System.out.println("avatar===="+avatar);
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(iv_toux, avatar);
			et_comment.setHint(" 发表评论");
			tv_comment_me.setText(" 发表评论");
		}else{
			iv_toux.setImageResource(R.drawable.userimg);
			et_comment.setHint(" 登录后发表评论");
			tv_comment_me.setText(" 登录后发表评论");
		}
	}

	private void initEvent() {
		
		lv_mylitview = (XOneListView) findViewById(R.id.lv_mylitview);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		
		lv_mylitview.setPullLoadEnable(true);
		lv_mylitview.setClickable(true);
		lv_mylitview.setXListViewListener(this);
		
		// The shared ImageLoader is initialised before any adapter receives it.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(configuration);

		// The list stays hidden and the spinner runs until the first initData response arrives.
		lv_mylitview.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refresh.startAnimation(operatingAnim);
		}

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_toux = (ImageView) findViewById(R.id.iv_toux);
		tv_comment_me = (TextView) findViewById(R.id.tv_comment_me);
		tv_bg = (TextView) findViewById(R.id.tv_bg);
		v_tran = findViewById(R.id.v_tran);
		et_comment = (EditText) findViewById(R.id.et_comment);
		
		iv_toux.setOnClickListener(this);
		tv_comment_me.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		// The screen opens with the input field shown instead of the label, matching the show call
		// below.
		tv_comment_me.setVisibility(View.INVISIBLE);
		et_comment.setVisibility(View.VISIBLE);
		
		cookieLogin = sp.getString("cookieLogin", "");
		
		if("".equals(cookieLogin)){
			et_comment.setHint(" 登录后发表评论");
			tv_comment_me.setText(" 登录后发表评论");
		}else{
			et_comment.setHint(" 发表评论");
			tv_comment_me.setText(" 发表评论");
		}
		
		// Loads the first page, since index is still 1 here.
		initData(index);
		show();
		
		/**
		 * 	触摸效果(隐藏虚拟键盘)
		 */
		v_tran.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The overlay v_tran is visible only while the input is open, and touching it
				// collapses the input.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("down.......");
					break;
					
				case MotionEvent.ACTION_UP:
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					System.out.println("up.........");
					v_tran.setVisibility(View.INVISIBLE);
					et_comment.setVisibility(View.INVISIBLE);
					tv_comment_me.setVisibility(View.VISIBLE);
					isOpen = false;
					break;
				// A move closes the input the same way as a lift, so scrolling or dragging over
				// the overlay also closes it.
				case MotionEvent.ACTION_MOVE:
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					System.out.println("move,............");
					v_tran.setVisibility(View.INVISIBLE);
					et_comment.setVisibility(View.INVISIBLE);
					tv_comment_me.setVisibility(View.VISIBLE);
					isOpen = false;
					break;
				}
				// Consumes every touch so the list under the overlay does not react while the
				// input is open.
				return true;
			}
		});
		
		/**
		 * 	  监听返回键(收起输入框)
		 */
		et_comment.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (v.equals(et_comment) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						v_tran.setVisibility(View.INVISIBLE);
						et_comment.setVisibility(View.INVISIBLE);
						tv_comment_me.setVisibility(View.VISIBLE);
						isOpen = false;
				}
				// Returns false so the key event is not consumed and normal back handling still
				// runs.
				return false;
			}
		});
		
		/**
		 * 点击发表评论执行发表评论接口
		 */
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's send action posts. The input is collapsed before the comment
				// is checked, so an empty entry still closes it.
				if (actionId == EditorInfo.IME_ACTION_SEND){
					
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					v_tran.setVisibility(View.INVISIBLE);
					et_comment.setVisibility(View.INVISIBLE);
					tv_comment_me.setVisibility(View.VISIBLE);
					
					cookieLogin = sp.getString("cookieLogin", "");
					
					String comment = et_comment.getText().toString().trim();
					// A blank or whitespace-only comment is dropped without being saved or sent.
					if("".equals(comment)){
						return false;
					}
					// The text is saved before the login check so that onResume can post it after
					// the user logs in.
					edit.putString("comment", comment).commit();
					// With no login cookie, the marker is stored and the login screen is opened
					// instead of posting.
					if("".equals(cookieLogin)){
						edit.putString("status_is_login", "comment_login").commit();
						edit.putString("loging", "loging").commit();
						Intent intent = new Intent(context,ReLoginSetActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
					}else{
						tv_bg.setVisibility(View.GONE);
						lv_mylitview.setVisibility(View.VISIBLE);
						publishComment(comment);
					}
				}
				return false;
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Both branches finish with result code 1; the open branch also hides the keyboard
			// first.
			v_tran.setVisibility(View.INVISIBLE);
			if(isOpen == true){
				imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				setResult(1);
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,R.anim.tran_pre_exit);
			}else{
				setResult(1);
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,R.anim.tran_pre_exit);
			}
			break;
		case R.id.tv_comment_me:
			// Tapping the label swaps it back for the input field and reopens the keyboard.
			tv_comment_me.setVisibility(View.INVISIBLE);
			et_comment.setVisibility(View.VISIBLE);
			show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 	弹出虚拟键盘
	 */
	private void show() {
		et_comment.requestFocus();
		et_comment.setFocusable(true);
		et_comment.setFocusableInTouchMode(true);
		// Moves the list to position 1 while the input opens.
		lv_mylitview.setSelection(1);
		// imm is assigned only here. initEvent calls show before any listener can fire, and the
		// listeners, onClick and onKeyDown all use imm.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);
		imm.showSoftInputFromInputMethod(et_comment.getWindowToken(), 0);
		isOpen = true;
		v_tran.setVisibility(View.VISIBLE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 	获取数据接口
	 * */
	private void initData(int index) {
		
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		// The ukey header is the MD5Utils.disgest value of the stored device_mac.
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		String cookie = null;
		// Logged out, only the home cookie is sent; logged in, both are joined, e.g. "a=1" and
		// "b=2" give "a=1;b=2".
		if("".equals(cookieLogin)){
		   cookie = cookieHome;
		   params.addHeader("Cookie",cookie);
		}else{
			cookie=cookieLogin+";"+cookieHome;
			params.addHeader("Cookie",cookie);
		}
		
		HttpUtils http = new HttpUtils();
		// The random last parameter makes every request URL different. date_create carries the
		// cursor set by the previous page.
		String url = "http://app-video.example/app/v2.0.0/get/comments?page="+index+"&obj_id="+ID+"&date_create="+DATE+"&nihaoxiaozhu="+Math.random();
		http.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						lv_mylitview.setVisibility(View.VISIBLE);
						lv_mylitview.stopLoadMore();
						// Rolls index back to the page before the one requested, e.g. a failed
						// page 3 leaves index 2, so the next onLoadMore asks for page 3 again.
						PublishCommentActivity.this.index = index - 1;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						PublishCommentBean bean = GsonUtil.jsonToBean(result,PublishCommentBean.class);
						iv_refresh.clearAnimation();
						iv_refresh.setVisibility(View.GONE);
						lv_mylitview.setVisibility(View.VISIBLE);
						// A null adapter means this is the first page. Later pages take the else
						// branch and append to the same list.
						if (adapter == null) {
							if(bean.status == 1){
								data = bean.data;
								// An empty first page shows tv_bg as the empty state. The adapter
								// is still created so that a later post can be inserted into it.
								if(data.size()==0){
									tv_bg.setVisibility(View.VISIBLE);
									adapter = new PublishCommentAdapter(context,data,imageLoader);
									lv_mylitview.setAdapter(adapter);
									lv_mylitview.stopLoadMore();
									lv_mylitview.stopRefresh();
								}else{
									date_create = data.get(data.size()-1).date_create2;
									date = URLEncoder.encode(date_create);
									DATE=date;
									// Fewer than 20 items means there is no next page, e.g. 12
									// comments disable pull-to-load-more.
									if(data.size()<20){
										lv_mylitview.setPullLoadEnable(false);
									}else{
										lv_mylitview.setPullLoadEnable(true);
									}
									tv_bg.setVisibility(View.GONE);
									adapter = new PublishCommentAdapter(context,data,imageLoader);
									lv_mylitview.setAdapter(adapter);
									lv_mylitview.stopLoadMore();
									lv_mylitview.stopRefresh();
								}
							}
						} else {
							if(bean.status == 1){
								datas = bean.data;
								// An empty later page turns load-more off; any non-empty page
								// keeps it on.
								if(datas.size()==0){
									lv_mylitview.setPullLoadEnable(false);
								}else{
									lv_mylitview.setPullLoadEnable(true);
								}
								data.addAll(datas);
								adapter.notifyDataSetChanged();
								lv_mylitview.stopRefresh();
								lv_mylitview.stopLoadMore();
							}
						}
					}
				});

	}
	
	
	private void publishComment(String comment){
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		String cookie = null;
		if("".equals(cookieLogin)){
		   cookie = cookieHome;
		   params.addHeader("Cookie",cookie);
		}else{
			cookie=cookieLogin+";"+cookieHome;
			params.addHeader("Cookie",cookie);
		}
		
		// The new comment is posted as form fields with the same headers and cookie rules as
		// initData.
		params.addBodyParameter("obj_id", ID);
		params.addBodyParameter("comment", comment);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://app-video.example/app/v2.0.0/obj/comment", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtil.showToast(msg, context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						PublishCommentBean bean = GsonUtil.jsonToBean(result,PublishCommentBean.class);
						// Response data holds the newly created comment(s). They go to the top of
						// the list only if the first page has already created the adapter.
						if(bean.status == 1){
							publishData = bean.data;
							if(adapter != null){
								data.addAll(0,publishData);
								adapter.notifyDataSetChanged();
							}
							et_comment.setText("");
							// Clears the login marker in case this post came through the onResume
							// path, and stores publish_refresh as "true" in the shared
							// preferences.
							edit.putString("status_is_login", "").commit();
							edit.putString("publish_refresh", "true").commit();
							lv_mylitview.stopLoadMore();
							lv_mylitview.stopRefresh();
						}
					}
				});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with result code 1, like the ll_back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(1);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,R.anim.tran_pre_exit);
		}
		
		//监听并卸下虚拟键盘
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			// The menu key only hides the keyboard.
			imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
		}
		
		return false;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh does not reload; it only stops the list's indicators.
		lv_mylitview.stopRefresh();
		lv_mylitview.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page. initData appends its results to data, or undoes this increment
		// if the request fails.
		++index;
		initData(index);
		
	}

}
