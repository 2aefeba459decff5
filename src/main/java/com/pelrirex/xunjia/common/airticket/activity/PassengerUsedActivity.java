/*
 * Shows the user's previously used passengers, fetched from the server, and lets them either pick
 * some to add to the ticket order or, in edit mode, delete some on the server. The list lives in
 * AirTicketCache.usedPassengers, and each row's isSelected flag together with selectedCount drives
 * the counter text and whether the operate button is enabled. Loading runs through
 * loadUsedPassengers and loadCallback, and a delete runs through deletePassengers and
 * deleteCallback, which reloads the list. Confirming a selection first checks passenger types. If
 * a non-adult is selected, it fetches or reuses the outbound child policy (and the return one for
 * round trips). Only then does addSelectedPassengers copy rows into AirTicketCache.passengers and
 * finish.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.ChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.PassengerInfo;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassengerListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PassengerUsedActivity extends BaseActivity implements
		View.OnClickListener {

	private final int requestCode = 302;

	/**
	 * Toggled only by toggleEditMode; onOperateClicked reads it to decide whether the selected
	 * rows are deleted or added to the order.
	 */
	private boolean editMode = false; // false 为选择模式
	/**
	 * Count of rows currently flagged isSelected. It is reset to 0 on every mode switch and every
	 * successful load, and the seat limits add it to the size of AirTicketCache.passengers.
	 */
	private int selectedCount = 0;

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tv_right;
	private ListView lvPassengerUsed;
	private BaseListAdapter<UsedPassenger> adapter;

	private TextView tvSelectedNum;
	private TextView tvOperate;

	private LinearLayout llAlert;

	/**
	 * Last parsed list response, replaced on each successful load.
	 */
	private UsedPassengerListModel model;

	@Override
	public void initParams() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_passenger_used);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		lvPassengerUsed = (ListView) findViewById(R.id.lvPassengerUsed);
		tvSelectedNum = (TextView) findViewById(R.id.tvSelectedNum);
		tvOperate = (TextView) findViewById(R.id.tvOperate);
		llAlert = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		tvTitle.setText(getString(R.string.ticket_used_passgener_label));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.passenger_used_edit));
		tvOperate.setText(getString(R.string.passenger_used_confirm));

		// Resetting the count first makes the operate button start disabled, showing zero
		// selected, before any data arrives.
		selectedCount = 0;
		updateSelectionState();
		setupAdapter();

		// dataHelper must exist before loadUsedPassengers, because that method sends its request
		// through it.
		dataHelper = getLoadingDialog(getString(R.string.loading));
		dataHelper.setAlertLayout(llAlert);

		loadUsedPassengers();
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tvOperate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// 返回
			finish();
			break;
		case R.id.tvOperate:
			// 确定或删除
			onOperateClicked();
			break;
		case R.id.tv_right:
			// 编辑或取消
			toggleEditMode();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter binds each UsedPassenger row and installs the row click that toggles selection.
	 * The same click handler serves both modes, so the child and seat checks also apply when
	 * picking rows to delete.
	 */
	private void setupAdapter() {
		adapter = new BaseListAdapter<UsedPassenger>(this,
				R.layout.item_passenger_used) {
			@Override
			protected void convert(ViewHolder holder, UsedPassenger data, int position) {
				holder.setText(R.id.tvPassengerName, data.name);
				// person_type 1 and 2 choose between the two labels; any other value leaves the
				// type label empty.
				if (1 == data.person_type) {
					holder.setText(R.id.tvPassengerType,
							getString(R.string.passenger_is_child_no));
				} else if (2 == data.person_type) {
					holder.setText(R.id.tvPassengerType,
							getString(R.string.passenger_is_child_yes));
				} else {
					holder.setText(R.id.tvPassengerType, "");
				}

				String[] cardNames = getResources().getStringArray(
						R.array.card_names);
				// identity_type is clamped into 1..6 before indexing card_names with card - 1. For
				// example, 3 shows cardNames[2], 0 or below shows cardNames[0], and 9 shows
				// cardNames[5], so the array must hold at least six entries.
				int card = data.identity_type;
				if (card < 1) {
					card = 1;
				} else if (card > 6) {
					card = 6;
				}
				holder.setText(R.id.tvPassengerCardType, cardNames[card - 1]);
				holder.setText(R.id.tvPassengerCardNo, data.identity_no);

				if (data.isSelected) {
					holder.getView(R.id.ivPassengerSelect).setSelected(true);
				} else {
					holder.getView(R.id.ivPassengerSelect).setSelected(false);
				}

				bindSelectListener(holder, data, position);
			}

			private void bindSelectListener(final ViewHolder holder,
					final UsedPassenger data, final int position) {
				// The whole row layout is the click target. The listener is set again on every
				// convert because list rows are recycled and would otherwise keep a listener bound
				// to an older item and position.
				final View rvSelect = holder.getView(R.id.rlPassenger);
				rvSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A child row (type 2) is refused while the cache says the current policy
						// has no child fares, before any flag or count changes.
						if ((2 == data.person_type)
								&& (!AirTicketCache.getInstance().supportChild)) {
							// 当前政策, 不支持儿童票
							ToastUtils2.showAlert(
									PassengerUsedActivity.this,
									R.string.passenger_policy_children_not_support,
									(LinearLayout) findViewById(R.id.llAlert));
							return;
						}

						// Deselecting always succeeds; only selecting is limited by the checks
						// below.
						if (data.isSelected) {
							data.isSelected = false;
							selectedCount--;
						} else {
							// Refuses when seats would run out. For example, with seatCount 3, two
							// passengers already in the order and one row selected, 3 <= 2 + 1
							// holds and the tap is rejected.
							if (AirTicketCache.getInstance().seatCount <= (AirTicketCache.getInstance().passengers
									.size() + selectedCount)) {
								Toast.makeText(
										PassengerUsedActivity.this,
										getString(R.string.error_cabin_num_limit),
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Caps the order at nine people in total. For example, five existing
							// passengers plus four selected gives 9 >= 9, so a tenth is refused.
							if ((AirTicketCache.getInstance().passengers.size() + selectedCount) >= 9) {
								Toast.makeText(
										PassengerUsedActivity.this,
										getString(R.string.error_seat_num_limit),
										Toast.LENGTH_SHORT).show();
								return;
							}
							data.isSelected = true;
							selectedCount++;
						}
						// Mirrors the flag into the cached entry at the same position, which
						// onOperateClicked and toggleEditMode read. This relies on the adapter and
						// the cache list sharing order, as loadCallback fills the adapter from
						// that list.
						AirTicketCache.getInstance().usedPassengers.get(position).isSelected = data.isSelected;
						holder.getView(R.id.ivPassengerSelect).setSelected(
								data.isSelected);
						updateSelectionState();
					}
				});
			}
		};
		lvPassengerUsed.setAdapter(adapter);
		lvPassengerUsed.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	/**
	 * Switching modes swaps the button and title-bar labels. It then clears every selection in the
	 * cache and the count, so rows picked in one mode never carry over into the other;
	 * notifyDataSetChanged redraws the row icons.
	 */
	private void toggleEditMode() {
		if (editMode) {
			tvOperate.setText(getString(R.string.passenger_used_confirm));
			tv_right.setText(getString(R.string.passenger_used_edit));
			editMode = false;
		} else {
			tvOperate.setText(getString(R.string.passenger_used_delete));
			tv_right.setText(getString(R.string.passenger_used_edit_cancel));
			editMode = true;
		}

		selectedCount = 0;
		updateSelectionState();

		for (int i = 0; i < AirTicketCache.getInstance().usedPassengers.size(); i++) {
			AirTicketCache.getInstance().usedPassengers.get(i).isSelected = false;
		}
		adapter.notifyDataSetChanged();
	}

	private void onOperateClicked() {
		if (editMode) {
			// 确定删除
			new ConfirmDialog2(this).setContent(
					getString(R.string.ticket_del_used_passenger_tip),
					new ConfirmDialog2.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Selected ids are joined with "|" and the trailing separator is cut.
							// For example, ids 12 and 15 build "12|15|", which becomes "12|15".
							String ids = "";
							for (UsedPassenger p : AirTicketCache.getInstance().usedPassengers) {
								if (p.isSelected) {
									ids += p.passenger_id + "|";
								}
							}

							// 没有选中的乘机人时无需删除
							if (ids.length() == 0) {
								return;
							}
							ids = ids.substring(0, ids.length() - 1);
							deletePassengers(ids);
						}

						@Override
						public void onCancel() {

						}
					}).show();
		} else {
			// 确定选择
			ArrayList<UsedPassenger> contacts = new ArrayList<UsedPassenger>();
			// Selected rows are gathered from the cache in list order and then passed on for the
			// type and policy checks.
			for (UsedPassenger contact : AirTicketCache.getInstance().usedPassengers) {
				if (contact.isSelected) {
					contacts.add(contact);
				}
			}

			checkPassengerTypes(contacts);
		}
	}

	private void loadUsedPassengers() {
		Map<String, String> params = new HashMap<String, String>();
		// UserSession.userInfo must already be set, because its uid identifies whose passengers
		// are listed.
		params.put("uid", UserSession.userInfo.uid);

		dataHelper.request(ApiUrls.USED_PASSENGER_LIST, params, loadCallback, true, false);
	}

	HttpRequest.HttpCallback loadCallback = new HttpRequest.HttpCallback() {
		@Override
		public void onSuccess(String result) {
			AppUtils.logDebug("PassengerUsedActivity", result);
			dataHelper.dismissLoading();
			model = AppUtils.parseJson(result,
					UsedPassengerListModel.class);
			// A parsed list replaces the cache and the adapter; a total of 0 empties both. A
			// failed parse leaves both as they were.
			if (null != model) {
				AirTicketCache.getInstance().usedPassengers = (model.data.total > 0) ? model.data.list
						: new ArrayList<UsedPassenger>();
				// The fresh list carries new item objects, so the old count no longer matches and
				// is cleared.
				selectedCount = 0;
				updateSelectionState();
				adapter.clearData();
				adapter.addData(AirTicketCache.getInstance().usedPassengers);
				// The stored count is the size of the cached list, not model.data.total.
				AppUtils.saveUsedPassengerCount(PassengerUsedActivity.this,
						AirTicketCache.getInstance().usedPassengers.size());
			}
		}

		@Override
		public void onException(Exception ex) {
			// Every failure path only hides the loading dialog; the cache and adapter keep their
			// previous contents.
			dataHelper.dismissLoading();
		}

		@Override
		public void onNoNetwork() {
			dataHelper.dismissLoading();

		}

		@Override
		public void onError(int e) {
			dataHelper.dismissLoading();
		}

		@Override
		public void onFailure(int e) {
			dataHelper.dismissLoading();
		}
	};

	private void deletePassengers(String ids) {
		AppUtils.logDebug("PassengerUsedActivity", "删除  " + ids);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.userInfo.uid);
		params.put("ids", ids);

		dataHelper.request(ApiUrls.USED_PASSENGER_DELETE, params, deleteCallback, true, false);
	}

	HttpRequest.HttpCallback deleteCallback = new HttpRequest.HttpCallback() {
		@Override
		public void onSuccess(String result) {
			AppUtils.logDebug("PassengerUsedActivity", result);
			dataHelper.dismissLoading();
			// The delete reply is only logged. The list is fetched again so it reflects the
			// server, and editMode stays as it was.
			loadUsedPassengers();

		}

		@Override
		public void onException(Exception ex) {
			dataHelper.dismissLoading();
		}

		@Override
		public void onNoNetwork() {
			dataHelper.dismissLoading();

		}

		@Override
		public void onError(int e) {
			dataHelper.dismissLoading();
		}

		@Override
		public void onFailure(int e) {
			dataHelper.dismissLoading();
		}
	};

	/**
	 * Refreshes the selected-count text and enables the operate button only while at least one row
	 * is selected.
	 */
	private void updateSelectionState() {
		tvSelectedNum.setText(String.format(
				getString(R.string.contacts_checked_num), selectedCount));
		if (selectedCount == 0) {
			tvOperate.setBackgroundResource(R.drawable.apply_sign_not);
			tvOperate.setClickable(false);
		} else if (selectedCount > 0) {
			tvOperate.setBackgroundResource(R.drawable.btn_selector_login_login);
			tvOperate.setClickable(true);
		} else {
			// A negative count only logs; the button's background and clickability keep their last
			// state.
			AppUtils.logError("PassengerUsedActivity",
					"人数不对啊。。。怎么可能为负的。。。");
		}
	}

	/**
	 * 已用乘机人中, 选中的新增到机票本下单模块.
	 */
	private void addSelectedPassengers(ArrayList<UsedPassenger> contacts) {
		// 以证件号和证件类型去重, 并添加乘机人到AirTicketCache中.
		int passengerCount = AirTicketCache.getInstance().passengers.size();
		// Each selected contact is compared with the passengers that were in the order before this
		// call; passengerCount is captured up front, so contacts added in this loop are not
		// compared with each other.
		for (int i = 0; i < contacts.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < passengerCount; j++) {
				int type = contacts.get(i).identity_type;
				int cardType = AirTicketCache.getInstance().passengers.get(j).info.identityType;
				// A duplicate means the same identity number and the same identity type. The alert
				// shows the matching passenger's one-based position, for example j = 0 shows 1.
				// The inner loop continues, so every match raises its own alert.
				if (contacts
						.get(i)
						.identity_no
						.equals(AirTicketCache.getInstance().passengers.get(j).info.identityNo)
						&& (type == cardType)) {
					ToastUtils2.showAlert(
							this,
							String.format(
									getString(R.string.error_passenger_repeat),
									j + 1), (LinearLayout) findViewById(R.id.llAlert));
					flag = true;

				}
			}
			if (!flag) {

				PassengerInfo passenger = new PassengerInfo();
				passenger.isUsed = true;
				// The existing comments cover types 1 and 2; any other person_type yields a
				// passenger that is neither adult nor child.
				if (1 == contacts.get(i).person_type) {
					// 是成人
					passenger.isChild = false;
					passenger.isAdult = true;
				} else if (2 == contacts.get(i).person_type) {
					// 是儿童
					passenger.isChild = true;
					passenger.isAdult = false;
				} else {
					// 返回错误数据, 既不是成人也不是儿童
					passenger.isChild = false;
					passenger.isAdult = false;
				}

				// Info is an inner class, so it is created through a fresh PassengerInfo instance.
				passenger.info = (new PassengerInfo()).new Info();
				passenger.info.name = contacts.get(i).name;
				passenger.info.identityType = contacts.get(i).identity_type;
				passenger.info.identityNo = contacts.get(i).identity_no;
				passenger.info.gender = contacts.get(i).gender;
				passenger.info.birthday = contacts.get(i).birthday;
				// id_used keeps the server id of the used passenger the new entry was copied from.
				passenger.id_used = contacts.get(i).passenger_id;

				// One insurance slot is made per entry in insuranceInfos. An entry whose
				// is_default_select is "1" starts selected with its product_code; any other entry
				// starts unselected with an empty code. With no insurance infos, these arrays are
				// not set here.
				if (AirTicketCache.getInstance().insuranceInfos.size() > 0) {
					passenger.info.secures = new String[AirTicketCache.getInstance().insuranceInfos.size()];
					passenger.info.desc_link = new String[AirTicketCache.getInstance().insuranceInfos.size()];
					passenger.info.isSelect = new Boolean[AirTicketCache.getInstance().insuranceInfos.size()];
					for (int m = 0; m < AirTicketCache.getInstance().insuranceInfos.size(); m++) {
						passenger.info.desc_link[m] = AirTicketCache.getInstance().insuranceInfos
								.get(m).desc_link;
						if ("1"
								.equals(AirTicketCache.getInstance().insuranceInfos
										.get(m).is_default_select)) {
							passenger.info.isSelect[m] = true;
							passenger.info.secures[m] = AirTicketCache
									.getInstance().insuranceInfos.get(m).product_code;
						} else {
							passenger.info.isSelect[m] = false;
							passenger.info.secures[m] = "";
						}
					}
				}
				AirTicketCache.getInstance().passengers.add(passenger);
			}
		}
		// The screen closes even when every contact was a duplicate and nothing was added.
		finishWithResult();
	}

	/**
	 * Any person_type other than 1 counts as a non-adult, including unexpected values. Adults-only
	 * selections skip the policy checks entirely.
	 */
	private void checkPassengerTypes(ArrayList<UsedPassenger> contacts) {
		// 是否有非成人乘机人
		boolean hasChild = false;
		for (int i = 0; i < contacts.size(); i++) {
			if (1 != contacts.get(i).person_type) {
				hasChild = true;
				break;
			}
		}

		if (hasChild) {
			// 含有儿童

			if (AirTicketSession.getInstance().isOneWay) {
				// 只检查去程政策是否支持儿童票
				ensureChildPolicy(contacts);
			} else {
				// 检查去程政策, 回程政策是否都支持儿童票

				ensureBothChildPolicies(contacts);
			}

		} else {
			// 不含儿童, 直接添加用过的机票本乘机人
			addSelectedPassengers(contacts);
		}
	}

	/**
	 * Result code 301 is set only when the caller passed isFromPassengerAddActivity as true; every
	 * other path closes without setting a result.
	 */
	void finishWithResult() {
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra("isFromPassengerAddActivity",
					false)) {
				// 是从新增乘机人界面点击过来, 返回特殊结果码
				setResult(301);
				finish();
				return;
			} else {
				finish();
				return;
			}
		}
		finish();
	}

	/**
	 * The outbound child policy is loaded at most once through the session and reused afterwards.
	 * can_support_child must equal 1 for the selection to be added.
	 */
	private void ensureChildPolicy(final ArrayList<UsedPassenger> contacts) {
		if (null == AirTicketSession.getInstance().goChildPolicy) {
			AirTicketSession.getInstance().loadChildPolicy(this, true,
					new AirTicketApi.PolicyCallback<ChildPolicy>() {
						@Override
						public void onSuccess(ChildPolicy data) {
							super.onSuccess(data);
							// The result is read back from the session field rather than from the
							// callback argument, so a load that leaves the field null counts as a
							// failed policy load.
							if (null != AirTicketSession.getInstance().goChildPolicy) {
								if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1) {
									addSelectedPassengers(contacts);
								} else {
									// 当前政策, 不支持儿童票
									ToastUtils2
											.showAlert(PassengerUsedActivity.this,
													getString(R.string.child_policy_not_support),
													llAlert);
								}
							} else {
								ToastUtils2.showAlert(PassengerUsedActivity.this,
										getString(R.string.child_policy_filed),
										llAlert);
							}
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							ToastUtils2.showAlert(PassengerUsedActivity.this,
									getString(R.string.child_policy_filed),
									llAlert);
						}
					});
		} else {
			if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1) {
				addSelectedPassengers(contacts);
			} else {
				// 当前政策, 不支持儿童票
				ToastUtils2.showAlert(this, getString(
						R.string.child_policy_not_support), llAlert);
			}
		}
	}

	/**
	 * Missing policies are loaded one after the other: the return policy is requested only after
	 * the outbound one loads and is non-null. Both policies must have can_support_child equal to 1
	 * before the selection is added; any failed load shows the failure alert and adds nothing.
	 */
	private void ensureBothChildPolicies(final ArrayList<UsedPassenger> contacts) {

		if (null == AirTicketSession.getInstance().goChildPolicy) {
			AirTicketSession.getInstance().loadChildPolicy(this, true,
					new AirTicketApi.PolicyCallback<ChildPolicy>() {
						@Override
						public void onSuccess(ChildPolicy data) {
							super.onSuccess(data);
							if (null == AirTicketSession.getInstance().goChildPolicy) {
								ToastUtils2.showAlert(PassengerUsedActivity.this,
										getString(R.string.child_policy_filed),
										llAlert);
							} else {
								// The outbound policy has just loaded; if the return policy is
								// still missing, it is fetched next, otherwise the decision is
								// made at once.
								if (null == AirTicketSession.getInstance().backChildPolicy) {
									AirTicketSession.getInstance().loadChildPolicy(PassengerUsedActivity.this, false,
											new AirTicketApi.PolicyCallback<ChildPolicy>() {
												@Override
												public void onSuccess(ChildPolicy data) {
													super.onSuccess(data);
													if (null == AirTicketSession.getInstance().backChildPolicy) {
														ToastUtils2.showAlert(
																PassengerUsedActivity.this,
																getString(R.string.child_policy_filed),
																llAlert);
													} else {
														if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1
																&& (AirTicketSession
																		.getInstance().backChildPolicy.can_support_child == 1)) {
															addSelectedPassengers(contacts);
														} else {
															// 当前政策, 不支持儿童票
															ToastUtils2
																	.showAlert(PassengerUsedActivity.this,
																			getString(R.string.child_policy_not_support),
																			llAlert);
														}
													}
												}

												@Override
												public void onFailure(String msg) {
													super.onFailure(msg);
													ToastUtils2.showAlert(
															PassengerUsedActivity.this,
															getString(R.string.child_policy_filed),
															llAlert);
												}
											});
								} else {
									if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1
											&& (AirTicketSession.getInstance().backChildPolicy.can_support_child == 1)) {
										addSelectedPassengers(contacts);
									} else {
										// 当前政策, 不支持儿童票
										ToastUtils2
												.showAlert(PassengerUsedActivity.this,
														getString(R.string.child_policy_not_support),
														llAlert);
									}
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							ToastUtils2.showAlert(PassengerUsedActivity.this,
									getString(R.string.child_policy_filed),
									llAlert);
						}
					});
		} else if (null == AirTicketSession.getInstance().backChildPolicy) {
			// The outbound policy is already cached, so only the return policy is fetched before
			// deciding.
			AirTicketSession.getInstance().loadChildPolicy(this, false,
					new AirTicketApi.PolicyCallback<ChildPolicy>() {
						@Override
						public void onSuccess(ChildPolicy data) {
							super.onSuccess(data);
							if (null == AirTicketSession.getInstance().backChildPolicy) {
								ToastUtils2
										.showAlert(PassengerUsedActivity.this,
												getString(R.string.child_policy_filed),
												llAlert);
							} else {
								// goChildPolicy is non-null here because this branch is reached
								// only after the earlier null check on it passed.
								if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1
										&& (AirTicketSession.getInstance().backChildPolicy.can_support_child == 1)) {
									addSelectedPassengers(contacts);
								} else {
									// 当前政策, 不支持儿童票
									ToastUtils2.showAlert(PassengerUsedActivity.this,
											getString(R.string.child_policy_not_support),
											llAlert);
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							ToastUtils2
									.showAlert(PassengerUsedActivity.this,
											getString(R.string.child_policy_filed),
											llAlert);
						}
					});
		} else {
			// Both policies are cached, so the decision is made without any request.
			if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1
					&& (AirTicketSession.getInstance().backChildPolicy.can_support_child == 1)) {
				addSelectedPassengers(contacts);
			} else {
				// 当前政策, 不支持儿童票
				ToastUtils2.showAlert(this,
						getString(R.string.child_policy_not_support), llAlert);
			}
		}
	}
}
