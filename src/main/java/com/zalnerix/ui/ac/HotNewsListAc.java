/*
 * Shows a pull-to-refresh list of posts from one fixed feed address. Tapping a row opens the post
 * in HotNewsDetailAc, and two buttons open other list screens. RefreshRecyclerViewDelegate drives
 * loading: loadAction sets the request address, loadedData turns the reply's "data" array into
 * HotNewsModel items, and ListAdapter binds them to rows. Sharing goes through shareNode. A row's
 * share button fills it and then calls showShare, and the ActionShare callback copies it into the
 * outgoing node. The fields must therefore be set before the panel is shown.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.base.listview.RefreshRecyclerViewDelegate;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.HotNewsModel;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.ui.ActionShare;
import com.zalnerix.util.ui.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotNewsListAc extends BaseAc {

	private ActionShare actionShare;
	/**
	 * Holds the post from the most recently tapped share button and is overwritten on every tap,
	 * so only that post is handed to the share panel.
	 */
	private ShareModel shareNode = new ShareModel();
	/**
	 * Kept as a field so the top-bar click listener can reach the delegate's list view.
	 */
	private RefreshRecyclerViewDelegate<HotNewsModel> refreshListViewDelegate;

	@Override
	public void onBackPressed() {
		DataCollection.log(11, "Close");
		super.onBackPressed();
	}

	@Override
	protected void initViews(Bundle save) {
		setContentView(R.layout.page_hot_news_list);
		setTopBar("爆文营销");
		setTopBarClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is assigned later in initViews, which completes on the main thread
				// before any tap can be dispatched, so it is set by the time this runs.
				refreshListViewDelegate.listView.scrollToPosition(0);
			}
		});

		DataCollection.log(11, "Open");
		MobclickAgent.onEvent(this, "HotNewsScreen", "爆文列表页");

		actionShare = new ActionShare(HotNewsListAc.this).setOnShareData(new ActionShare.OnShareData() {
			@Override
			public boolean onShareData(int[] type, ShareModel node) {
				// Fills the outgoing node from shareNode rather than from any row, and leaves the
				// type array unchanged.
				node.title = shareNode.title;
				node.content = shareNode.content;
				node.url = shareNode.url;
				node.img = shareNode.img;

				return true;
			}
		});

		(refreshListViewDelegate = new RefreshRecyclerViewDelegate<HotNewsModel>(HotNewsListAc.this, new ListAdapter(HotNewsListAc.this)) {
			@Override
			protected void init() {
				super.init();
				setType(1);

				adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						// Only the id and the three share fields travel to the detail screen; the
						// rest of the model stays in this list.
						HotNewsModel node = adapter.getItem(position);
						Intent intent = new Intent(HotNewsListAc.this, HotNewsDetailAc.class);
						Bundle bundle = new Bundle();
						bundle.putInt(HotNewsDetailAc.INTENT_ID, node.id);
						bundle.putString(HotNewsDetailAc.INTENT_SHARE_TITLE, node.title);
						bundle.putString(HotNewsDetailAc.INTENT_SHARE_CONTENT, node.description);
						bundle.putString(HotNewsDetailAc.INTENT_SHARE_IMAGE, node.image);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			@Override
			protected Map<String, Object> loadAction(Action action, int page, boolean first) {
				// The URL is the same for every page; the delegate adds page and per_page to it.
				action.url = "http://wiki.newsportal.example/wp-json/wp/v2/posts?categories=71";

				// No params map is returned; the request depends only on the address set on the
				// action.
				return null;
			}

			@Override
			protected List<HotNewsModel> loadedData(JSONObject json, int action, Map<String, Object> params) throws JSONException {
				// Each array element becomes a new model in server order, so an empty "data" array
				// yields an empty list.
				JSONArray array = Strings.getArray(json, "data");
				List<HotNewsModel> list = new LinkedList<>();

				for (int i = 0; i < array.length(); i++) {
					HotNewsModel node = new HotNewsModel();
					node.parseJson(Strings.getJson(array, i));

					list.add(node);
				}

				return list;
			}
		}).startLoad();
	}

    public void clickMoreBlog(View v) {
		DataCollection.log(13, "Click");
		startActivity(new Intent(this, BlogListAc.class));
	}

	public void clickMoreNews(View v) {
		DataCollection.log(12, "Click");
		startActivity(new Intent(this, NewsListAc.class));
	}

	//view===========================================================================================
	private class ListAdapter extends BaseRecyclerAdapter<HotNewsModel, ListAdapter.VH> {

		public ListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public ListAdapter.VH onCreateViewHolder(int viewType, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_hot_news, parent, false);
			return new VH(view);
		}

		@Override
		public void onBindViewHolder(int p, ListAdapter.VH vh) {
			final HotNewsModel node = getItem(p);

			vh.tvContent.setText(node.title);
			vh.tvTime.setText(Strings.textTimestamp(node.timestamp));

			// The third argument is the placeholder drawable passed along with the post's image
			// address.
			UIUtils.image(vh.ivThumb, node.image, R.drawable.assets_img_newsitemnoimg);

			// The listener is set again on every bind and captures this row's final model, so a
			// recycled row view shares the post it currently shows.
			vh.ivShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a post with id 42 this gives the user's mapped domain followed by
					// /realty-popular/42/?from=app.
					shareNode.url = AppSetting.userInfo.getMappedDomain() + "/realty-popular/" + node.id + "/?from=app";
					shareNode.title = node.title;
					shareNode.content = node.description;
					shareNode.img = node.image;
					actionShare.showShare();
				}
			});
		}

		private class VH extends ViewHolder {

			private TextView tvContent, tvTime;
			private ImageView ivThumb;
			private View ivShare;

			public VH(View item) {
				super(item);

				tvContent = (TextView) item.findViewById(R.id.tvContent);
				tvTime = (TextView) item.findViewById(R.id.tvTime);
				ivThumb = (ImageView) item.findViewById(R.id.ivThumb);
				ivShare = item.findViewById(R.id.ivShare);
			}
		}
	}
}
