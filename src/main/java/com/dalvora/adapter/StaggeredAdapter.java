/*
 * Backs a staggered image grid whose list, praise maps and context all live in public static
 * fields. The constructor and upAdapter both replace those statics, and upAdapter then calls
 * notifyDataSetChanged so the grid rebinds. getCount, getItem and getView all read the current
 * static list. Rows are reused through a ViewHolder, and images load through the shared
 * ImageLoader. Tapping an image opens DetailsActivity with status "home", the tapped position and
 * the list size.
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
import android.widget.LinearLayout;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvora.activity.DetailsActivity;
import com.dalvora.android.bitmapfun.util.AnimationUtil;
import com.dalvora.android.bitmapfun.util.ImageFetcher;
import com.dalvora.bean.HomeBean;

import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams","UseSparseArrays","ResourceAsColor"})
public class StaggeredAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	// Static, so every instance starts activities from the context given to the most recently
	// constructed adapter.
	public static Context context;
	public static List<HomeBean.Data> data;
	public static Map<Integer, Boolean> map_is_praise;
	public static Map<Integer, Integer> map_praise_count;
	public static boolean flag=false;
	public StaggeredAdapter(Context context, List<HomeBean.Data> data,
			ImageLoader imageLoader, Map<Integer, Boolean> map_is_praise,
			Map<Integer, Integer> map_praise_count)
	{
		this.context = context;
		this.data = data;
		this.map_is_praise = map_is_praise;
		this.map_praise_count = map_praise_count;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}
	
	// Because the fields it sets are static, the new list and maps become visible to every
	// StaggeredAdapter instance, not only to the one that is redrawn here.
	public void upAdapter(List<HomeBean.Data> data,ImageFetcher mImageFetcher,
			Map<Integer, Boolean> map_is_praise,
			Map<Integer, Integer> map_praise_count)
	{
		this.data = data;
		this.map_is_praise = map_is_praise;
		this.map_praise_count = map_praise_count;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{

		// Reads the static list, so the count changes as soon as any constructor or upAdapter call
		// replaces it.
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{

		return data.get(position);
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
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.infos_list, null);
			holder = new ViewHolder();
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			holder.ll_img = (LinearLayout) convertView
					.findViewById(R.id.ll_img);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Sizes are set on every bind, so a recycled view takes the current item's dimensions
		// before its image loads.
		holder.imageView.setImageHeight(data.get(position).height);
		holder.imageView.setImageWidth(data.get(position).width);
		System.out.println("data.get(position).height="+data.get(position).height);
		System.out.println("data.get(position).width="+data.get(position).width);
		holder.imageView.setAdjustViewBounds(true);

		// Same loading options as the other image adapters: bg_one as placeholder and failure
		// image, memory and disk caching, and RGB_565 bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_one)
				.showImageOnFail(R.drawable.bg_one).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(data.get(position).src, holder.imageView,
				options);
		
		// A fresh listener on each bind keeps a recycled view tied to the position it now shows.
		holder.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, DetailsActivity.class);
				
				// The size is read from the static list when the tap happens, so it reflects any
				// upAdapter call made after the row was bound.
				intent.putExtra("size", data.size());
				intent.putExtra("position", position);
				intent.putExtra("status", "home");
				// Hands the fade pair to AnimationUtil before the activity starts. No
				// overridePendingTransition call is made here, so the context does not have to be
				// an Activity.
				AnimationUtil.setLayout(R.anim.fading_in,R.anim.fading_out);
				
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	
	
	static class ViewHolder
	{
		LinearLayout ll_img;
		ScaleImageView imageView;
	}


}
