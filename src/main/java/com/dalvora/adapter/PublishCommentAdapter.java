/*
 * Adapts a list of comment records to rows showing avatar, nickname, comment text and creation
 * date. The list is held by reference, so a caller that changes it and notifies the adapter sees
 * the new rows. Row views are reused through a ViewHolder kept in each view's tag. Avatars are
 * loaded by the caller's ImageLoader with one set of display options.
 */
package com.dalvora.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvora.bean.PublishCommentBean;

import java.util.List;

/**
 * 评论列表：头像、昵称、评论、时间
 */
@SuppressLint("InflateParams")
public class PublishCommentAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private List<PublishCommentBean.Data> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PublishCommentAdapter(Context context,
			List<PublishCommentBean.Data> data, ImageLoader imageLoader)
	{
		this.context = context;
		this.data = data;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		// One placeholder covers loading, an empty URI and a failed load, so a recycled row shows
		// it instead of the previous row's avatar while its own avatar loads. Memory and disc
		// caching avoid fetching again when rows scroll back.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userimg)
				.showImageForEmptyUri(R.drawable.userimg)
				.showImageOnFail(R.drawable.userimg).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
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
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row is inflated and its child lookups are done once; a recycled row gets them back
		// from its tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_comment, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, recycled or not, so no text from a previous row
		// remains.
		PublishCommentBean.Data comment = data.get(position);
		holder.tv_nickname.setText(comment.nickname);
		holder.tv_comment.setText(comment.comment);
		holder.tv_time.setText(comment.date_create);
		imageLoader.displayImage(comment.avatar, holder.iv_avatar, options);
		return convertView;
	}

	static class ViewHolder
	{
		ImageView iv_avatar;
		TextView tv_nickname;
		TextView tv_comment;
		TextView tv_time;
	}
}
