/*
 * Lists tag names with their counts beside an icon that shows, and toggles, whether each tag is
 * collected. The collected state lives in a position-keyed map owned by the caller. Taps edit that
 * map in place, so the caller sees every toggle. notifyDataSetChanged then rebinds the rows,
 * switching the icon between watch1 and watch0. Names and counts come from two parallel lists, and
 * the name list sets the row count.
 */
package com.dalvora.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.CustomAdapter;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class TagAdapter  extends CustomAdapter
{
	private LayoutInflater inflater;
	private List<String> tagNameList;
	private List<String> tagCountList;
	private Context context;
	private Map<Integer, Boolean> tag_is_collect;
	public TagAdapter(Context context, List<String> tagNameList,
			List<String> tagCountList, Map<Integer, Boolean> tag_is_collect) {
		this.context=context;
		this.tagNameList=tagNameList;
		this.tagCountList=tagCountList;
		this.tag_is_collect=tag_is_collect;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tagNameList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a tag, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_list, null);
			vh.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			vh.tv_tag_name = (TextView) convertView
					.findViewById(R.id.tv_tag_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
	// The Boolean is unboxed, so the map needs an entry for every position from 0 up to getCount()
	// minus one.
	if(tag_is_collect.get(position)){
		vh.iv_tag.setImageResource(R.drawable.watch1);
		}else{
			vh.iv_tag.setImageResource(R.drawable.watch0);
		}

	
		// Counts are indexed in parallel with names, so tagCountList must be at least as long as
		// tagNameList. For example, "cats" with "12" shows as "cats 12".
		vh.tv_tag_name.setText(tagNameList.get(position)+" "+tagCountList.get(position));
		
		vh.iv_tag.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				// toggle the collected state of this tag
				if(tag_is_collect.get(position)){
					// Writes into the caller's map. The redraw that follows picks up the new icon
					// for this row.
					tag_is_collect.put(position, false);
					TagAdapter.this.notifyDataSetChanged();
				}else{
					tag_is_collect.put(position, true);
					TagAdapter.this.notifyDataSetChanged();
				}
				
				
				// This toast appears on every icon tap, whichever way the state flipped.
				Toast.makeText(context, "图片", Toast.LENGTH_SHORT).show();

			}
		});
	
		vh.tv_tag_name.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tapping the name only shows a toast. It changes no state.
				Toast.makeText(context, "wen", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		
		return convertView;

	}
	/**
	 * A non-static inner class, so each holder keeps a reference to its TagAdapter. getView sets
	 * the public fields directly instead of using the accessors.
	 */
	public class ViewHolder{
		public TextView tv_tag_name;
		public ImageView iv_tag;
		public TextView getTv_tag_name()
		{
			return tv_tag_name;
		}
		public void setTv_tag_name(TextView tv_tag_name)
		{
			this.tv_tag_name = tv_tag_name;
		}
		public ImageView getIv_tag()
		{
			return iv_tag;
		}
		public void setIv_tag(ImageView iv_tag)
		{
			this.iv_tag = iv_tag;
		}
		
		
		
	}

}
