/*
 * Shows one image full screen in a DragImageView, loaded with xUtils BitmapUtils from the "url"
 * intent extra. Once the first layout pass reveals the status bar height, the view is given the
 * usable screen size. A tap or the back key closes the screen with a fade transition, and
 * onPause/onResume report to MobclickAgent analytics.
 */
package com.dalvora.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.DragImageView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public class ImageDisplayPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_display_page);
		context = this;
		url = getIntent().getStringExtra("url");
		mWidth = getIntent().getIntExtra("width", 800);
		mHeight = getIntent().getIntExtra("height", 800);
		
		iv_big = (DragImageView) findViewById(R.id.iv_big);
		
		// These overwrite the width and height taken from the intent, so both fields end up as the
		// full display size in pixels, status bar included.
		WindowManager wm = this.getWindowManager();
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();
		
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(iv_big, url);
		iv_big.setmActivity(this);
		viewTreeObserver = iv_big.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// statusBarHeight starts at 0 and is set only here, so the size is
						// normally pushed to the view once. For example, a display 1920 pixels
						// high with frame.top of 60 gives a screen height of 1860. If frame.top
						// comes back 0, the guard stays open and the size is sent again on every
						// layout pass.
						if (statusBarHeight == 0) {
							// 获取状态栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							statusBarHeight = frame.top;
							iv_big.setScreen_H(mHeight - statusBarHeight);
							iv_big.setScreen_W(mWidth);
						}

					}
				});
		iv_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "xiangying", Toast.LENGTH_SHORT).show();
				// overridePendingTransition must follow finish to apply to this exit.
				finish();
				overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
				
			}
		});
		iv_big.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, "响应了", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so lifting the finger can
				// still fire the click listener and close the screen.
				return false;
			}
		});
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
	private String url;
	private DragImageView iv_big;
	private int statusBarHeight;
	private ViewTreeObserver viewTreeObserver;
	private int mWidth;
	private int mHeight;
	private Context context;

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键要处理的业务代码
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
