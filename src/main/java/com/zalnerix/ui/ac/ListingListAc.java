/*
 * Lists the signed-in agent's own listings in one unpaged list and opens a listing's detail screen
 * when a row is tapped. RefreshRecyclerViewDelegate requests the agent listing endpoint with the
 * user's id. loadedData parses the reply's "data" array into HouseModel items, writes their count
 * into the bottom bar and shows the bar. ListAdapter formats each row's cover, type tag, price,
 * rooms, address, listing number and update age.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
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
import com.zalnerix.global.Config;
import com.zalnerix.model.HouseModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.house.HouseConstant;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingListAc extends BaseAc {

	private RefreshRecyclerViewDelegate<HouseModel> refreshListViewDelegate;

	@Override
	public void onBackPressed() {
		DataCollection.log(44, "Close");
		super.onBackPressed();
	}

	@Override
	protected void initViews(Bundle save) {
		setContentView(R.layout.page_listing_list);
		setTopBar("我的Listing");

		MobclickAgent.onEvent(this, "ListingListContainer", "Listing列表页");
		DataCollection.log(44, "Open");

		(refreshListViewDelegate = new RefreshRecyclerViewDelegate<HouseModel>(ListingListAc.this, new ListAdapter(ListingListAc.this)) {
			@Override
			protected void init() {
				super.init();
				// Load-more is turned off because each request returns the whole list, and
				// loadAction ignores the page argument.
				disableLoadMore();
				// The rlEmpty view is handed to the delegate as its empty view.
				setEmptyView(ListingListAc.this.findViewById(R.id.rlEmpty));

				adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						DataCollection.log(45, "Click");

						HouseModel node = adapter.getItem(position);
						// Passes the listing id and slug, the two values HouseDetailAc reads from
						// its intent.
						UIUtils.openHouseDetail(ListingListAc.this, node.listingId, node.slug);
					}
				});
			}

			@Override
			protected Map<String, Object> loadAction(Action action, int page, boolean first) {
				action.url = Config.URL_HOME51API + "/agent/listing";
				// The agent id is filled from getTrebUserId, not from the realtor id used on the
				// detail screen.
				action.params.put("agentId", AppSetting.userInfo.getTrebUserId());
				action.params.put("type", "agent");

				// The params go into action.params, so no separate map is returned.
				return null;
			}

			@Override
			protected List<HouseModel> loadedData(JSONObject json, int action, Map<String, Object> params) throws JSONException {
				JSONArray array = Strings.getArray(json, "data");
				List<HouseModel> list = new LinkedList<>();

				for (int i = 0; i < array.length(); i++) {
					HouseModel node = new HouseModel();
					node.parseJson(Strings.getJson(array, i));

					list.add(node);
				}

				((TextView) ListingListAc.this.findViewById(R.id.tvCount)).setText(list.size() + "");
				ListingListAc.this.findViewById(R.id.bottom).setVisibility(View.VISIBLE);

				return list;
			}
		}).startLoad();
	}

	//view===========================================================================================
	private class ListAdapter extends BaseRecyclerAdapter<HouseModel, ListAdapter.VH> {

		public ListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public ListAdapter.VH onCreateViewHolder(int type, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_house, parent, false);
			return new VH(view);
		}

		@Override
		public void onBindViewHolder(int p, ListAdapter.VH vh) {
			final HouseModel node = getItem(p);

			UIUtils.image(vh.ivThumb, node.coverPage, R.drawable.assets_img_item_no_pic);

			//type
			String type = HouseConstant.getType(node.type);
			// The type tag is hidden when HouseConstant.getType has no label for the listing's
			// type code, which keeps recycled rows from showing a stale tag.
			if (type == null) {
				vh.tvType.setVisibility(View.GONE);
			} else {
				vh.tvType.setText(type);
				vh.tvType.setVisibility(View.VISIBLE);
			}

			//price
			vh.tvPrice.setText("$" + Strings.textMoney("###,###,###,###", new BigDecimal(node.price)));

			//bed, bath
			vh.tvBed.setText(" " + node.bedrooms + (node.dens == 0 ? "" : "+" + node.dens) + " ");
			vh.tvBath.setText(" " + node.bathrooms);

			//addr
			vh.tvAddr.setText(HouseConstant.getAddress(node));
			vh.tvMLS.setText("MLS#: " + node.listingId);
			// Shows the time elapsed from the listing's last update to now, not the raw timestamp.
			vh.tvTime.setText(Strings.textTimeIntervalNow(node.lastUpdate));
		}

		private class VH extends ViewHolder {

			private TextView tvPrice, tvBed, tvBath, tvAddr, tvMLS, tvTime, tvType;
			private ImageView ivThumb;

			public VH(View item) {
				super(item);

				// Row views are looked up once per holder and reused on every bind.
				ivThumb = (ImageView) item.findViewById(R.id.ivThumb);
				tvType = (TextView) item.findViewById(R.id.tvType);
				tvPrice = (TextView) item.findViewById(R.id.tvPrice);
				tvBed = (TextView) item.findViewById(R.id.tvBed);
				tvBath = (TextView) item.findViewById(R.id.tvBath);
				tvAddr = (TextView) item.findViewById(R.id.tvAddr);
				tvMLS = (TextView) item.findViewById(R.id.tvMLS);
				tvTime = (TextView) item.findViewById(R.id.tvTime);
			}
		}
	}
}
