/*
 * Binds image items to a list view as rows that load through a shared ImageLoader, and opens
 * DetailsActivity with status "tag" when a row's image is tapped. The constructor stores the list
 * and the two praise maps twice: in instance fields and in public static fields. Every new adapter
 * overwrites the statics. When a row is tapped, getView's listener copies that adapter's own
 * instance values back into the statics before starting the activity. As a result, the statics
 * always hold the list of whichever adapter was tapped last.
 */
package com.dalvora.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dalvora.bean.HomeBean;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CategoryItemAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * The details page (status "tag") reads these static fields: each new adapter sets them, and a
	 * tap on a row sets them again to that row's adapter's list and maps.
	 */
	public static List<HomeBean.Data> data;
	public static Map<Integer, Boolean> map_is_praise;
	public static Map<Integer, Integer> map_praise_count;
	/**
	 * Instance copies of the constructor arguments. Later adapters never replace these, so each
	 * tap can restore its own adapter's list and maps into the statics.
	 */
	private List<HomeBean.Data> list;
	private Map<Integer, Boolean> is_praise;
	private Map<Integer, Integer> praise_count;
	public CategoryItemAdapter(Context context, List<HomeBean.Data> data,
			ImageLoader imageLoader, Map<Integer, Boolean> map_is_praise,
			Map<Integer, Integer> map_praise_count)
	{

		this.context = context;
		// Writing through this still sets the static field, which every instance shares.
		this.data = data;

		this.map_is_praise = map_is_praise;
		this.map_praise_count = map_praise_count;
		this.list = data;
		this.is_praise = map_is_praise;
		this.praise_count = map_praise_count;
		inflater = LayoutInflater.from(context);

		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount()
	{

		return list.size();
	}

	@Override
	public Object getItem(int position)
	{

		return list.get(position);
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
			holder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();

		}

		// The item's height and width are set on every bind, recycled rows included, so a reused
		// view never keeps the previous item's dimensions.
		holder.imageView.setImageHeight(list.get(position).height);
		holder.imageView.setImageWidth(list.get(position).width);
		holder.imageView.setAdjustViewBounds(true);

		// Options are rebuilt on each bind. bg_one shows while loading and on failure, results are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_one)
				.showImageOnFail(R.drawable.bg_one).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(list.get(position).src, holder.imageView,
				options);
		// A new listener replaces the old one on each bind, so a recycled row opens the position
		// it currently shows rather than the one it first showed.
		holder.imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, DetailsActivity.class);

				intent.putExtra("position", position);
				// Points the statics back at this adapter's data, since an adapter built later may
				// have overwritten them. Anything that reads them once the activity starts then
				// sees the list that was tapped.
				data = list;
				map_is_praise = is_praise;
				map_praise_count = praise_count;
				intent.putExtra("size", list.size());
				intent.putExtra("status", "tag");

				// The cast below requires the adapter to have been built with an Activity context.
				// overridePendingTransition applies the fade right after startActivity.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.fading_in, R.anim.fading_out);
		}});
		return convertView;
	}

	static class ViewHolder
	{
		LinearLayout ll_img;
		ScaleImageView imageView;
	}
}
