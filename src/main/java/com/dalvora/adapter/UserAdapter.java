/*
 * Shows one of two user lists in the same list view, chosen by index. Index 0 shows the user's
 * tags as labelled cover images with an image count; any other value shows liked images at their
 * own sizes. upAdapter replaces index, both lists and the praise maps together, then redraws. The
 * liked list and praise maps are public static fields, so they hold the values of the last
 * constructed or updated adapter. getView picks a layout and holder for the current mode. A tag
 * tap opens UserTagItemActivity, and a liked-image tap opens DetailsActivity with status "mylike".
 */
package com.dalvora.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvora.activity.DetailsActivity;
import com.dalvora.activity.UserTagItemActivity;
import com.dalvora.android.bitmapfun.util.AnimationUtil;
import com.dalvora.bean.MyLikeBean;
import com.dalvora.bean.UserBean;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class UserAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private List<UserBean.Data> data;
	public static List<MyLikeBean.Data> likeData;
	public static Map<Integer, Boolean> map_is_praise;
	public static Map<Integer, Integer> map_praise_count;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * 0 selects the tag list and every other value selects the liked list. Whichever list is
	 * selected is read directly by getCount, getItem and getView.
	 */
	private int index;
	/**
	 * Two view types let the list view keep separate recycle pools for the tag layout and the
	 * liked-image layout.
	 */
	public static final int TYPE_TAG = 0;
	public static final int TYPE_LIKE = 1;

	public UserAdapter(Context context, int index, List<UserBean.Data> data,
			List<MyLikeBean.Data> likeData, ImageLoader imageLoader,
			Map<Integer, Boolean> map_is_praise,
			Map<Integer, Integer> map_praise_count)
	{
		this.context = context;
		this.data = data;
		this.map_is_praise = map_is_praise;
		this.map_praise_count = map_praise_count;
		this.index = index;
		this.likeData = likeData;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	/**
	 * Changing index here switches the whole list between modes. After notifyDataSetChanged, the
	 * list view asks getItemViewType again for each row.
	 */
	public void upAdapter(int index, List<UserBean.Data> data,
			List<MyLikeBean.Data> likeData, Map<Integer, Boolean> map_is_praise,
			Map<Integer, Integer> map_praise_count)
	{
		this.data = data;
		this.index = index;
		this.likeData = likeData;
		this.map_is_praise = map_is_praise;
		this.map_praise_count = map_praise_count;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Only the selected list is sized. For example, with index 1 and five liked items the
		// count is 5, whatever the tag list holds.
		return (index == 0) ? data.size() : likeData.size();

	}

	@Override
	public Object getItem(int position)
	{
		return (index == 0) ? data.get(position) : likeData.get(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return (index == 0) ? TYPE_TAG : TYPE_LIKE;
	}

	@Override
	public int getViewTypeCount()
	{
		// Has to exceed every value getItemViewType returns. Here that is 0 or 1, so 2 covers
		// both.
		return 2;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		LikeViewHolder lHolder = null;

		// index 0 shows the user's tags, anything else the liked images
		int type = (index == 0) ? TYPE_TAG : TYPE_LIKE;

		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_TAG:
				convertView = inflater.inflate(R.layout.user_list, null);
				holder = new ViewHolder();

				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.ll_img = (LinearLayout) convertView
						.findViewById(R.id.ll_img);
				holder.ll_count = (RelativeLayout) convertView
						.findViewById(R.id.ll_count);

				convertView.setTag(holder);
				break;
			case TYPE_LIKE:
				convertView = inflater.inflate(R.layout.details_list, null);
				lHolder = new LikeViewHolder();
				lHolder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				lHolder.ll_img = (LinearLayout) convertView
						.findViewById(R.id.ll_img);
				convertView.setTag(lHolder);
				break;
			default:
				break;
			}

		} else
		{
			// These casts match only because the list view hands back a view recycled for the same
			// view type, which getItemViewType derives from the same index.
			switch (type)
			{
			case TYPE_TAG:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_LIKE:
				lHolder = (LikeViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type)
		{
		case TYPE_TAG:
			holder.tv_name.setText(data.get(position).name);

			// Tag covers use a fixed 800 by 600 size instead of per-item dimensions. CENTER places
			// the image in the middle of the view without scaling it.
			holder.imageView.setImageHeight(600);
			holder.imageView.setImageWidth(800);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_one)
					.showImageOnFail(R.drawable.bg_one).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.displayImage(data.get(position).img_src,
					holder.imageView, options);
			// Concatenating an empty string turns img_count into text before it is shown.
			holder.tv_count.setText(data.get(position).img_count + "");
			System.out.println("data.get(position).image_count="
					+ data.get(position).img_count);
			// In tag mode the whole image container is the click target, while in like mode the
			// listener sits on the image itself.
			holder.ll_img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					
					Intent intent = new Intent(context, UserTagItemActivity.class);
					
					// The tag id is sent as a string, so an ID of 42 becomes "42". The tag name
					// goes along as the activity title.
					intent.putExtra("tag_id",data.get(position).ID+"");
					intent.putExtra("title",data.get(position).name);
					AnimationUtil.setLayout(R.anim.tran_next_enter,R.anim.tran_next_exit);
					context.startActivity(intent);
			}});
			break;
		case TYPE_LIKE:
			// Liked images take each item's own height and width, unlike the fixed tag cover size
			// above.
			lHolder.imageView.setImageHeight(likeData.get(position).height);
			lHolder.imageView.setImageWidth(likeData.get(position).width);
			lHolder.imageView.setAdjustViewBounds(true);

			DisplayImageOptions options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_one)
					.showImageOnFail(R.drawable.bg_one).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.displayImage(likeData.get(position).src,
					lHolder.imageView, options2);
			
			lHolder.imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Only the position and the "mylike" status are sent here, with no size extra,
					// unlike the home and tag grids.
					Intent intent = new Intent(context, DetailsActivity.class);

					intent.putExtra("position", position);
					intent.putExtra("status", "mylike");
					
					AnimationUtil.setLayout(R.anim.fading_in,R.anim.fading_out);
					context.startActivity(intent);
			}});
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Holder for the details_list layout, which needs only the image and its container.
	 */
	static class LikeViewHolder
	{
		LinearLayout ll_img;
		ScaleImageView imageView;
	}

	/**
	 * Holder for the user_list layout. getView fills every field except fl_count.
	 */
	static class ViewHolder
	{
		LinearLayout ll_img;
		RelativeLayout ll_count;
		TextView tv_name;
		TextView tv_count;
		ScaleImageView imageView;
		FrameLayout fl_count;
	}

	
}
