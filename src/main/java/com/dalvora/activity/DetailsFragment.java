/*
 * Shows one picture's detail page inside DetailsActivity: the image, its description and source
 * film, the praise state, the tags and the first comments. onCreateView uses the "status" and
 * "index" arguments to pick the source list and that list's static praise maps, so a praise
 * toggled here also changes what the list shows. The tag rows come from TagAdapter; a
 * DataSetObserver compares each tag's shown collect state with the last state sent to the server
 * and calls collect for every tag that differs. onActivityResult brings back tag and comment
 * changes made on the screens opened from here, and every server call takes its headers from
 * getParams.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.dodowaterfall.widget.ScaleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.adapter.TagAdapter;
import com.dalvora.adapter.UserAdapter;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.DetailsBean;
import com.dalvora.bean.PublishCommentBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片详情（DetailsActivity的一页）
 */
@SuppressLint({"ValidFragment","UseSparseArrays"})
public class DetailsFragment extends Fragment implements OnClickListener {

	// Request code for TagItemActivity; onActivityResult matches it to read the tag collect
	// result.
	private static final int REQUEST_TAG = 1;
	// Request code for PublishCommentActivity; a result with this code may trigger
	// requestCommentCount.
	private static final int REQUEST_COMMENT = 2;
	// Used for preferences, intents and casts to Activity, so it must be set through the
	// constructor before the fragment is shown.
	private Context context;
	private SharedPreferences sp;
	private Editor edit;
	private String cookieLogin;
	private String cookieHome;
	private String status;
	private int index;
	// Gson copy of the source list's entry, so changes to it (such as comment_count) never reach
	// the list.
	private DetailsBean.Data item;
	// The source adapter's static map from list position to praised flag; praise() writes into it,
	// so the list sees the toggle.
	private Map<Integer, Boolean> map_is_praise;
	// Shares the source adapter's praise counts by position, in step with map_is_praise.
	private Map<Integer, Integer> map_praise_count;
	// Collect state currently shown for each tag position; TagAdapter gets this same map and may
	// change it.
	private Map<Integer, Boolean> tag_is_collect = new HashMap<Integer, Boolean>();
	// Collect state last sent to the server for each tag position; the observer calls collect only
	// where this differs from tag_is_collect.
	private Map<Integer, Boolean> tag_saved = new HashMap<Integer, Boolean>();
	private TagAdapter tagAdapter;
	// Position of the tag whose page was opened last, read again in onActivityResult to apply that
	// page's result.
	private int tag_position;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ScaleImageView iv_imageview;
	private ImageView iv_dianzan;
	private TextView tv_count;
	private TextView tv_all_comment;
	private LinearLayout cl_tag;
	private LinearLayout ll_comment;

