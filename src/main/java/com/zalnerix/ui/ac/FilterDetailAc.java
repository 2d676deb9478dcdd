/*
 * Runs the house-search filter screen. It reads a radar id, a radar title and a serialized
 * FilterData from the launching Intent, and binds each filter field to a radio group, switch,
 * popup, checkbox or text input, so that every user change is written straight into the shared
 * filter object. The show methods copy filter back into the views, and they also reset fields
 * whose rows are hidden for the chosen transaction or building type. resetFilter therefore has to
 * run after initFilterView has found the views. Saving posts the filter to the subscription
 * endpoint, either creating, overwriting or editing a saved radar depending on type. Searching
 * then either opens the house list or returns the filter string as this activity's result, and the
 * screen finishes.
 */
package com.zalnerix.ui.ac;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.component.FlowViewGroup;
import com.zalnerix.component.XRadioGroup;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.houselist.FilterData;
import com.zalnerix.model.houselist.RadarItem;
import com.zalnerix.model.houselist.SelectItem;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonV6Callback;
import com.zalnerix.util.ui.house.HouseConstant;
import com.zalnerix.util.ui.pop.PopAlert;
import com.zalnerix.util.ui.pop.PopInputText;
import com.zalnerix.util.ui.pop.PopOverrideRadar;
import com.zalnerix.util.ui.pop.PopSelectMulti;
import com.zalnerix.util.ui.pop.PopSelectSingle;
import com.zalnerix.util.ui.pop.PopSuccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选详情页
 */
public class FilterDetailAc extends BaseAc {

	/**
	 * These are the possible values of type, chosen once in initViews from the intent extras. The
	 * value decides the save button text, whether btnGoFilter is shown, which save flow runs, and
	 * where search sends the filter.
	 */
	public static final int TYPE_FROM_LIST = 0;// 首页普通筛选
	public static final int TYPE_EDIT_FROM_LIST = 1;// 从列表选择筛选条件
	public static final int TYPE_EDIT_FROM_RADAR_LIST = 2;// 从雷达列表选择筛选条件

	/**
	 * FilterListAc is started with this code. onActivityResult forwards a result only when this
	 * code comes back together with RESULT_SEL_FILTER.
	 */
	public static final int REQUEST_CODE = 1;// 请求标识
	public static final int RESULT_SEL_FILTER = 1;// 选择了筛选条件

	/**
	 * These extra keys are read in initViews and written again by search and onActivityResult, so
	 * this screen and the screens around it share them.
	 */
	public static final String INTENT_RADAR_ID = "intent_radar_id";// 雷达
	public static final String INTENT_RADAR_TITLE = "intent_radar_title";// 雷达标题
	public static final String INTENT_FROM_RADAR = "intent_from_radar";// 雷达
	public static final String INTENT_FILTER = "intent_filter";// 筛选条件

	private LayoutInflater inflater;

	private int type;
	/**
	 * Holds -1 when the intent carried no radar id, and any negative value selects TYPE_FROM_LIST.
	 */
	private int radarId;// 雷达id
	private String radarTitle;// 雷达标题
	/**
	 * Every listener mutates this one object. resetFilter replaces the reference, so listeners
	 * read the field at event time instead of capturing an object.
	 */
	private FilterData filter;// 筛选条件

	// ui
	private XRadioGroup filterTransactionType;
	/**
	 * The radio button ids are listed in the same order as transactionItems, so a position in one
	 * list maps to the item at the same position in the other. Both lists must keep matching
	 * length and order.
	 */
	private List<Integer> transactionTypeRes = Arrays.asList(R.id.transationType0, R.id.transationType1,
			R.id.transationType2, R.id.transationType3, R.id.transationType4);
	private Switch switchOpenHouse;

