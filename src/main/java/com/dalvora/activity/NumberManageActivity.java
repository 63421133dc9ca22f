/*
 * Shows the signed-in account's nickname, avatar and which login platforms are bound, all read
 * from the "config" preferences that the login screens write. onCreate binds the views and fills
 * in the nickname and avatar once. onResume re-reads the "binds" string every time the screen
 * comes to the front, so a bind finished on another screen shows on return. Only the unbound-phone
 * marker is clickable; it opens PhoneRigsterActivity with type "number".
 */
package com.dalvora.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 账号管理: 昵称, 头像, 绑定信息 (binds: 1手机 2QQ 3微博 4微信)
 */
public class NumberManageActivity extends Activity implements View.OnClickListener {
	private Context context;
	private SharedPreferences sp;
	private LinearLayout ll_back;
	private ImageView iv_avatar;
	private TextView tv_nickname;
	/**
	 * Each platform has a pair of views: the plain one shown when bound and the _red one shown
	 * when not; showBind keeps exactly one of each pair visible.
	 */
	private TextView tv_phonebind;
	private TextView tv_phonebind_red;
	private TextView tv_qqbind;
	private TextView tv_qqbind_red;
	private TextView tv_sinabind;
	private TextView tv_sinabind_red;
	private TextView tv_weixinbind;
	private TextView tv_weixinbind_red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_number_manage);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		sp = getSharedPreferences("config", MODE_PRIVATE);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_phonebind = (TextView) findViewById(R.id.tv_phonebind);
		tv_phonebind_red = (TextView) findViewById(R.id.tv_phonebind_red);
		tv_qqbind = (TextView) findViewById(R.id.tv_qqbind);
		tv_qqbind_red = (TextView) findViewById(R.id.tv_qqbind_red);
		tv_sinabind = (TextView) findViewById(R.id.tv_sinabind);
		tv_sinabind_red = (TextView) findViewById(R.id.tv_sinabind_red);
		tv_weixinbind = (TextView) findViewById(R.id.tv_weixinbind);
		tv_weixinbind_red = (TextView) findViewById(R.id.tv_weixinbind_red);

		ll_back.setOnClickListener(this);
		tv_phonebind_red.setOnClickListener(this);

		// Nickname and avatar are read only here and not in onResume, so changes made elsewhere
		// appear only when the screen is created again.
		tv_nickname.setText(sp.getString("nickname", ""));
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(iv_avatar, sp.getString("avatar", ""));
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
		// 绑定手机号后返回时刷新
		String binds = sp.getString("binds", "");
		// binds holds one digit per bound platform, so a containment test per digit decides each
		// pair. For example, "24" shows QQ and WeChat as bound, and phone and Weibo with their red
		// markers. This works only while every platform code is a single digit.
		showBind(binds.contains("1"), tv_phonebind, tv_phonebind_red);
		showBind(binds.contains("2"), tv_qqbind, tv_qqbind_red);
		showBind(binds.contains("3"), tv_sinabind, tv_sinabind_red);
		showBind(binds.contains("4"), tv_weixinbind, tv_weixinbind_red);
	}

	/**
	 * Hides with GONE rather than INVISIBLE, so the hidden view of the pair takes no space.
	 */
	private void showBind(boolean bound, TextView tv_bind, TextView tv_bind_red) {
		if (bound) {
			tv_bind.setVisibility(View.VISIBLE);
			tv_bind_red.setVisibility(View.GONE);
		} else {
			tv_bind.setVisibility(View.GONE);
			tv_bind_red.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		case R.id.tv_phonebind_red:// 绑定手机号
			// The same register screen is opened with "signup" and "forgot" elsewhere; "number" is
			// the value this screen passes.
			Intent intent = new Intent(context, PhoneRigsterActivity.class);
			intent.putExtra("type", "number");
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same reverse transition as the ll_back control.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

}
