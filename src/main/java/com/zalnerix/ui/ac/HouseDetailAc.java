/*
 * Shows a listing's web page with native recommend, share and flyer controls. initViews reads the
 * listing id and slug from the intent, builds the page address from the user's mapped domain, and
 * requests the listing's recommendation state; success and failure both end in setRecommendButton.
 * The fetch and the recommend POST write agentChoice, totalRecommendation, buildingType,
 * intTransactionType and canRecommend. setRecommendButton and getText read those same fields to
 * choose the message and whether the button responds. Calls from the page arrive in onJSCall,
 * which can open another listing or enable sharing.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.ui.house.HouseConstant;
import com.zalnerix.util.ui.pop.PopAlert;
import com.zalnerix.util.ui.pop.PopPrompt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//房源详情
public class HouseDetailAc extends BaseWebAc {

	public static final String INTENT_LISTING_ID = "intent_listing_id";
	public static final String INTENT_SLUG = "intent_slug";

	/**
	 * getText shows a distinct message for agentChoice 1 and for 3, and only 0 lets the button
	 * respond. totalRecommendation appears in the message and is raised locally after POST codes
	 * 200 and 405.
	 */
	private int agentChoice = 0 /*未推荐*/, totalRecommendation = 0;
	/**
	 * A buildingType of 3 blocks recommending; intTransactionType is compared with the sold and
	 * leased constants.
	 */
	private int buildingType = 1, intTransactionType;
	/**
	 * transactionType is kept as a string only so it can be sent back with the recommend POST.
	 */
	private String slug, mlsId, transactionType;
	/**
	 * Stays false unless the listing fetch returns code 200 and reports availability, so a failed
	 * fetch leaves the button disabled.
	 */
	private boolean canRecommend;

	/**
	 * A no-argument Handler binds to the thread that builds the activity, and onJSCall posts its
	 * view changes through it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onBackPressed() {
		DataCollection.log(8, "Close");

		// Sets result code 1 for callers that used startActivityForResult, as onJSCall does, then
		// finishes without calling the base back handling.
		setResult(1);
		finish();
	}

	@Override
	protected void initViews(Bundle save) {
		setContentView(R.layout.page_house_detail);

		//intent
		Intent intent = getIntent();
		mlsId = intent.getStringExtra(INTENT_LISTING_ID);
		slug = intent.getStringExtra(INTENT_SLUG);

		// For a slug "city/house-1" the page address is the mapped domain followed by
		// /city/house-1/?_r51_source=app.
		url = AppSetting.userInfo.getMappedDomain() + "/" + slug + "/?_r51_source=app";

		//==============
		MobclickAgent.onEvent(this, "DetailScreen", "房源详情页");
		DataCollection.log(8, "Open");

		AppClient.get(
				Config.URL_HOME51API + "/house/listingId/" + mlsId + "?role=agent&agentId=" + AppSetting.userInfo.getRealtorId(),
				null,
				new JsonCallback() {
                    @Override
                    public void onStart(Request.Builder builder) {
                        super.onStart(builder);
                        // The header is added in onStart, before the request is built, and asks
                        // for the v4 format of the reply.
                        builder.addHeader("Accept", "application/vnd.51Api.v4+json");
                    }

					@Override
					public void success(JSONObject json) throws JSONException {
						// Only code 200 updates the shared state; any other code keeps the
						// defaults, and with canRecommend false the button ends up disabled.
						if (Strings.getInt(json, "code") == 200) {
							JSONObject nodeData = Strings.getJson(json, "data");
							JSONObject nodeKeyFact = Strings.getJson(nodeData, "keyFact");

							transactionType = Strings.getString(nodeKeyFact, "transactionType");
							intTransactionType = Strings.getInt(nodeKeyFact, "transactionTypeInt");

							JSONObject nodeRecd = Strings.getJson(nodeData, "recommendations");
							agentChoice = Strings.getInt(nodeRecd, "agentChoice");
							totalRecommendation = Strings.getInt(nodeRecd, "totalRecommendation");

							buildingType = Strings.getInt(nodeKeyFact, "buildingType");

							JSONObject nodeAgent = Strings.getJson(nodeData, "agent");
							JSONObject nodeRecommendation = Strings.getJson(nodeAgent, "recommendation");
							canRecommend = Strings.getInt(nodeRecommendation, "available") == 1;
						}

						// Runs whether or not the code was 200, so the message and button always
						// reflect the current field values.
						setRecommendButton();
					}

					@Override
					public void onFailure(JSONObject json, int status, String message, Throwable exception) {
						// A failed fetch still settles the button, using the default state.
						setRecommendButton();
					}
				}
		);

        // 宣传单页
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollection.log(37, "Click ListingId => " + mlsId);

                Intent intent = new Intent();
                intent.setClass(HouseDetailAc.this, PosterTemplateListAc.class);

                Bundle bundle = new Bundle();
                bundle.putString(PosterTemplateListAc.INTENT_LISTING_ID, mlsId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

		// The base setup runs after this screen's layout and listeners are in place, and before
		// webViewDelegate loads the page.
		super.initViews(save);

		//load
		webViewDelegate.loadUrl(url);
	}

	//action=========================================================================================
	private void onRecommandClick() {
		// Reached only through the enabled button, but pro status is checked again, and non-pro
		// users get neither a request nor feedback.
		DataCollection.log(27, "Click");

		if (!AppSetting.userInfo.isPro()) {
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("listingId", mlsId);
		params.put("realtorId", AppSetting.userInfo.getRealtorId());
		params.put("transactionType", transactionType);

		AppClient.post(
				Config.URL_HOME51API + "/agent/recommendation",
				params,
				new JsonCallback() {
					// All handling is in onSuccess; success and onFailure are empty here, so a
					// failed POST shows no dialog and leaves the button as it was.
					@Override
					public void onSuccess(JSONObject json) {
						int status = Strings.getInt(json, "code");
						String message = Strings.getString(json, "message");
						JSONObject data = Strings.getJson(json, "data");

						// Each known code changes state so the following refresh disables the
						// button. Codes 200 and 405 set agentChoice 1, 402 sets 3, 408 clears
						// canRecommend and 409 sets buildingType 3. For example, 200 with
						// totalRecommendation 4 makes it 5 and the message shows 5. The default
						// branch changes no state, so the button stays enabled.
						switch (status) {
							case 200:
								StringBuilder builder = new StringBuilder();
								builder.append("您已推荐 ");
								// Both counts are read as strings from the reply's data object and
								// placed into the dialog text.
								builder.append(Strings.getString(data, "availableRecommendations")).append(" 套房源，还剩 ");
								builder.append(Strings.getString(data, "remainRecommendations")).append(" 套推荐机会");

								new PopAlert(HouseDetailAc.this, "推荐成功", builder.toString()).show();
								agentChoice = 1;
								totalRecommendation++;
								break;
								
							case 402: 
								new PopAlert(HouseDetailAc.this, "推荐失败", message).show();
								agentChoice = 3;
								break;

							case 405:
								new PopAlert(HouseDetailAc.this, "推荐失败", message).show();
								agentChoice = 1;
								totalRecommendation++;
								break;

							case 408:
								new PopAlert(HouseDetailAc.this, "推荐失败", message).show();
								canRecommend = false;
								break;

							case 409:
								new PopAlert(HouseDetailAc.this, "推荐失败", message).show();
								buildingType = 3;
								break;

							default:
								new PopPrompt(HouseDetailAc.this, "推荐失败 发生未知错误", "点击联系客服拨打电话: (555)010-0199 \n分机号: 319")
										.setOkButtonText("联系客服")
										.setOkClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The call goes through permissionHelper, which is
												// given the CALL_PHONE permission and a tel: target.
												permissionHelper.request("android.permission.CALL_PHONE", "tel:+1(555)010-0199");
											}
										})
										.show();
								break;
						}

						//show
						setRecommendButton();
					}

					@Override
					public void onFailure(JSONObject json, int status, String message, Throwable exception) {

					}

					@Override
					public void success(JSONObject json) {

					}
				}
		);
	}

	@Override
	protected int onJSCall(String method, JSONObject json) {
		// Opens another instance of this screen for the listing the page names, expecting a
		// result. The slug comes from the page's url field through handleSlug.
		if ("shareProperty".equals(method)) {
			String listingId = Strings.getString(json, "listing_id");
			String tempSlug = Strings.getString(json, "url");

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_LISTING_ID, listingId);
			bundle.putString(INTENT_SLUG, handleSlug(tempSlug));
			intent.putExtras(bundle);

			intent.setClass(this, HouseDetailAc.class);
			startActivityForResult(intent, 0);
		} else if ("shareInfo".equals(method)) {
			shareNode.title = Strings.getString(json, "title");
			shareNode.content = Strings.getString(json, "content");
			shareNode.url = Strings.getString(json, "url");
			shareNode.img = Strings.getString(json, "img");
			// mpPath is built from this screen's listing id and the user's realtor id, not from
			// values sent by the page.
			shareNode.mpPath = "/packages/mls/pages/detail/detail?from=share&listingId="
					+ mlsId + "&fromRealtor=" + AppSetting.userInfo.getRealtorId();

			//show share button
			handler.post(new Runnable() {
				@Override
				public void run() {
					((TextView) findViewById(R.id.tvShare)).setTextColor(getResources().getColor(R.color.white));
					((ImageView) findViewById(R.id.ivShare)).setImageResource(R.drawable.assets_img_agent_detail_tab_icon_share);

					findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share();
						}
					});
				}
			});
		}

		// Both handled methods still pass through to the base class, which supplies the return
		// value.
		return super.onJSCall(method, json);
	}

	//keeps the path segments between the host and the last segment of a url
	private String handleSlug(String slug) {
		// For "/city/slug-1/extra", split gives "", "city", "slug-1" and "extra". The loop keeps
		// indices 1 to 2, giving "city/slug-1" once the trailing slash is removed. Split drops
		// trailing empty strings, so fewer than three pieces yields an empty string.
		String[] split = slug.split("/");
		StringBuilder builder = new StringBuilder();

		for (int i = 1; i < split.length - 1; i++) {
			builder.append(split[i]).append('/');
		}

		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	//private=======================================================================================
	private void setRecommendButton() {
		//message
		TextView tvMsg = (TextView) findViewById(R.id.tvRecommendMsg);
		// getText returns null only for non-pro users, and then the message line is hidden.
		String msg = getText();
		if (msg == null) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(msg);
		}

		//button
		boolean canClick = true;
		// canClick stays true only for a pro user on a listing that is not building type 3, has
		// agentChoice 0, has canRecommend set, and is neither sold nor leased.
		if (!AppSetting.userInfo.isPro()    //!pro
				|| buildingType == 3        //commercial
				|| agentChoice != 0         //已推荐||已被其他经纪置顶
				|| !canRecommend            //no recommend
				|| intTransactionType == HouseConstant.TYPE_TRANSACTION_SOLD || intTransactionType == HouseConstant.TYPE_TRANSACTION_LEASED) { //成交房源
			canClick = false;
		}

		enableRecommendButton(canClick);
	}

	private void enableRecommendButton(boolean canClick) {
		View layout = findViewById(R.id.rlRecommend);
		TextView tv = (TextView) findViewById(R.id.tvRecommend);
		ImageView iv = (ImageView) findViewById(R.id.ivRecommend);

		if (canClick) {
			tv.setTextColor(getResources().getColor(R.color.white));
			iv.setImageResource(R.drawable.icon_recommend);

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRecommandClick();
				}
			});

		} else {
			// Besides the grey-out styling, the listener is cleared so taps on the disabled button
			// do nothing.
			tv.setTextColor(getResources().getColor(R.color.red_ffb380));
			iv.setImageResource(R.drawable.icon_recommend_unavailable);

			layout.setOnClickListener(null);
		}
	}

	private String getText() {
		// The first matching rule wins, so a sold listing with agentChoice 1 shows the sold
		// message rather than the count.
		if (!AppSetting.userInfo.isPro()) {
			return null;
		}

		if (buildingType == 3) {
			return "暂时不支持Commercial的推荐";
		}

		//成交房源
		if (intTransactionType == HouseConstant.TYPE_TRANSACTION_SOLD || intTransactionType == HouseConstant.TYPE_TRANSACTION_LEASED) {
			return "已成交房源不可推荐";
		}

		//推荐
		if (agentChoice == 1) {
			return "您已推荐 已有 " + totalRecommendation + " 位经纪推荐";
		}
		// canRecommend is checked after agentChoice 1 but before agentChoice 3, so an agent who
		// has already recommended still sees the count.
		if (!canRecommend) {
			return "推荐机会用完";
		}
		if (agentChoice == 3) {
			return "已被其他经纪置顶";
		}

		// With agentChoice 0, canRecommend true and totalRecommendation 2, this returns the plain
		// count message with 2.
		return "已有 " + totalRecommendation + " 位经纪推荐";
	}

	//override
	@Override
	public boolean onShareData(int[] type, ShareModel node) {
		// A share type of 0 becomes 11 before the base handling, and other values pass through.
		// The array lets the caller see the change.
		if (type[0] == 0) {
			type[0] = 11;
		}

		return super.onShareData(type, node);
	}
}