	public DetailsFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.details_activity, container, false);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		// "status" must be one of the four values checked below; it picks both the item and the
		// praise maps that showPraise and praise() read.
		status = getArguments().getString("status");
		index = getArguments().getInt("index");

		Object obj = null;
		if ("home".equals(status)) {
			obj = StaggeredAdapter.data.get(index);
			map_is_praise = StaggeredAdapter.map_is_praise;
			map_praise_count = StaggeredAdapter.map_praise_count;
		} else if ("tag".equals(status)) {
			obj = CategoryItemAdapter.data.get(index);
			map_is_praise = CategoryItemAdapter.map_is_praise;
			map_praise_count = CategoryItemAdapter.map_praise_count;
		} else if ("mylike".equals(status)) {
			obj = UserAdapter.likeData.get(index);
			map_is_praise = UserAdapter.map_is_praise;
			map_praise_count = UserAdapter.map_praise_count;
		} else if ("like".equals(status)) {
			obj = DetailsActivity.data.get(index);
			map_is_praise = DetailsActivity.map_is_praise;
			map_praise_count = DetailsActivity.map_praise_count;
		}
		// HomeBean.Data / MyLikeBean.Data / DetailsBean.Data 字段相同，统一转成DetailsBean.Data
		item = GsonUtil.jsonToBean(new Gson().toJson(obj), DetailsBean.Data.class);

		iv_imageview = (ScaleImageView) view.findViewById(R.id.iv_imageview);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		tv_all_comment = (TextView) view.findViewById(R.id.tv_all_comment);
		cl_tag = (LinearLayout) view.findViewById(R.id.cl_tag);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
		TextView tv_film_name = (TextView) view.findViewById(R.id.tv_film_name);

		iv_imageview.setOnClickListener(this);
		view.findViewById(R.id.ll_back_head).setOnClickListener(this);
		view.findViewById(R.id.ll_like).setOnClickListener(this);
		view.findViewById(R.id.btn_txt_baidu).setOnClickListener(this);
		view.findViewById(R.id.btn_txt_douban).setOnClickListener(this);
		view.findViewById(R.id.tv_like).setOnClickListener(this);
		ll_comment.setOnClickListener(this);

		// The shared ImageLoader must be set up before displayImage is called.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Passes the item's size to the view before the bitmap arrives.
		iv_imageview.setImageWidth(item.width);
		iv_imageview.setImageHeight(item.height);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_one)
				.showImageOnFail(R.drawable.bg_one).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(item.src, iv_imageview, options);
		tv_des.setText(item.describe);
		tv_film_name.setText(item.from_film);
		showPraise();

		// 标签
		List<String> tagNameList = new ArrayList<String>();
		List<String> tagCountList = new ArrayList<String>();
		// Both maps start with the same values, so the observer sends nothing until a tag is
		// toggled.
		for (int i = 0; i < item.tags.size(); i++) {
			tagNameList.add(item.tags.get(i).name);
			tagCountList.add(item.tags.get(i).img_count + "");
			tag_is_collect.put(i, item.tags.get(i).is_collect);
			tag_saved.put(i, item.tags.get(i).is_collect);
		}
		tagAdapter = new TagAdapter(context, tagNameList, tagCountList, tag_is_collect);
		// TagAdapter改了盯的状态后调用notifyDataSetChanged：保存改动并重画标签
		tagAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Example: tag 2 goes from false to true, so tag_is_collect(2)=true and
				// tag_saved(2)=false, and collect(2) runs. Because collect updates tag_saved
				// first, a later notify does not send it again.
				for (int i = 0; i < tagAdapter.getCount(); i++) {
					if (!tag_is_collect.get(i).equals(tag_saved.get(i))) {
						collect(i);
					}
				}
				// Rebuilds every row so the new collect state is drawn.
				showTags();
			}
		});
		showTags();

		// 前几条评论
		tv_all_comment.setText("全部评论 " + item.comment_count);
		DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userimg)
				.showImageForEmptyUri(R.drawable.userimg)
				.showImageOnFail(R.drawable.userimg).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Each comment row is inflated with ll_comment as parent so it gets that layout's params,
		// but it is not attached until addView.
		for (DetailsBean.Comment comment : item.comments) {
			View row = inflater.inflate(R.layout.listview_comment, ll_comment, false);
			((TextView) row.findViewById(R.id.tv_nickname)).setText(comment.nickname);
			((TextView) row.findViewById(R.id.tv_comment)).setText(comment.comment);
			((TextView) row.findViewById(R.id.tv_time)).setText(comment.date_create);
			imageLoader.displayImage(comment.avatar,
					(ImageView) row.findViewById(R.id.iv_avatar), avatarOptions);
			ll_comment.addView(row);
		}

		// Once the page is built, hides DetailsActivity's shared loading header and stops its
		// spinner.
		DetailsActivity.rl_view_head.setVisibility(View.GONE);
		DetailsActivity.iv_refreash.clearAnimation();
		DetailsActivity.iv_refreash.setVisibility(View.GONE);
		return view;
	}

	// Draws the praise icon and count for this item's position from the shared maps; praise()
	// calls it again after each toggle.
	private void showPraise() {
		if (map_is_praise.get(index)) {
			iv_dianzan.setImageResource(R.drawable.praise1);
		} else {
			iv_dianzan.setImageResource(R.drawable.praise0);
		}
		tv_count.setText(map_praise_count.get(index) + "");
	}

	// Clears the container first so calling it again replaces the rows instead of adding a second
	// copy; each row is made fresh with a null convertView.
	private void showTags() {
		cl_tag.removeAllViews();
		for (int i = 0; i < tagAdapter.getCount(); i++) {
			final int position = i;
			View row = tagAdapter.getView(i, null, cl_tag);
			OnClickListener open = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved so onActivityResult knows which tag the returned result belongs to.
					tag_position = position;
					Intent intent = new Intent(context, TagItemActivity.class);
					intent.putExtra("tag_id", item.tags.get(position).ID + "");
					intent.putExtra("title", item.tags.get(position).name);
					// Passes the current state so the tag page starts out matching this row.
					intent.putExtra("tag_is_collect", tag_is_collect.get(position));
					startActivityForResult(intent, REQUEST_TAG);
					((Activity) context).overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
				}
			};
			// The same listener is also set on the name text, so a tap on the name opens the tag
			// page too.
			row.setOnClickListener(open);
			((TagAdapter.ViewHolder) row.getTag()).getTv_tag_name().setOnClickListener(open);
			cl_tag.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back_head:
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
			break;
		case R.id.ll_like:
			praise();
			break;
		case R.id.iv_imageview:
			intent = new Intent(context, ImageDisplayPageActivity.class);
			intent.putExtra("url", item.big_src);
			intent.putExtra("width", item.width);
			intent.putExtra("height", item.height);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
			break;
		case R.id.ll_comment:
			intent = new Intent(context, PublishCommentActivity.class);
			intent.putExtra("ID", item.ID + "");
			startActivityForResult(intent, REQUEST_COMMENT);
			((Activity) context).overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
			break;
		// Both buttons open the same web screen; "status" tells it which search link to use.
		case R.id.btn_txt_baidu:
		case R.id.btn_txt_douban:
			intent = new Intent(context, WebBaiduActivity.class);
			intent.putExtra("status", v.getId() == R.id.btn_txt_baidu ? "baidu" : "douban");
			intent.putExtra("from_film", item.from_film);
			intent.putExtra("search_baidu", item.search_baidu);
			intent.putExtra("search_douban", item.search_douban);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
			break;
		// Opens a new DetailsActivity in "like" mode for this item's ID and film; in that mode its
		// pages read DetailsActivity.data, which is the "like" branch in onCreateView.
		case R.id.tv_like:
			intent = new Intent(context, DetailsActivity.class);
			intent.putExtra("status", "like");
			intent.putExtra("ID", item.ID + "");
			intent.putExtra("from_film_id", item.from_film_id);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAG) {
			// TagItemActivity把盯的状态存在"isCollect_tag"
			boolean isCollect_tag = sp.getBoolean("isCollect_tag", tag_is_collect.get(tag_position));
			// On a change, updating tag_is_collect and notifying makes the observer see a
			// difference from tag_saved, call collect for that tag and redraw.
			if (isCollect_tag != tag_is_collect.get(tag_position)) {
				tag_is_collect.put(tag_position, isCollect_tag);
				tagAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_COMMENT) {
			// PublishCommentActivity发表成功后把"publish_refresh"设为"true"
			if ("true".equals(sp.getString("publish_refresh", ""))) {
				// The flag is cleared before the request, so one publish causes only one count
				// refresh.
				edit.putString("publish_refresh", "").commit();
				requestCommentCount();
			}
		}
	}

	// Builds the headers that every request here sends: the device type, ukey (device_mac hashed
	// by MD5Utils.disgest), and a Cookie that is the guest cookie alone or "login;home" when a
	// login cookie is stored.
	private RequestParams getParams() {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		return params;
	}

	/**
	 * 点赞 / 取消点赞（未登录时记在游客cookie下）
	 */
	private void praise() {
		// The same call both praises and un-praises; the server toggles the state and this
		// fragment only mirrors it.
		RequestParams params = getParams();
		params.addBodyParameter("obj_id", item.ID + "");
		HttpUtils http = new HttpUtils();
		String url = "http://app-video.example/app/v2.0.0/obj/praise";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Flips the state only when the server reports success. Example: praised with
					// count 5 becomes not praised with 4, and not praised with 5 becomes praised
					// with 6. A failed request leaves the page unchanged.
					if (jsonObject.getInt("status") == 1) {
						boolean is_praise = map_is_praise.get(index);
						int count = map_praise_count.get(index);
						map_is_praise.put(index, !is_praise);
						map_praise_count.put(index, is_praise ? count - 1 : count + 1);
						showPraise();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 盯 / 取消盯标签（服务器端切换）
	 */
	private void collect(final int position) {
		// Takes the state to send from tag_is_collect and records it in tag_saved before the
		// request, so a notify while the request is running does not send it twice.
		final boolean collect = tag_is_collect.get(position);
		tag_saved.put(position, collect);
		RequestParams params = getParams();
		params.addBodyParameter("tag_id", item.tags.get(position).ID + "");
		HttpUtils http = new HttpUtils();
		String url = "http://app-video.example/app/v2.0.0/tag/collect";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 未保存（如未登录）：恢复原状态
				tag_saved.put(position, !collect);
				tag_is_collect.put(position, !collect);
				tagAdapter.notifyDataSetChanged();
			}
		});
	}

	// Fetches the first page of comments only to read the new comment_count and update the "全部评论"
	// label.
	private void requestCommentCount() {
		RequestParams params = getParams();
		HttpUtils http = new HttpUtils();
		// Math.random() as the "nihaoxiaozhu" value makes every request URL different.
		String url = "http://app-video.example/app/v2.0.0/get/comments?page=1&obj_id=" + item.ID
				+ "&nihaoxiaozhu=" + Math.random();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				PublishCommentBean bean = GsonUtil.jsonToBean(responseInfo.result, PublishCommentBean.class);
				if (bean.status == 1) {
					item.comment_count = bean.comment_count;
					tv_all_comment.setText("全部评论 " + item.comment_count);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
