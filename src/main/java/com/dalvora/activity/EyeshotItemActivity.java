/*
 * A topic page built on FindItemActivity that changes only the title, the list header and the page
 * address. The topic's name, picture, description and special_id come from intent extras. The base
 * class handles loading, paging and praise state.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.XItemListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 视界专题：专题的图片列表
 */
@SuppressLint("InflateParams")
public class EyeshotItemActivity extends FindItemActivity {

	@Override
	protected String title() {
		// Title from the "name" extra instead of the search keyword.
		return getIntent().getStringExtra("name");
	}

	@Override
	protected void addHeader(XItemListView list) {
		// 列表头：专题图片与描述
		View head = LayoutInflater.from(this).inflate(R.layout.listviewheader_video, null);
		ImageView iv_img = (ImageView) head.findViewById(R.id.img);
		TextView tv_des = (TextView) head.findViewById(R.id.tv_des);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shijie_bg)
				.showImageOnFail(R.drawable.shijie_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), iv_img, options);
		tv_des.setText(getIntent().getStringExtra("describe"));
		// Added as a non-selectable header; the base class calls this before the first setAdapter.
		list.addHeaderView(head, null, false);
	}

	@Override
	protected String pageUrl(int index) {
		// The base class appends a random "nihaoxiaozhu" parameter to this address.
		return "http://app-video.example/app/v2.0.0/special/image?page=" + index + "&special_id="
				+ getIntent().getStringExtra("special_id");
	}
}