	/**
	 * SelectItem.init turns the given ids into options, and the callback labels each one by
	 * putting the HouseConstant text for action.type into action.obj. Two sqft lists exist, and
	 * the sqft row picks between them using HouseConstant.isCondoType.
	 */
	private List<SelectItem> sqftFullItems = SelectItem.init(new int[] { 0, 1, 3, 4, 5, 6, 7, 8, 9 },
			new EventCallback<String>() {
				@Override
				public void onEvent(EventAction<String> action) {
					action.obj = HouseConstant.textSqft(action.type);
				}
			});
	private List<SelectItem> sqftCondoItems = SelectItem.init(new int[] { 0, 10, 12, 13, 14, 15, 16, 17, 18, 19 },
			new EventCallback<String>() {
				@Override
				public void onEvent(EventAction<String> action) {
					action.obj = HouseConstant.textSqft(action.type);
				}
			});
	/**
	 * Each id here becomes one tagged checkbox in initFilterView. onClickTab gives id 0 special
	 * handling.
	 */
	private List<SelectItem> buildingTypesItems = SelectItem.init(new int[] { 0, 1, 2, 3, 4, 7, 9, 12, 17, 18, 19, 25, 27 },
			new EventCallback<String>() {
				@Override
				public void onEvent(EventAction<String> action) {
					action.obj = HouseConstant.textBuildingTypes(action.type);
				}
			});
	private List<SelectItem> marketDayItems = SelectItem.init(new int[] { 0, 1, 3, 7, 14, 30 }, new EventCallback<String>() {
		@Override
		public void onEvent(EventAction<String> action) {
			action.obj = HouseConstant.textMarketDays(action.type);
		}
	});
	private List<SelectItem> soldDaysItems = SelectItem.init(new int[] { 1, 7, 30, 60, 90, 180, 365, 2018 },
			new EventCallback<String>() {
				@Override
				public void onEvent(EventAction<String> action) {
					action.obj = HouseConstant.textSoldDays(action.type);
				}
			});
	private List<SelectItem> bedsItems = SelectItem.init(new int[] { 0, 1, 2, 3, 4, 5 }, new EventCallback<String>() {
		@Override
		public void onEvent(EventAction<String> action) {
			action.obj = HouseConstant.textBeds(action.type);
		}
	});
	private List<SelectItem> bathsItems = SelectItem.init(new int[] { 0, 1, 2, 3, 4 }, new EventCallback<String>() {
		@Override
		public void onEvent(EventAction<String> action) {
			action.obj = HouseConstant.textBaths(action.type);
		}
	});
	private List<SelectItem> parkingsItems = SelectItem.init(new int[] { 0, 1, 2, 3, 4, 5 }, new EventCallback<String>() {
		@Override
		public void onEvent(EventAction<String> action) {
			action.obj = HouseConstant.textParkings(action.type);
		}
	});
	/**
	 * Kept index-aligned with transactionTypeRes, both in showTransactionType and in the radio
	 * group listener.
	 */
	private List<SelectItem> transactionItems = SelectItem.init(new int[] { 0, 1, 2, 3, 4 }, new EventCallback<String>() {
		@Override
		public void onEvent(EventAction<String> action) {
			action.obj = HouseConstant.textTransactionType(action.type);
		}
	});

	// 建造类型
	private FlowViewGroup llBuildingTypes;

	// 价格
	private EditText etMinPrice;
	private EditText etMaxPrice;

	// 管理费
	private EditText etMaxManageFee;

