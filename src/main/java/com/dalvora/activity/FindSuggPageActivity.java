/*
 * Shows a category browser that puts up to three recently opened categories, read from the
 * "config" preferences, above the full category list fetched over HTTP, plus a search bar whose
 * keyword history is saved in the same preferences. onCreate binds views in init, then upData
 * rebuilds the recent lists and initData fetches the full list. The response creates or refreshes
 * suggAdapter and installs the scroll and click listeners through listScoll. Categories open
 * CategoryItemActivity with request code 1 and keywords open FindItemActivity with request code 2;
 * onActivityResult reloads state when either returns result code 1. The activity and its adapters
 * share the same list objects, so list rows map to them by fixed position offsets.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class FindSuggPageActivity extends Activity {

	private Context context;
	private ListView lv_find_sugg;
	// Names of all categories from the last successful response, in response order; index i
	// matches data.get(i), so both are indexed with position - recentlyList.size() - 2.
	private List<String> allList = new ArrayList<String>();
	// Up to three recent category titles, newest slot first; category_id_list holds the matching
	// IDs at the same indexes.
	private List<String> recentlyList = new ArrayList<String>();
	// Search keyword history, newest at index 0, persisted under "findList".
	private List<String> findList = new ArrayList<String>();

	private TextView tv_count;
	private LayoutInflater inflater;
	private RelativeLayout rl_et, rl_tv;
	private EditText et_find;
	private TextView tv_cancel;
	private InputMethodManager imm;
	private LinearLayout ll_find;
	// Kept in step with et_find by the TextWatcher; text of only spaces counts as non-empty here,
	// while the submitted keyword is trimmed.
	private boolean isInputEmpty = true;
	private ListView lv_find;
	private ImageView iv_del, iv_del_lv, iv_del_black;
	private RelativeLayout rl_find_newly;
	private findAdapter fAdapter;

	// Raw category entries from the last successful response; stays null until one arrives.
	private List<Data> data;
	private suggAdapter adapter;
	private String cookieLogin;
	private String cookieHome;
	private SharedPreferences sp;
	private String title_one;
	private String title_two;
	private String title_three;
	private String category_id_one;
	private String category_id_two;
	private String category_id_three;
	private List<String> category_id_list = new ArrayList<String>();
	// Shared by the click handler and suggAdapter.getView, so it only holds the most recent title
	// either of them read.
	private String title;

	// One editor is reused for every write, and each write is committed at once.
	private Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_sugg);
		context = this;
		inflater = LayoutInflater.from(context);
		// These preferences also hold the search history, cookies and device_mac read later.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// init must run first because the network callback started by upData uses lv_find_sugg.
		init();
		// 刷新分类
		upData();
	}

	/**
	 * 刷新分类
	 */
	private void upData() {
		// All three lists are cleared so repeated calls do not pile up entries; allList is cleared
		// too because initData appends every name again.
		recentlyList.clear();
		category_id_list.clear();
		allList.clear();
		// 分别对获取的三个值进行判断，若不为空则添加进列表（用于保存分类的名字）
		title_one = sp.getString("title_one", "");
		title_two = sp.getString("title_two", "");
		title_three = sp.getString("title_three", "");
		category_id_one = sp.getString("category_id_one", "");
		category_id_two = sp.getString("category_id_two", "");
		category_id_three = sp.getString("category_id_three", "");
		// Only three fill patterns are accepted, and each lists the higher slot first: "A","",""
		// gives [A]; "A","B","" gives [B, A]; "A","B","C" gives [C, B, A]. Any other mix, such as
		// only title_two set, adds nothing.
		if ("".equals(title_one) && "".equals(title_two)
				&& "".equals(title_three)) {
			recentlyList.clear();
			System.out.println("...................");
		}
		if (!("".equals(title_one)) && "".equals(title_two)
				&& "".equals(title_three)) {
			recentlyList.add(title_one);
			category_id_list.add(category_id_one);
		}
		if (!("".equals(title_one)) && !("".equals(title_two))
				&& "".equals(title_three)) {
			recentlyList.add(title_two);
			recentlyList.add(title_one);
			category_id_list.add(category_id_two);
			category_id_list.add(category_id_one);
		}
		if (!("".equals(title_one)) && !("".equals(title_two))
				&& !("".equals(title_three))) {
			recentlyList.add(title_three);
			recentlyList.add(title_two);
			recentlyList.add(title_one);
			category_id_list.add(category_id_three);
			category_id_list.add(category_id_two);
			category_id_list.add(category_id_one);
		}
		// Refreshes now so the rebuilt recent rows show before the request returns.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		initData();
	}

	// 友盟
	protected void onPause() {
		// The analytics agent needs onPause and onResume paired across the activity lifecycle.
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back is always consumed here; every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("backbakckackacackac");
			exitBy2Click();
			retValue = true;
		}

		return retValue;
	}

	// 双击退出
	private static Boolean isExit = false;

	// The first Back press sets isExit and shows a toast; a second press within 2000 ms resets
	// index_user and ends the process.
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用Timer延迟重置退出状态
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
					// Cancelling after the single run lets the timer thread end.
					tExit.cancel();
				}
			}, 2000);
		} else {
			// commit writes synchronously, so the value is stored before System.exit stops the
			// process.
			edit.putInt("index_user", 0).commit();
			finish();
			System.exit(0);
		}
	}

	// 初始化控件
	private void init() {
		lv_find_sugg = (ListView) findViewById(R.id.lv_find_sugg);
		tv_count = (TextView) findViewById(R.id.tv_count);

		ll_find = (LinearLayout) findViewById(R.id.ll_find);
		// 搜索栏
		rl_et = (RelativeLayout) findViewById(R.id.rl_et);
		rl_tv = (RelativeLayout) findViewById(R.id.rl_tv);
		et_find = (EditText) findViewById(R.id.et_find);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_find = (ListView) findViewById(R.id.lv_find);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_del_lv = (ImageView) findViewById(R.id.iv_del_lv);
		iv_del_black = (ImageView) findViewById(R.id.iv_del_black);
		rl_find_newly = (RelativeLayout) findViewById(R.id.rl_find_newly);
		// Switches to search mode: hides the category list, shows the search bar and history, and
		// returns the delete icons to their first step.
		rl_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_tv.setVisibility(View.GONE); // 条目1
				rl_et.setVisibility(View.VISIBLE);// 搜索栏与取消
				ll_find.setVisibility(View.VISIBLE);// 最新搜索
				iv_del_lv.setVisibility(View.VISIBLE);
				iv_del_black.setVisibility(View.GONE);
				lv_find_sugg.setVisibility(View.GONE);
				show();
			}
		});
		et_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is handled, and false is returned in every case.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isInputEmpty == true) {
						// 输入框内容为空时，只隐藏键盘
						imm.hideSoftInputFromWindow(et_find.getWindowToken(),
								0);
					} else {
						// 1、隐藏键盘
						iv_del_lv.setVisibility(View.VISIBLE);
						iv_del_black.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(et_find.getWindowToken(),
								0);
						rl_find_newly.setVisibility(View.VISIBLE); // 最新搜索
						lv_find.setVisibility(View.VISIBLE);
						// 2、使最新搜索的标题栏显示
						String keyword = et_find.getText().toString().trim();
						// Removes any earlier copy so the keyword appears once, at the front; for
						// example [b, a] searched with "a" becomes [b], then [a, b].
						if (findList.size() != 0) {
							for (int i = 0; i < findList.size(); i++) {
								String findStr = findList.get(i);
								if (keyword.equals(findStr)) {
									findList.remove(i);
								}
							}
						}
						// 将要搜索的关键字存入最近搜索界面
						findList.add(0, keyword);
						try {
							// If serialization fails, the error is only logged and the in-memory
							// list keeps the new keyword.
							String liststr = GsonUtil
									.SceneList2String(findList);
							edit.putString("findList", liststr);
							edit.commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 清空输入框
						et_find.setText("");
						Intent intent = new Intent(context,
								FindItemActivity.class);
						// 将输入框内的字符串给FindItemActivity
						intent.putExtra("keyword", keyword);
						AnimationUtil.setLayout(R.anim.tran_next_enter,
								R.anim.tran_next_exit);
						// Request code 2 makes onActivityResult reload the history when
						// FindItemActivity returns result code 1.
						startActivityForResult(intent, 2);
					}
				}
				return false;
			}
		});
		// 取消输入，还原,rl_et搜索栏，rl_tv条目1 ， ll_find最新搜索
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
				lv_find_sugg.setVisibility(View.VISIBLE);
				rl_et.setVisibility(View.GONE);
				rl_tv.setVisibility(View.VISIBLE);
				ll_find.setVisibility(View.GONE);
			}
		});

		et_find.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Decides from the full new text after each change, so deleting the last character
				// hides iv_del again.
				if ("".equals(s.toString())) {
					iv_del.setVisibility(View.GONE);
					isInputEmpty = true;
				} else {
					iv_del.setVisibility(View.VISIBLE);
					isInputEmpty = false;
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
		// 清除发现输入框中的内容
		iv_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_find.setText("");
			}
		});
		// 使控件发生变化
		iv_del_lv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_del_lv.setVisibility(View.GONE);
				iv_del_black.setVisibility(View.VISIBLE);
			}
		});
		// 清除之前所有搜索的关键字
		iv_del_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				rl_find_newly.setVisibility(View.GONE);
				// The emptied list is saved too, so show() later reads an empty history and hides
				// the section.
				findList.clear();
				try {
					String liststr = GsonUtil.SceneList2String(findList);
					edit.putString("findList", liststr);
					edit.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fAdapter.notifyDataSetChanged();
				iv_del_lv.setVisibility(View.VISIBLE);
				iv_del_black.setVisibility(View.GONE);

			}
		});
		// 监听软件键盘back键
		et_find.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent e) {
				// Any key event carrying KEYCODE_BACK restores the category view; false leaves the
				// event unconsumed.
				if (v.equals(et_find) && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {

					System.out.println("asdadasdasdadadsadsada");
					imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
					lv_find_sugg.setVisibility(View.VISIBLE);
					rl_et.setVisibility(View.GONE);
					rl_tv.setVisibility(View.VISIBLE);
					ll_find.setVisibility(View.GONE);
					return false;
				}

				return false;
			}
		});

	}

	// Focuses et_find, opens the keyboard after a 500 ms delay, reloads the history from
	// preferences and shows it in a new findAdapter only when it is non-empty.
	private void show() {
		// 搜索编辑栏获得焦点
		et_find.requestFocus();
		et_find.setFocusable(true);
		et_find.setFocusableInTouchMode(true);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_find, InputMethodManager.SHOW_FORCED);
				imm.showSoftInputFromInputMethod(et_find.getWindowToken(),
						0);
				// The timer is cancelled after one run so its thread does not linger.
				timer.cancel();
			}
		}, 500);
		// 获取本地的最新搜索
		String liststr = sp.getString("findList", "");
		try {
			// If parsing throws, the error is logged and findList keeps its previous contents.
			findList = GsonUtil.String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 对最新的搜索进行判断，如果没有，则隐藏，否则将其添加
		if (findList.size() == 0) {
			rl_find_newly.setVisibility(View.GONE); // 最新搜索
			lv_find.setVisibility(View.GONE);
		} else {
			rl_find_newly.setVisibility(View.VISIBLE); // 最新搜索
			lv_find.setVisibility(View.VISIBLE);
			fAdapter = new findAdapter();
			lv_find.setAdapter(fAdapter);
		}
	}

	// Called after every successful fetch, so each call replaces the earlier scroll and click
	// listeners on lv_find_sugg.
	public void listScoll() {
		// 侦听lv_find_sugg滚动状态
		lv_find_sugg.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The tv_count label follows the first visible row: with 3 recent rows, positions
				// 0 to 3 show "最近分类" and position 4, the browse header, or later shows "分类浏览";
				// with no recent rows it always reads "分类浏览".
				if (recentlyList.size() == 0) {
					// 动态改变分类浏览的值
					tv_count.setText("分类浏览");
					tv_count.setTextColor(Color.parseColor("#cdcdcd"));
					tv_count.setTextSize(16);
					tv_count.setPadding(20, 0, 0, 20);
				} else if (recentlyList != null && allList != null) {
					if (firstVisibleItem >= (recentlyList.size() + 1)) {
						// 动态改变分类浏览的值
						tv_count.setText("分类浏览");
						tv_count.setTextColor(Color.parseColor("#cdcdcd"));
						tv_count.setTextSize(16);
						tv_count.setPadding(20, 0, 0, 20);
					} else {
						// 动态改变分类浏览的值
						tv_count.setText("最近分类");
						tv_count.setTextColor(Color.parseColor("#cdcdcd"));
						tv_count.setTextSize(16);
						tv_count.setPadding(20, 0, 0, 20);
					}
				}
			}
		});
		/**
		 * ListView的点击事件
		 */
		lv_find_sugg.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are laid out as 0 = blank header, 1..n = recent, n+1 = "分类浏览" header, then
				// all categories; with n = 2, position 3 is a header and position 5 maps to index
				// 1.
				if (position == 0 || position == recentlyList.size() + 1) {
					return;
				} else if (position <= recentlyList.size()) {
					title = recentlyList.get(position - 1);
					Intent intent = new Intent(context,
							CategoryItemActivity.class);
					// The ID comes from category_id_list at the same index as the recent title.
					intent.putExtra("category_id",
							category_id_list.get(position - 1));
					intent.putExtra("title", recentlyList.get(position - 1));

					AnimationUtil.setLayout(R.anim.tran_next_enter,
							R.anim.tran_next_exit);
					startActivityForResult(intent, 1);
				} else {
					title = allList.get(position - recentlyList.size() - 2);
					Intent intent = new Intent(context,
							CategoryItemActivity.class);
					// ID and name come from data rather than allList; the ID is turned into a
					// string by appending "".
					intent.putExtra("category_id", data.get(
							position - recentlyList.size() - 2).ID
							+ "");
					intent.putExtra("title",
							data.get(position - recentlyList.size() - 2).name);

					AnimationUtil.setLayout(R.anim.tran_next_enter,
							R.anim.tran_next_exit);
					startActivityForResult(intent, 1);

				}
			}
		});
	}

	// 接收其他页面返回的变化结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 from the category page rebuilds the recent rows and fetches again; code 2 from
		// the keyword page reloads the history before show() redraws it.
		if (requestCode == 1 && resultCode == 1) {
			upData();
		} else if (requestCode == 2 && resultCode == 1) {
			// 获取新的文件更新后的信息
			String liststr = sp.getString("findList", "");
			try {
				findList = GsonUtil.String2SceneList(liststr);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			show();
		}
	}

	private void initData() {

		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		// The ukey header is the MD5Utils digest of the stored device_mac, or of an empty string
		// when none is stored.
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		// 获取两个cookie值
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		// Without a login cookie only the home cookie is sent; otherwise both are sent joined as
		// "login;home".
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://app-video.example/app/v2.0.0/get/categorys", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						CategoryBean bean = GsonUtil.jsonToBean(result,
								CategoryBean.class);
						// Only status 1 is accepted; names are appended to allList, which upData
						// has just cleared.
						if (bean.status == 1) {
							data = bean.data;
							// 遍历出全部分类
							for (int i = 0; i < data.size(); i++) {
								allList.add(data.get(i).name);
							}
							// The adapter is created once and holds the shared lists, so later
							// refreshes only need notifyDataSetChanged.
							if (adapter == null) {

								adapter = new suggAdapter(recentlyList, allList);
								lv_find_sugg.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							listScoll();
						}
					}
				});

	}

	// Shared by both adapters: suggAdapter fills only tv_title and findAdapter only tv_find.
	static class ViewHolder {
		TextView tv_title;
		TextView tv_find;
	}

	// Its fields hide the activity's lists by name but point to the same objects, so changes made
	// by upData and initData show up here.
	class suggAdapter extends BaseAdapter {

		private List<String> recentlyList;
		private List<String> allList;

		public suggAdapter(List<String> recentlyList, List<String> allList) {
			this.recentlyList = recentlyList;
			this.allList = allList;
		}

		@Override
		public int getCount() {
			// The extra two rows are the headers; 3 recent and 10 categories give 15 rows.
			return recentlyList.size() + allList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Clicks read the lists directly by position, so getItem and getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			// Header rows are new TextViews built on each call; with no recent categories both are
			// GONE.
			if (position == 0) {
				// 第一个条目为空白表头，没有最近分类时隐藏
				TextView tv = new TextView(getApplicationContext());
				view = tv;
				if (recentlyList.size() == 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText("");
					tv.setTextColor(Color.parseColor("#cdcdcd"));
					tv.setTextSize(16);
					tv.setPadding(20, 0, 0, 20);
				}
			} else if (position == recentlyList.size() + 1) {
				// “分类浏览”表头，没有最近分类时隐藏
				TextView tv = new TextView(getApplicationContext());
				view = tv;
				if (recentlyList.size() == 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText("分类浏览");
					tv.setTextColor(Color.parseColor("#cdcdcd"));
					tv.setTextSize(16);
					tv.setPadding(20, 0, 0, 20);
				}
			} else {
				// A recycled header TextView fails the instanceof test, so a new row is inflated
				// in its place.
				if (convertView != null && convertView instanceof RelativeLayout) {
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(context, R.layout.find_list, null);
					viewHolder = new ViewHolder();
					viewHolder.tv_title = (TextView) view
							.findViewById(R.id.tv_title);
					view.setTag(viewHolder);
				}
				// Uses the same position-to-index mapping as the click handler in listScoll.
				if (position <= recentlyList.size()) {
					title = recentlyList.get(position - 1);
					System.out.println("title1111===" + title);
				} else {
					title = allList.get(position - recentlyList.size() - 2);
					System.out.println("title2222===" + title);
				}
				if (!TextUtils.isEmpty(title)) {
					viewHolder.tv_title.setText(title);
					viewHolder.tv_title.setTextSize(22);
					viewHolder.tv_title.setPadding(20, 0, 0, 0);
				}
			}
			return view;
		}
	}

	// Reads the activity's findList field on every call, so a list reassigned in show() or
	// onActivityResult is picked up.
	class findAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// A holder is created only when a row is inflated; recycled rows reuse the one in
				// their tag.
				convertView = inflater.inflate(R.layout.act_find_item, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_find = (TextView) convertView
						.findViewById(R.id.tv_find);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.tv_find.setText(findList.get(position));
			// A new listener is bound on each call and captures the row's position; it opens
			// FindItemActivity with request code 2 but leaves the history order as it is.
			holder.tv_find.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击的时候，隐藏键盘
					imm.hideSoftInputFromWindow(et_find.getWindowToken(), 0);
					Intent intent = new Intent(context, FindItemActivity.class);
					intent.putExtra("keyword", findList.get(position));
					startActivityForResult(intent, 2);
					AnimationUtil.setLayout(R.anim.tran_next_enter,
							R.anim.tran_next_exit);
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
