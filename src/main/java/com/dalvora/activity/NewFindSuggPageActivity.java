/*
 * Drives a search screen with two modes: a collapsed mode showing one list of recent picks
 * followed by categories fetched from the server, and an expanded mode with a text field whose
 * every change queries the server for matching tags. Picks from either list, and submitted
 * keywords, are pushed into a recent list of at most five encoded strings, saved in the "config"
 * preferences under "recentlyList" and shown at the top of the collapsed list. Both modes launch
 * further activities with request codes 1 or 2, and onActivityResult reloads the stored list and
 * the categories when those return result 1. The back key seen by the text field collapses the
 * expanded mode; the back key reaching the activity needs a second press within two seconds to
 * quit.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.dalvora.android.bitmapfun.util.AnimationUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.CategoryBean;
import com.dalvora.bean.CategoryBean.Data;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索页面Activity
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" }) 
public class NewFindSuggPageActivity extends Activity{

	// Collapsed-mode list: a header row, the recent entries, a second header, then the category
	// names; see SuggAdapter for the position layout.
	private ListView lv_find_sugg;
	private Context context;
	private Editor edit;
	private SharedPreferences sp;
	private EditText et_find;
	private ListView lv_find;
	private FindAdapter fAdapter;
	// Names and IDs of the tag matches for the current input; findList and findIDList are
	// parallel, so index i of one belongs with index i of the other, and initTagData refills both
	// together.
	private List<String> findList;
	private List<String> findIDList;
	// Cookies are read again from preferences before every request; see initData for how they are
	// joined.
	private String cookieLogin;
	private String cookieHome;
	private LayoutInflater inflater;
	private SuggAdapter adapter;
	// Category records from the last successful category fetch; their order matches the names
	// appended to allList, which the item click relies on to map a row back to its ID.
	private List<Data> data;
	// Category names shown after the second header; cleared by upData and refilled by initData.
	private List<String> allList = new ArrayList<String>();
	// Recent entries, newest first, at most five. Keyword searches are stored as the keyword plus
	// a trailing "a"; category picks as name + ID + the number of digits in the ID, so name
	// "Music" with ID 37 becomes "Music372".
	private List<String> recentlyList = new ArrayList<String>();
	private TextView tv_count;
	// Scratch value shared by SuggAdapter.getView and the item click handler; each writes it
	// before reading it.
	private String title;
	// ll_find and rl_et are visible only in expanded mode, rl_tv only in collapsed mode; the
	// handlers in init always switch them together with lv_find_sugg.
	private LinearLayout ll_find;
	private RelativeLayout rl_et;
	private RelativeLayout rl_tv;
	private TextView tv_cancel;
	private InputMethodManager imm;
	private ImageView iv_del;
	// Raw records of the last accepted tag lookup, from which findList and findIDList are copied.
	private List<CategoryBean.Data> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it precedes even super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_newsugg);
		context = this;
		inflater = LayoutInflater.from(context);
		findList = new ArrayList<String>();
		findIDList = new ArrayList<String>();
		// All persisted state here (recent list, cookies, device MAC, index_user) lives in this
		// one preferences file, and edit is reused for every write.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// init only wires views and listeners; upData then loads the recent list and starts the
		// category request.
		init();
		upData();
	}
	
	
	/**
	 * 更新页面数据
	 */
	private void upData() {
		// Clearing first and notifying any existing adapter keeps stale rows off screen while the
		// category request is in flight.
		recentlyList.clear();
		allList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// An empty stored string is still passed to GsonUtil; if it throws, the error is only
		// printed and recentlyList stays the cleared list, since the assignment never happens.
		String liststr = sp.getString("recentlyList", "");
		try {
			recentlyList = GsonUtil.String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// initData refills allList and replaces the adapter once the server answers.
		initData();
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause and the resume to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press reaching the activity is consumed here; other keys are reported as
		// unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("backbakckackacackac");
			exitBy2Click();
			return true;
		}
		return false;
	}
	
	// Static, so the two-second window is shared by all instances of this activity; the first
	// press sets it and a timer resets it.
	private static Boolean isExit = false;
	private void exitBy2Click() {  
	    if (!isExit) {  
	        isExit = true; // 准备退出  
	      
	        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	        // The task runs on the timer's own thread after 2000 ms, clears the flag and cancels
	        // its timer so that thread ends.
	        Timer tExit = new Timer();  
	        tExit.schedule(new TimerTask() {  
	            @Override  
	            public void run() {  
	                isExit = false; // 取消退出  
	                tExit.cancel();
	            }  
	        }, 2000); // 2秒后取消退出状态  
	    } else {  
	    	// A second press inside the window writes index_user as 0, finishes, then ends the
	    	// whole process with System.exit.
	    	edit.putInt("index_user",0).commit();
	        finish();  
	        System.exit(0);  
	    }  
	}  

	/**
	 * 初始化组件
	 * */
	private void init() {
		lv_find_sugg = (ListView) findViewById(R.id.lv_find_sugg);
		tv_count = (TextView) findViewById(R.id.tv_count);
		ll_find = (LinearLayout) findViewById(R.id.ll_find);
		rl_et = (RelativeLayout) findViewById(R.id.rl_et);
		rl_tv = (RelativeLayout) findViewById(R.id.rl_tv);
		et_find = (EditText) findViewById(R.id.et_find);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_find = (ListView) findViewById(R.id.lv_find);
		iv_del = (ImageView) findViewById(R.id.iv_del);

	
		// Tapping the collapsed search bar switches to expanded mode and asks for the keyboard.
		rl_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rl_tv.setVisibility(View.GONE);
				rl_et.setVisibility(View.VISIBLE);
				ll_find.setVisibility(View.VISIBLE);
				lv_find_sugg.setVisibility(View.GONE);
				show();
			}
		});
		// 软件盘搜索按钮触发事件
		et_find.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; for empty input it just hides the
				// keyboard. The listener always returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isInputEmpty) {
						imm.hideSoftInputFromWindow(et_find.getWindowToken(),
								0);
					} else {
						imm.hideSoftInputFromWindow(et_find.getWindowToken(),
								0);
						lv_find.setVisibility(View.VISIBLE);
						// keywords carries the trailing "a" marker that tells a keyword from a
						// category entry in recentlyList, while keyword is the bare text sent on:
						// input "tea" stores "teaa" and sends "tea".
						String keywords = et_find.getText().toString().trim()+"a";
						String keyword=et_find.getText().toString().trim();
						// Keeps the recent list newest first with at most five entries: below
						// five, an equal entry is removed and the new one goes in front; at five,
						// an equal entry is removed, or else the oldest at index 4 is dropped,
						// before the new one goes in front. listScoll and FindAdapter repeat these
						// steps for category picks.
						if(recentlyList.size()==0){
							recentlyList.add(keywords);
						}else{
							if(recentlyList.size()<5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(keywords.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								recentlyList.add(0,keywords);
							}
							if(recentlyList.size()==5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(keywords.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								if(recentlyList.size()==5){
									recentlyList.remove(4);
									recentlyList.add(0,keywords);
								}else{
									recentlyList.add(0,keywords);
								}
								
							}
						}
						
						// adapter stays null until the first category fetch succeeds.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						try {
							// The whole list is serialised and committed synchronously after every
							// change.
							String liststr = GsonUtil.SceneList2String(recentlyList);
							edit.putString("recentlyList", liststr);
							edit.commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Clearing the field fires onTextChanged with empty text, which empties
						// the tag matches.
						et_find.setText("");
						Intent intent = new Intent(context,FindItemActivity.class);
						intent.putExtra("keyword", keyword);
						AnimationUtil.setLayout(R.anim.tran_next_enter,
								R.anim.tran_next_exit);
						// Request code 2: onActivityResult reopens the keyboard and reloads when
						// the result is 1.
						NewFindSuggPageActivity.this.startActivityForResult(intent, 2);
					}
				}
				return false;
			}
		});
		// 取消按钮点击返回事件
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns to collapsed mode; the typed text and the tag matches are left as they
				// are.
				imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
				lv_find_sugg.setVisibility(View.VISIBLE);
				rl_et.setVisibility(View.GONE);
				rl_tv.setVisibility(View.VISIBLE);
				ll_find.setVisibility(View.GONE);
			}
		});
		et_find.addTextChangedListener(new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				// Every change, the empty string included, sends a tag request; for empty input
				// the old matches are dropped at once instead of waiting for the reply.
				if ("".equals(s.toString())) {
					iv_del.setVisibility(View.GONE);
					// isInputEmpty is what gates the search action in onEditorAction.
					isInputEmpty = true;
					findList.clear();
					findIDList.clear();
					if (fAdapter != null) {
						fAdapter.notifyDataSetChanged();
					}
					initTagData(s.toString());
				} else {
					iv_del.setVisibility(View.VISIBLE);
					isInputEmpty = false;
					initTagData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 删除按钮清掉EditText里的信息
		iv_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fires onTextChanged with empty input, which hides this button again.
				et_find.setText("");
			}
		});
		// 按返回键收起搜索框，显示建议列表
		et_find.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent e) {
				// Returns false even after collapsing, so the key is still passed on.
				if (v.equals(et_find) && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					System.out.println("asdadasdasdadadsadsada");
					imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
					lv_find_sugg.setVisibility(View.VISIBLE);
					rl_et.setVisibility(View.GONE);
					rl_tv.setVisibility(View.VISIBLE);
					ll_find.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	// True while et_find holds no text; only the text watcher sets it.
	private boolean isInputEmpty = true;

	private void show() {
		et_find.requestFocus();
		et_find.setFocusable(true);
		et_find.setFocusableInTouchMode(true);
		// The keyboard is requested 500 ms later from a timer thread, after the field has been
		// focused and made visible; the task cancels its own timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_find, InputMethodManager.SHOW_FORCED);
				imm.showSoftInputFromInputMethod(et_find.getWindowToken(), 0);
				timer.cancel();
			}
		}, 500);
	}

	// Called after each successful category fetch to attach the scroll and click listeners; a
	// later call replaces the earlier listeners.
	public void listScoll() {
		// 监听listview滚动，显示文字相应类别
		lv_find_sugg.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {		
					// tv_count acts as a sticky heading: with no recent entries it always reads
					// 分类浏览; otherwise it reads 最近分类 until the second header reaches the top. With
					// 3 recent entries that header is position 4, so from firstVisibleItem 4 on it
					// reads 分类浏览.
					if(recentlyList.size()==0){
						tv_count.setText("分类浏览");
						tv_count.setTextColor(Color.parseColor("#cdcdcd"));
						tv_count.setTextSize(16);
						tv_count.setPadding(20, 0, 0, 20);
					}else{			
						if (recentlyList != null && allList != null) {
							if (firstVisibleItem >= recentlyList.size() + 1) {
								tv_count.setText("分类浏览");
								tv_count.setTextColor(Color.parseColor("#cdcdcd"));
								tv_count.setTextSize(16);
								tv_count.setPadding(20, 0, 0, 20);
							} else {
								tv_count.setText("最近分类");
								tv_count.setTextColor(Color.parseColor("#cdcdcd"));
								tv_count.setTextSize(16);
								tv_count.setPadding(20, 0, 0, 20);
							}
						}
					}
			}	
		});

		// 动态列表ListView添加item点击事件，跳转到相应item的activity
		lv_find_sugg.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and recentlyList.size()+1 are the two header rows, and clicks on them
				// do nothing.
				if (position == 0 || position == recentlyList.size()+1) {
				} else if(position <= recentlyList.size()){
					title = recentlyList.get(position - 1);
					// A trailing "a" marks a keyword entry: the marker is cut off and the keyword
					// reopens FindItemActivity.
					if ("a".equals(title.substring(title.length() - 1, title.length()))) {
						Intent intent = new Intent(context, FindItemActivity.class);
						intent.putExtra("keyword",title.substring(0, title.length() - 1));
						AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
						NewFindSuggPageActivity.this.startActivityForResult(intent, 2);
					}else{					
						// 记录格式：名称 + 分类ID + 分类ID长度
						String length = title.substring(title.length() - 1, title.length());
						// Otherwise the last character is the digit count n of the ID, and i = n +
						// 1 spans the ID plus that digit. For "Music372", n = 2 and i = 3, so the
						// title is characters 0 to 5, "Music", and the ID is characters 5 to 7,
						// "37". This only decodes IDs of fewer than ten digits.
						int i = Integer.parseInt(length)+1;
						System.out.println("idddddddddddddddddd="+i);
						Intent intent = new Intent(context,NewCategoryItemActivity.class);
						intent.putExtra("title",title.substring(0, recentlyList.get(position - 1).length()-i));
						intent.putExtra("category_id", title.substring(recentlyList.get(position - 1).length()-i, recentlyList.get(position - 1).length()-1));
						AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
						NewFindSuggPageActivity.this.startActivityForResult(intent, 1);
					}
				}else{
						// Category rows start two past the recent entries, so with 3 recent
						// entries position 5 maps to data index 0; the pick is encoded and moved
						// to the front of recentlyList before the category opens.
						String title = data.get(position-recentlyList.size() - 2).name;
						String category_id = data.get(position-recentlyList.size() - 2).ID+"";
						String titles=title+category_id+(category_id.length());
						if(recentlyList.size()==0){
							recentlyList.add(titles);
						}else{
							if(recentlyList.size()<5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(titles.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								recentlyList.add(0,titles);
							}
							if(recentlyList.size()==5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(titles.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								if(recentlyList.size()==5){
									recentlyList.remove(4);
									recentlyList.add(0,titles);
								}else{
									recentlyList.add(0,titles);
								}	
							}
						}
						// adapter is always set here, because this listener is attached only after
						// the adapter has been created.
						adapter.notifyDataSetChanged();
						try {
							String liststr = GsonUtil.SceneList2String(recentlyList);
							edit.putString("recentlyList", liststr);
							edit.commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(context,NewCategoryItemActivity.class);
						intent.putExtra("category_id", category_id);
						intent.putExtra("title", title);
						AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
						// Request code 1: a result of 1 only reloads the lists.
						NewFindSuggPageActivity.this.startActivityForResult(intent, 1);
				}	
			}
		});
	}

	/* 适配器，匹配相应item */
	class SuggAdapter extends BaseAdapter {

		/**
		 * References to the lists passed at construction; upData may assign a new object to the
		 * activity's recentlyList, which is why initData builds a fresh adapter over the current
		 * lists.
		 */
		private List<String> recentlyList;
		private List<String> allList;
		public SuggAdapter(List<String> recentlyList, List<String> allList) {
			this.recentlyList = recentlyList;
			this.allList = allList;
		}
		@Override
		public int getCount() {
			// Two header rows plus one per recent entry and one per category: 3 recent entries and
			// 10 categories give 15 rows.
			return recentlyList.size() + allList.size() + 2;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder;
			// Header rows are new TextViews on every call and are hidden when there are no recent
			// entries, leaving only category rows visible; the first header's text is empty.
			if (position == 0) {
				view = new TextView(getApplicationContext()); 
				if(recentlyList.size()==0){
					view.setVisibility(View.GONE);
				}else{
					((TextView) view).setText("");
					((TextView) view).setTextColor(Color.parseColor("#cdcdcd"));
					((TextView) view).setTextSize(16);
					((TextView) view).setPadding(20, 0, 0, 20);
				}
			} else if (position == recentlyList.size() + 1) {
				view = new TextView(getApplicationContext()); 
				if(recentlyList.size()==0){
					view.setVisibility(View.GONE);
				}else{
					((TextView) view).setText("分类浏览");
					((TextView) view).setTextColor(Color.parseColor("#cdcdcd"));
					((TextView) view).setTextSize(16);
					((TextView) view).setPadding(20, 0, 0, 20);
				}
			} else {
				// Only a RelativeLayout is reused as a row, so a recycled header TextView is never
				// taken for one.
				if (convertView != null&& convertView instanceof RelativeLayout) {
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(context, R.layout.find_list, null);
					viewHolder = new ViewHolder();
					viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
					view.setTag(viewHolder);
				}
				String length;
				// Recent rows decode their entry the same way as the click handler: drop a
				// trailing "a", or strip the ID and its digit-count suffix.
				if (position <= recentlyList.size()) {
					length = recentlyList.get(position - 1).substring(recentlyList.get(position - 1).length()-1
							, recentlyList.get(position - 1).length());
					if("a".equals(length)){
						title = recentlyList.get(position - 1).substring(0,recentlyList.get(position - 1).length()-1);
					}else{
						System.out.println("length="+length);
						int i = Integer.parseInt(length)+1;
						System.out.println("idddddddddddddddddd="+i);
						title = recentlyList.get(position - 1).substring(0, recentlyList.get(position - 1).length()-i);
					}
					System.out.println("title1111==="+title);
				} else {
					// Category rows index allList with position minus recentlyList.size() minus 2.
					title = allList.get(position - recentlyList.size() - 2);
					System.out.println("title2222==="+title);
				}
				// When title is empty the row's text is not set.
				if (!TextUtils.isEmpty(title)) {
					viewHolder.tv_title.setText(title);
					viewHolder.tv_title.setTextSize(22);
					viewHolder.tv_title.setPadding(20, 0, 0, 0);
				}
			}
			return view;
		}
	}

	// 创建数据集合
	private void initData() {
		
		// The ukey header is MD5Utils.disgest of the stored device MAC, which is empty when none
		// was saved.
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		String cookie;
		// The cookie is the home cookie alone when no login cookie is stored, else login;home, so
		// "a=1" and "b=2" give "a=1;b=2".
		if ("".equals(cookieLogin)) {
			cookie = cookieHome;
			params.addHeader("Cookie", cookie);
		} else {
			cookie = cookieLogin + ";" + cookieHome;
			params.addHeader("Cookie", cookie);
		}
		HttpUtils http = new HttpUtils();
		// Failures are ignored, leaving the category part empty after upData cleared it.
		http.send(HttpRequest.HttpMethod.GET,"http://app-video.example/app/v2.0.0/get/categorys",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						CategoryBean bean = GsonUtil.jsonToBean(result,
								CategoryBean.class);
						// Only status 1 is accepted; other statuses leave the lists as upData left
						// them. The new adapter shares allList and recentlyList with the activity,
						// and listScoll then attaches its listeners.
						if (bean.status == 1) {
							data = bean.data;
							for (int i = 0; i < data.size(); i++) {
								allList.add(data.get(i).name);
							}
							adapter = new SuggAdapter(
									recentlyList, allList);
							lv_find_sugg.setAdapter(adapter);
							listScoll();
						}
					}
				});
	}

	// 根据输入的标签创建数据集合
	private void initTagData(String tagName) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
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
		// The tag name is percent-encoded with Uri.encode before it is appended to the query.
		String url = "http://app-video.example/app/v2.0.0/preview/tag?tag_name=" + Uri.encode(tagName);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				CategoryBean bean = GsonUtil.jsonToBean(result,CategoryBean.class);
				// Replies may arrive out of order, so one is applied only if its tag still equals
				// the field's current text; replies for older input are dropped.
				if (bean.status == 1 && tagName.equals(et_find.getText().toString())) {
					datas = bean.data;
					findList.clear();
					findIDList.clear();
					for (int i = 0; i < datas.size(); i++) {
						findList.add(datas.get(i).name);
						findIDList.add(datas.get(i).ID+"");
					}
					// A new FindAdapter is set on every accepted reply and reads findList and
					// findIDList directly.
					fAdapter = new FindAdapter();
					lv_find.setAdapter(fAdapter);
				}
			}
		});
	}

	// 动态列表ListView的适配器
	class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return findList.size();
		}
		@Override
		public Object getItem(int position) {
            return findList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the click listener is set again on every
			// bind so it captures the current position.
			if (convertView == null) {
	            convertView = inflater.inflate(R.layout.act_find_item, null);
	            ViewHolder holder = new ViewHolder();
	            holder.tv_find = (TextView) convertView.findViewById(R.id.tv_find);
	            convertView.setTag(holder);
	        }
	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        holder.tv_find.setText(findList.get(position));
	        holder.tv_find.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View view) {
					 // Encodes the match as name + ID + digit count and moves it to the front of
					 // recentlyList under the same five-entry rule as the search action.
					 String title = findList.get(position);
					 String category_id = findIDList.get(position);
					 String titles=title+category_id+(category_id.length());
					if(recentlyList.size()==0){
						recentlyList.add(titles);
					}else{
							if(recentlyList.size()<5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(titles.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								recentlyList.add(0,titles);
							}
							if(recentlyList.size()==5){
								for (int i = 0;  i < recentlyList.size(); i++) {
									String findStr = recentlyList.get(i);
									if(titles.equals(findStr)){
										recentlyList.remove(i);
									}
								}
								if(recentlyList.size()==5){
									recentlyList.remove(4);
									recentlyList.add(0,titles);
								}else{
									recentlyList.add(0,titles);
								}
								
							}
						}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					try {
						String liststr = GsonUtil.SceneList2String(recentlyList);
						edit.putString("recentlyList", liststr);
						edit.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
					imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
					Intent intent = new Intent(context,NewCategoryItemActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("category_id", category_id);
					// Request code 2, so a result of 1 reopens the keyboard on return.
					NewFindSuggPageActivity.this.startActivityForResult(intent, 2);
					AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
				}
			});
			return convertView;
		}
	}

	// 适配器的ViewHolder
	static class ViewHolder {
		/**
		 * Shared by both adapters: SuggAdapter fills only tv_title, FindAdapter only tv_find.
		 */
		TextView tv_title;
		TextView tv_find;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from a request-1 launch reloads the recent list and categories; from a
		// request-2 launch it also re-shows the keyboard first. Any other result leaves the screen
		// as it is.
		if (requestCode==1&&resultCode == 1) {
			upData();
		}else if (requestCode==2&&resultCode == 1) {
			show();
			upData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