	/**
	 * Order matters here: the intent is parsed into filter before any listener can fire, and
	 * resetFilter needs the views that initFilterView finds and creates. After that, the four
	 * command buttons are wired according to type.
	 */
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.page_filter_detail);
		setTopBar("筛选");

		inflater = getLayoutInflater();

		// 取页面传入参数
		Intent paramIntent = getIntent();
		radarId = paramIntent.getIntExtra(INTENT_RADAR_ID, -1);
		radarTitle = Strings.get(paramIntent.getStringExtra(INTENT_RADAR_TITLE), "");
		// FilterData.parseString decides what a missing or empty filter extra turns into.
		filter = FilterData.parseString(paramIntent.getStringExtra(INTENT_FILTER));

		// Example: radarId 5 with INTENT_FROM_RADAR true gives TYPE_EDIT_FROM_RADAR_LIST, while
		// radarId 5 without that flag gives TYPE_EDIT_FROM_LIST.
		if (radarId < 0) {
			type = TYPE_FROM_LIST;
		} else if (paramIntent.getBooleanExtra(INTENT_FROM_RADAR, false)) {
			type = TYPE_EDIT_FROM_RADAR_LIST;
		} else {
			type = TYPE_EDIT_FROM_LIST;
		}

		// 初始化页面
		initFilterView();
		resetFilter(filter);

		// 命令按钮
		View btnGoFilter = findViewById(R.id.btnGoFilter);
		// Only the plain list mode can jump to FilterListAc, and its answer comes back through
		// onActivityResult.
		if (type == TYPE_FROM_LIST) {
			btnGoFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FilterDetailAc.this, FilterListAc.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});
		} else {
			btnGoFilter.setVisibility(View.GONE);
		}
		findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterData newFilter = new FilterData();
				// 重置条件时保留 type 和 text
				newFilter.type = filter.type;
				newFilter.text = filter.text;
				// resetFilter swaps in the fresh object and re-renders every row. Through
				// showPrice and showManageFee this also rewrites the price and fee inputs.
				resetFilter(newFilter);
			}
		});
		TextView btnSave = (TextView) findViewById(R.id.btnSave);
		if (type == TYPE_FROM_LIST) {
			btnSave.setText("保存并搜索");
		} else {
			btnSave.setText("保存筛选条件");
		}
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInput already shows its own alert for a bad price range, so the click just
				// stops here.
				if (!checkInput()) {
					return;
				}

				// 列表首页保存筛选条件
				if (type == TYPE_FROM_LIST) {
					// The plain list mode first fetches the agent's existing subscriptions, which
					// decides between creating a new one and overwriting an old one.
					String url = Config.URL_HOME51API + "/agent/subscription?agentId=" + AppSetting.userInfo.getRealtorId();
					AppClient.get(url, null, new JsonV6Callback() {
						@Override
						public void success(org.json.JSONObject resultObject) throws JSONException {
							JSONArray radars = Strings.getArray(resultObject, "data");

							// Each element of the data array is parsed into a RadarItem. The
							// resulting list is what PopOverrideRadar offers for overwriting.
							final List<RadarItem> radarItems = new LinkedList<>();
							for (int i = 0; i < radars.length(); i++) {
								RadarItem radarItem = new RadarItem();
								radarItem.parseJson(Strings.getJson(radars, i));
								radarItems.add(radarItem);
							}
							// When there are no saved subscriptions, the user is only asked for a
							// name. A new subscription is then posted with isPushed 1, and search
							// runs on success.
							if (radarItems.size() == 0) {
								new PopInputText(FilterDetailAc.this, "设置筛选条件名称", "", "请输入筛选条件名称")
										.setOkClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The OK listener receives the input view, cast here
												// to EditText, so its text is the name the user
												// typed.
												String radarTitle = ((EditText) v).getText().toString();
												Map<String, Object> params = new HashMap<>();
												params.put("agentId", AppSetting.userInfo.getRealtorId());
												params.put("title", radarTitle);
												// The query is the serialized filter at the moment
												// OK is pressed.
												params.put("query", filter.toString());
												params.put("isPushed", 1);
												String url = Config.URL_HOME51API + "/agent/subscription";
												AppClient.post(url, params, new JsonV6Callback() {
													@Override
													public void success(org.json.JSONObject resultObject) throws JSONException {
														search();
													}
												});
											}
										}).show();
							} else {
								JSONObject config = Strings.getJson(resultObject, "config");
								// A missing config leaves totalLimit at 0, which makes the flag
								// false. For example, 3 saved items with totalLimit 5 pass true,
								// and 3 items with totalLimit 3 pass false.
								int totalLimit = config != null ? Strings.getInt(config, "totalLimit") : 0;
								new PopOverrideRadar(FilterDetailAc.this, radarItems, radarItems.size() < totalLimit)
										.setCallback(new EventCallback<RadarItem>() {
											@Override
											public void onEvent(EventAction<RadarItem> action) {
												final RadarItem radarItem = action.obj;

												// A null choice from PopOverrideRadar creates a new
												// subscription, just like the empty-list branch. A
												// non-null choice overwrites that item.
												if (radarItem == null) {
													new PopInputText(FilterDetailAc.this, "设置筛选条件名称", "", "请输入筛选条件名称")
															.setOkClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	String radarTitle = ((EditText) v).getText().toString();
																	Map<String, Object> params = new HashMap<>();
																	params.put("agentId", AppSetting.userInfo.getRealtorId());
																	params.put("title", radarTitle);
																	params.put("query", filter.toString());
																	params.put("isPushed", 1);
																	String url = Config.URL_HOME51API + "/agent/subscription";
																	AppClient.post(url, params, new JsonV6Callback() {
																		@Override
																		public void success(org.json.JSONObject resultObject) throws JSONException {
																			search();
																		}
																	});
																}
															}).show();
												} else {
													// The overwrite prefills the old title and posts to
													// the item's own id path, without isPushed. search
													// runs only after the success popup is dismissed.
													new PopInputText(FilterDetailAc.this, "覆盖此筛选条件", radarItem.title, "请输入筛选条件名称")
															.setOkClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	String radarTitle = ((EditText) v).getText().toString();
																	Map<String, Object> params = new HashMap<>();
																	params.put("agentId", AppSetting.userInfo.getRealtorId());
																	params.put("title", radarTitle);
																	params.put("query", filter.toString());
																	String url = Config.URL_HOME51API + "/agent/subscription/" + radarItem.id;
																	AppClient.post(url, params, new JsonV6Callback() {
																		@Override
																		public void success(org.json.JSONObject resultObject) throws JSONException {
																			new PopSuccess(FilterDetailAc.this, "保存成功")
																					.setOnDismissListener(new DialogInterface.OnDismissListener() {
																						@Override
																						public void onDismiss(DialogInterface dialog) {
																							search();
																						}
																					}).show();
																		}
																	});
																}
															}).show();
												}
											}
										}).show();
							}
						};
					});
				} else {
					// 弹窗：保存条件
					new PopInputText(FilterDetailAc.this, "设置筛选条件名称", radarTitle, "请输入筛选条件名称")
							.setOkClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// In both edit modes, the name field is prefilled with the
									// radar title from the intent, and the post updates this
									// page's radarId.
									String radarTitle = ((EditText) v).getText().toString();
									Map<String, Object> params = new HashMap<>();
									params.put("agentId", AppSetting.userInfo.getRealtorId());
									params.put("title", radarTitle);
									params.put("query", filter.toString());
									// Edits the subscription this page was opened for. Only
									// TYPE_EDIT_FROM_LIST reports RESULT_BACK_RADAR to its caller.
									// The radar-list path finishes without setting a result.
									String url = Config.URL_HOME51API + "/agent/subscription/" + radarId;
									AppClient.post(url, params, new JsonV6Callback() {
										@Override
										public void success(org.json.JSONObject resultObject) throws JSONException {
											new PopSuccess(FilterDetailAc.this, "保存成功").setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													if (type == TYPE_EDIT_FROM_LIST) {
														setResult(HouseListAc.RESULT_BACK_RADAR);
													}
													finish();
												}
											}).show();
										}
									});
								}
							}).show();
				}
			}
		});

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searching without saving also validates the price range first.
				if (checkInput())
					search();
			}
		});
	}

	/**
	 * 检查输入框输入内容的合法性
	 */
	private boolean checkInput() {
		// Returns false after showing an alert. When the alert is dismissed, focus moves to the
		// max price field, the one setMaxPriceStyle colors.
		boolean isError = isPricesError();
		if (isError) {
			new PopAlert(FilterDetailAc.this, "价格范围选择有误", "请检查并修正您的筛选条件")
					.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface v) {
							etMaxPrice.requestFocus();
						}
					}).show();
		}
		return !isError;
	}

	/**
	 * 筛选条件初始化
	 */
	private void initFilterView() {
		// 交易类型
		filterTransactionType = (XRadioGroup) findViewById(R.id.filterTransactionType);
		// The transaction type controls which other rows are visible, so every dependent show
		// method reruns after filter.transactionType changes.
		filterTransactionType.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(XRadioGroup group, int checkedId) {
				// Maps the checked radio id back to its position. For example, transationType2
				// checked gives index 2, and filter takes the third id of transactionItems.
				int index = transactionTypeRes.indexOf(group.getCheckedRadioButtonId());
				SelectItem item = transactionItems.get(index);
				filter.transactionType = item.id;

				showTransactionType();
				showOpenHouse();
				showMarketDays();
				showSoldDays();
				showParkings();
				showManageFee();
			}
		});

		// 开放日
		switchOpenHouse = (Switch) findViewById(R.id.switchOpenHouse);
		switchOpenHouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch writes straight into filter, and showOpenHouse copies the stored
				// value back onto the switch.
				filter.isOpenHouse = isChecked;
			}
		});

		// 上市天数
		findViewById(R.id.llMarketDays).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single-select popup opens with the current value selected. Its callback
				// stores the chosen id and refreshes the row label.
				new PopSelectSingle(FilterDetailAc.this, "上市天数").initData(marketDayItems).selected(filter.marketDays)
						.setSelectCallback(new EventCallback<SelectItem>() {
							@Override
							public void onEvent(EventAction<SelectItem> action) {
								SelectItem item = action.obj;
								filter.marketDays = item.id;
								showMarketDays();
							}
						}).show();
			}
		});

		// 成交天数
		findViewById(R.id.llSoldDays).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works the same way as market days, but uses soldDaysItems and filter.soldDays.
				new PopSelectSingle(FilterDetailAc.this, "成交天数").initData(soldDaysItems).selected(filter.soldDays)
						.setSelectCallback(new EventCallback<SelectItem>() {
							@Override
							public void onEvent(EventAction<SelectItem> action) {
								SelectItem item = action.obj;
								filter.soldDays = item.id;
								showSoldDays();
							}
						}).show();
			}
		});

		// 建筑类型
		llBuildingTypes = (FlowViewGroup) findViewById(R.id.llBuildingTypes);
		// Adds one checkbox row per building type, tagged with its id. Clicks reach onClickTab
		// through clickTabListener.
		for (int i = 0; i < buildingTypesItems.size(); i++) {
			SelectItem selectItem = buildingTypesItems.get(i);
			addTabItem(selectItem.id, selectItem.name);
		}

		// 房间数
		findViewById(R.id.llBeds).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 passed to setPositionAll holds id 0 in bedsItems, and likewise in the
				// baths, parkings and sqft lists. The callback converts the chosen items to an id
				// array with SelectItem.toIds.
				new PopSelectMulti(FilterDetailAc.this, "卧室").initData(bedsItems).setPositionAll(0).selected(filter.beds)
						.setSelectCallback(new EventCallback<List<SelectItem>>() {
							@Override
							public void onEvent(EventAction<List<SelectItem>> action) {
								filter.beds = SelectItem.toIds(action.obj);
								showBeds();
							}
						}).show();
			}
		});
		findViewById(R.id.llBaths).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopSelectMulti(FilterDetailAc.this, "卫浴").initData(bathsItems).setPositionAll(0).selected(filter.baths)
						.setSelectCallback(new EventCallback<List<SelectItem>>() {
							@Override
							public void onEvent(EventAction<List<SelectItem>> action) {
								filter.baths = SelectItem.toIds(action.obj);
								showBaths();
							}
						}).show();
			}
		});
		findViewById(R.id.llParkings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopSelectMulti(FilterDetailAc.this, "车位").initData(parkingsItems).setPositionAll(0)
						.selected(filter.parkings).setSelectCallback(new EventCallback<List<SelectItem>>() {
							@Override
							public void onEvent(EventAction<List<SelectItem>> action) {
								filter.parkings = SelectItem.toIds(action.obj);
								showParkings();
							}
						}).show();
			}
		});
		// 室内面积
		findViewById(R.id.llSqft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sqft options depend on the building types. A result of 1 picks the condo
				// list, -1 picks the full list, and any other value opens no popup; showSqft hides
				// this row when the result is 0.
				int isCondo = HouseConstant.isCondoType(filter.buildingTypes);
				List<SelectItem> sqftItems = null;
				if (isCondo == 1) {
					sqftItems = sqftCondoItems;
				} else if (isCondo == -1) {
					sqftItems = sqftFullItems;
				}
				if (sqftItems != null) {
					new PopSelectMulti(FilterDetailAc.this, "室内面积").initData(sqftItems).setPositionAll(0).selected(filter.sqfts)
							.setSelectCallback(new EventCallback<List<SelectItem>>() {
								@Override
								public void onEvent(EventAction<List<SelectItem>> action) {
									filter.sqfts = SelectItem.toIds(action.obj);
									showSqft();
								}
							}).show();
				}
			}
		});

		// 价格
		etMinPrice = (EditText) findViewById(R.id.etMinPrice);
		etMinPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field stores 0, and any other text goes through Strings.parseInt. The
				// style check then re-reads the raw text of both fields.
				filter.minPrice = s.length() == 0 ? 0 : Strings.parseInt(s.toString());
				setMaxPriceStyle();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etMaxPrice = (EditText) findViewById(R.id.etMaxPrice);
		etMaxPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the min field, so a keystroke in either field re-evaluates the styling
				// of the max field.
				filter.maxPrice = s.length() == 0 ? 0 : Strings.parseInt(s.toString());
				setMaxPriceStyle();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 管理费
		etMaxManageFee = (EditText) findViewById(R.id.etMaxManageFee);
		etMaxManageFee.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the price fields, an empty fee field stores -1, which keeps a cleared fee
				// distinct from a fee of 0.
				filter.maxManageFee = s.length() == 0 ? -1 : Strings.parseInt(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 设置价格区间背景
	 */
	private void setMaxPriceStyle() {
		// Only the max field changes its look: it gets an error background and red text while the
		// range is invalid, and the normal style otherwise.
		boolean isError = isPricesError();
		if (isError) {
			etMaxPrice.setBackgroundResource(R.drawable.style_bg_edittext_error);
			etMaxPrice.setTextColor(getResources().getColor(R.color.red));
		} else {
			etMaxPrice.setBackgroundResource(R.drawable.style_bg_edittext);
			etMaxPrice.setTextColor(getResources().getColor(R.color.gray_55));
		}
	};

	/**
	 * 判断价格区间选择是否正常
	 */
	private boolean isPricesError() {
		// Reads the text fields rather than filter. A range is checked only when both fields hold
		// text: min 500000 with max 300000 is an error, while min 500000 with an empty max, or
		// equal values, are not.
		String strMin = etMinPrice.getText().toString();
		String strMax = etMaxPrice.getText().toString();
		if (strMin.length() > 0 && strMax.length() > 0) {
			int min = Strings.parseInt(strMin);
			int max = Strings.parseInt(strMax);
			if (max < min) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 切换标签选择
	 */
	private void onClickTab(int id) {
		// Copies into an ArrayList so that add and remove work on a list built from
		// filter.buildingTypes.
		List<Integer> buildings = new ArrayList<>(Arrays.asList(filter.buildingTypes));
		if (!buildings.contains(id)) {
			// Picking 0 replaces the whole set with TYPE_BUILDING_TYPES_DEFAULT. Picking any other
			// id first drops 0, so for example [0] plus 3 becomes [3].
			if (id == 0) {
				buildings = Arrays.asList(HouseConstant.TYPE_BUILDING_TYPES_DEFAULT);
			} else {
				int index = buildings.indexOf(0);
				if (index >= 0) {
					buildings.remove(index);
				}
				buildings.add(id);
			}
		} else {
			// Unchecking removes the id. If nothing remains, the default set is restored, so the
			// selection never ends up empty; for example, [3] minus 3 gives the default.
			int index = buildings.indexOf(id);
			if (index >= 0) {
				buildings.remove(index);
			}
			if (buildings.size() == 0) {
				buildings = Arrays.asList(HouseConstant.TYPE_BUILDING_TYPES_DEFAULT);
			}
		}
		// Building types decide the sqft and manage fee rows, so those rows re-render after the
		// array is replaced.
		filter.buildingTypes = buildings.toArray(new Integer[] {});
		showBuildingTypes();
		showSqft();
		showManageFee();
	}

	// 建筑类型，事件监听
	private View.OnClickListener clickTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// addTabItem stores an Integer id as the tag, and this cast unboxes it. Both the
			// checkbox and its row carry the same tag and share this listener.
			int id = (int) v.getTag();
			onClickTab(id);
		}
	};

	/**
	 * 向页面添加标签选项
	 * @param id 标签值
	 * @param label 标签名称
	 */
	private View addTabItem(int id, String label) {
		// The view is inflated without attaching, then added to llBuildingTypes explicitly below.
		View rootView = inflater.inflate(R.layout.item_filter_checkbox, llBuildingTypes, false);
		CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
		checkBox.setText(label);
		checkBox.setTag(id);
		checkBox.setOnClickListener(clickTabListener);
		rootView.setTag(id);
		rootView.setOnClickListener(clickTabListener);
		llBuildingTypes.addView(rootView);
		return rootView;
	}

	/**
	 * 向页面赋值
	 */
	private void resetFilter(FilterData filter) {
		// The reference is replaced before rendering, so every show method and every later
		// listener works on the new object. Some show methods also write defaults into it for
		// hidden rows.
		this.filter = filter;

		showTransactionType();
		showOpenHouse();
		showMarketDays();
		showSoldDays();
		showBuildingTypes();
		showBeds();
		showBaths();
		showParkings();
		showSqft();
		showPrice();
		showManageFee();
	}

	/**
	 * 显示交易类型
	 */
	private void showTransactionType() {
		// Finds the position of filter.transactionType in transactionItems and checks the radio id
		// at that same position.
		int index = SelectItem.indexOf(transactionItems, filter.transactionType);
		filterTransactionType.check(transactionTypeRes.get(index));
	}

	/**
	 * 显示“开放日”
	 */
	private void showOpenHouse() {
		// The row is hidden for TYPE_TRANSACTION_SOLD and TYPE_TRANSACTION_LEASED. In that case
		// isOpenHouse is forced to false, so a hidden value does not stay in the filter.
		boolean isShow = !(filter.transactionType == HouseConstant.TYPE_TRANSACTION_SOLD || filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASED);
		View llOpenHouse = findViewById(R.id.llOpenHouse);
		View dvOpenHouse = findViewById(R.id.dvOpenHouse);
		if (isShow) {
			llOpenHouse.setVisibility(View.VISIBLE);
			dvOpenHouse.setVisibility(View.VISIBLE);
			switchOpenHouse.setChecked(filter.isOpenHouse);
		} else {
			filter.isOpenHouse = false;
			llOpenHouse.setVisibility(View.GONE);
			dvOpenHouse.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示“上市天数”
	 */
	private void showMarketDays() {
		// Uses the same visibility rule as open house. A hidden row resets marketDays to
		// TYPE_MARKET_DAYS_DEFAULT.
		boolean isShow = !(filter.transactionType == HouseConstant.TYPE_TRANSACTION_SOLD || filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASED);
		View llMarketDays = findViewById(R.id.llMarketDays);
		View dvMarketDays = findViewById(R.id.dvMarketDays);
		if (isShow) {
			llMarketDays.setVisibility(View.VISIBLE);
			if (isShow && filter.transactionType == HouseConstant.TYPE_TRANSACTION_SALE || filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASE) {
				dvMarketDays.setVisibility(View.GONE);
			} else {
				dvMarketDays.setVisibility(View.VISIBLE);
			}
			TextView tvMarketDays = (TextView) findViewById(R.id.tvMarketDays);
			// The label is the name of the marketDayItems entry whose id equals filter.marketDays.
			SelectItem item = SelectItem.getItem(marketDayItems, filter.marketDays);
			tvMarketDays.setText(item.name);
		} else {
			filter.marketDays = HouseConstant.TYPE_MARKET_DAYS_DEFAULT;
			llMarketDays.setVisibility(View.GONE);
			dvMarketDays.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示“成交天数”
	 */
	private void showSoldDays() {
		// The opposite rule applies here: the row is hidden for SALE and LEASE, where soldDays
		// returns to its default.
		boolean isShow = !(filter.transactionType == HouseConstant.TYPE_TRANSACTION_SALE || filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASE);
		View llSoldDays = findViewById(R.id.llSoldDays);
		if (isShow) {
			llSoldDays.setVisibility(View.VISIBLE);
			TextView tvSoldDays = (TextView) findViewById(R.id.tvSoldDays);
			SelectItem item = SelectItem.getItem(soldDaysItems, filter.soldDays);
			tvSoldDays.setText(item.name);
		} else {
			filter.soldDays = HouseConstant.TYPE_SOLD_DAYS_DEFAULT;
			llSoldDays.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示“卧室”
	 */
	private void showBeds() {
		TextView tvBeds = (TextView) findViewById(R.id.tvBeds);
		// The beds, baths and parkings labels all come from HouseConstant texts for the stored id
		// arrays.
		tvBeds.setText(HouseConstant.textBeds(filter.beds));
	}

	/**
	 * 显示“卫浴”
	 */
	private void showBaths() {
		TextView tvBaths = (TextView) findViewById(R.id.tvBaths);
		tvBaths.setText(HouseConstant.textBaths(filter.baths));
	}

	/**
	 * 显示“车位”
	 */
	private void showParkings() {
		TextView tvParkings = (TextView) findViewById(R.id.tvParkings);
		tvParkings.setText(HouseConstant.textParkings(filter.parkings));
	}

	/**
	 * 显示“室内面积”
	 */
	private void showSqft() {
		// A result of 0 hides the row and resets sqfts to TYPE_SQFT_DEFAULT. Any other result
		// shows the row with the current label.
		int isCondo = HouseConstant.isCondoType(filter.buildingTypes);
		View dvSqft = findViewById(R.id.dvSqft);
		View llSqft = findViewById(R.id.llSqft);
		if (isCondo == 0) {
			dvSqft.setVisibility(View.GONE);
			llSqft.setVisibility(View.GONE);
			filter.sqfts = HouseConstant.TYPE_SQFT_DEFAULT;
		} else {
			dvSqft.setVisibility(View.VISIBLE);
			llSqft.setVisibility(View.VISIBLE);
			TextView tvSqft = (TextView) findViewById(R.id.tvSqft);
			tvSqft.setText(HouseConstant.textSqft(filter.sqfts));
		}
	}

	/**
	 * 显示“价格区间”
	 */
	private void showPrice() {
		// A price equal to TYPE_PRICE_DEFAULT is shown as an empty field. setText fires the
		// TextWatchers, which write the parsed value back into filter and restyle the max field.
		etMinPrice.setText(filter.minPrice == HouseConstant.TYPE_PRICE_DEFAULT ? "" : String.valueOf(filter.minPrice));
		etMaxPrice.setText(filter.maxPrice == HouseConstant.TYPE_PRICE_DEFAULT ? "" : String.valueOf(filter.maxPrice));
	}

	/**
	 * 显示“最大管理费”
	 */
	private void showManageFee() {
		View llManageFee = findViewById(R.id.llManageFee);
		// The fee row is hidden for LEASE, for LEASED, or when isCondoType returns -1, and
		// maxManageFee is then reset to its default.
		if (filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASE || filter.transactionType == HouseConstant.TYPE_TRANSACTION_LEASED || HouseConstant.isCondoType(filter.buildingTypes) == -1) {
			filter.maxManageFee = HouseConstant.TYPE_MANAGE_FEE_DEFAULT;
			llManageFee.setVisibility(View.GONE);
		} else {
			llManageFee.setVisibility(View.VISIBLE);
			// This setText also fires the fee TextWatcher, which stores -1 for empty text.
			etMaxManageFee.setText(filter.maxManageFee == HouseConstant.TYPE_MANAGE_FEE_DEFAULT ? "" : String.valueOf(filter.maxManageFee));
		}
	}

	/**
	 * 显示“建筑类型”
	 */
	private void showBuildingTypes() {
		// Each child's checkbox is checked when its Integer tag appears in filter.buildingTypes.
		// Checked and unchecked boxes get different text colors.
		int count = llBuildingTypes.getChildCount();
		List<Integer> buildings = Arrays.asList(filter.buildingTypes);
		for (int i = 0; i < count; i++) {
			View rootView = llBuildingTypes.getChildAt(i);
			CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
			boolean isChecked = buildings.contains(checkBox.getTag());
			checkBox.setChecked(isChecked);
			if (isChecked) {
				checkBox.setTextColor(0xff33cc66);
			} else {
				checkBox.setTextColor(0xff707070);
			}
		}
	}

	/**
	 * 跳转到列表，按条件查询
	 */
	private void search() {
		// The filter is serialized once, and the same string is both logged and sent on.
		String filterString = filter.toString();

		DataCollection.log(55, filterString);

		// 列表带入条件发送
		if (type == TYPE_EDIT_FROM_RADAR_LIST) {
			Intent intent = new Intent(FilterDetailAc.this, HouseListAc.class);
			intent.putExtra(HouseListAc.INTENT_FROM, HouseListAc.FROM_FILTER);
			intent.putExtra(INTENT_RADAR_ID, radarId);
			intent.putExtra(INTENT_RADAR_TITLE, radarTitle);
			intent.putExtra(INTENT_FILTER, filterString);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			if (type == TYPE_EDIT_FROM_LIST) {
				intent.putExtra(INTENT_RADAR_ID, radarId);
				intent.putExtra(INTENT_RADAR_TITLE, radarTitle);
			}
			intent.putExtra(INTENT_FILTER, filterString);
			setResult(HouseListAc.RESULT_SEARCH, intent);
		}
		// The screen closes on every branch, after either starting the list or setting the result.
		finish();
	}

	/**
	 * Hands a filter chosen in FilterListAc straight back to this screen's caller with
	 * RESULT_SEL_FILTER, without loading it into the form.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE && resultCode == RESULT_SEL_FILTER) {
			// The result and finish run in a posted Runnable, which executes after
			// onActivityResult has returned. getStringExtra is called on data, so this path
			// expects a non-null Intent.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra(INTENT_FILTER, data.getStringExtra(INTENT_FILTER));
					setResult(RESULT_SEL_FILTER, intent);
					finish();
				}
			});
		}
	}
}
