/*
 * Lets the user compose a group message of up to 140 characters, choose its recipients, see the
 * cost and post it. The entrance value picks how recipients are chosen. DIRECTORY uses position,
 * business-type and area filters, and the server works out the cost. CONNECTION and ADDRESSLIST
 * use contacts picked in other activities, and the cost is worked out locally. Each filter dialog
 * edits a deep copy that is copied back only on confirm, then requestCost refreshes costJifen.
 * City lists are loaded on worker threads that share cityList and the area-ID lists under
 * cityLock. Send runs validateInput, a confirm dialog and then postGroupMsg, whose callback
 * handles the server status.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.activity.contacts.CheckAddressListActivity;
import com.pelrirex.xunjia.activity.contacts.CheckContactFragmentActivity;
import com.pelrirex.xunjia.model.CityInfo;
import com.pelrirex.xunjia.model.ContactInfo;
import com.pelrirex.xunjia.model.ContactsData;
import com.pelrirex.xunjia.model.PhoneNumInfo;
import com.pelrirex.xunjia.model.msg.GroupMsgCost;
import com.pelrirex.xunjia.model.msg.GroupMsgCostData;
import com.pelrirex.xunjia.model.msg.GroupMsgFilter;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.ItemText;
import com.pelrirex.xunjia.views.MyLinearLayout;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for the send button, the cost text and the back icon; onClick
 * tells them apart by view ID.
 */
public class PublishGroupMsgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Chosen through the "Entrance" intent extra. It decides which recipient items are shown, what
	 * validateInput checks and which request postGroupMsg makes.
	 */
	public enum PublishEntrance {
		DIRECTORY, CONNECTION, ADDRESSLIST
	}

	/**
	 * Stays DIRECTORY unless readIntent finds an "Entrance" extra.
	 */
	private PublishEntrance entrance = PublishEntrance.DIRECTORY;
	private String entranceKey = null;

	/**
	 * When true, a successful post ends with setResult(RESULT_OK) and finish instead of opening
	 * the group list.
	 */
	private boolean fromGroupMsgList;
	/**
	 * Called on the UI thread after loadCities has rebuilt cityList.
	 */
	interface CityLoadCallback {
		public void onCitiesLoaded();
	}

	/* Data acquired from user */
	private List<String> areaIdChoices = new ArrayList<String>();
	/**
	 * zoneIdChoices is the committed set of city zone IDs, as strings, that is sent with cost and
	 * post requests. areaIdChoices is the copy the city dialog edits, and it is copied back on
	 * confirm. Both are touched under cityLock on worker threads.
	 */
	private List<String> zoneIdChoices = new ArrayList<String>();
	/* header */
	private LinearLayout alertLayout;
	private TextView titleText;

	/* main content */
	private MyLinearLayout rootLayout;
	private EditText contentEdit;

	/* item ui - clickable */
	private TextView contentCountText;
	private ItemText busiTypeItem;
	private ItemText busiAreaItem;
	private ItemText positionItem;
	private ItemText contactCheckItem;
	private ItemText addressListCheckItem;
	private TextView postNumText;
	private TextView costText;
	private TextView costWarnText;

	/* bottom - buttons */
	private CenterPictureTextView sendButton;

	/* item data - adapters */
	private List<GroupMsgFilter> positionFilters = new ArrayList<GroupMsgFilter>();
	/**
	 * One adapter serves both the position and business-type dialogs. Each show method clears it
	 * and refills it with that dialog's working copy, so only one of these dialogs can be filled
	 * at a time.
	 */
	private CommonAdapter<GroupMsgFilter> optionAdapter;
	private List<GroupMsgFilter> busiTypeFilters = new ArrayList<GroupMsgFilter>();

	private CommonAdapter<CityInfo> cityAdapter;
	private CommonAdapter<CityInfo> provinceAdapter;

	private List<CityInfo> provinceList = new ArrayList<CityInfo>();

	private ListView provinceListView;

	private ConfirmDialog2 dialogFactory;
	/* dialog */
	private Dialog positionDialog;
	private Dialog busiTypeDialog;
	private Dialog cityDialog;
	private Dialog confirmDialog;

	/**
	 * Working copies that the open dialogs edit. The adapters hold these objects, so checkbox
	 * changes land here, and the live lists change only when confirm deep-copies them back. Cancel
	 * keeps the edits here, but the next show overwrites them with a fresh copy.
	 */
	private List<GroupMsgFilter> positionFilterBackup = new ArrayList<GroupMsgFilter>();
	private List<GroupMsgFilter> busiTypeFilterBackup = new ArrayList<GroupMsgFilter>();
	/**
	 * Deep copy of provinceList shown in the city dialog. Province check states are changed here
	 * and written back to provinceList on confirm.
	 */
	private List<CityInfo> cityBackup = new ArrayList<CityInfo>();
	/* database */
	private MessageDao areaDao;
	/* choosen data */
	private String busiTypeChoices = "0";
	/**
	 * Comma-joined selected typeIds, or "0" when the "all" entry is checked. An empty string means
	 * nothing is selected, and requestCost and validateInput treat it as missing.
	 */
	private String positionChoices = "0";

	/**
	 * Zone ID of the user's province, found from AppConfig.userInfo.zoneId in setDefaultProvince.
	 */
	private int userProvinceZoneId;
	/**
	 * Index into cityBackup of the province whose cities are listed. Worker threads use it to
	 * update that province's check state.
	 */
	private int provincePosition;
	/**
	 * First visible row of the province list, saved when the city dialog closes and restored when
	 * it opens again.
	 */
	private int provinceScrollPosition;
	/**
	 * Updated by the root layout's keyboard-state callback. onKeyUp reads it to decide whether
	 * Back hides the keyboard or starts the exit flow.
	 */
	private boolean isKeyboardShown = false;

	/* network */
	private HttpRequester requestLoader;

	private List<CityInfo> cityList = new ArrayList<CityInfo>();
	/**
	 * Guards cityList, areaIdChoices and zoneIdChoices between the city worker threads and the UI
	 * thread.
	 */
	private final Object cityLock = new Object();

	/**
	 * Request code for the contact picker. onActivityResult matches it to rebuild toUids and the
	 * contact count.
	 */
	private final int contactRequestCode = 16;
	private PointsCalculator pointsCalculator;

	/**
	 * Set by the province-loading thread. showCityDialog does nothing until it is true, so the
	 * dialog never opens on an empty province list.
	 */
	private boolean provincesLoaded = false;
	TextWatcher contentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts every character, including spaces. validateInput compares the same raw length
			// with 140.
			int len = s.length();
			// Example: 150 characters gives left = -10, which is shown in the warning colour. 140
			// characters gives 0, shown in the normal colour.
			int left = 140 - len;
			if (left < 0) {
				contentCountText.setTextColor(PublishGroupMsgActivity.this
						.getResources().getColor(R.color.red_warn));
			} else {
				contentCountText.setTextColor(PublishGroupMsgActivity.this
						.getResources().getColor(R.color.text_left_title));
			}
			contentCountText.setText(new StringBuilder().append(left)
					.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place for anything the base class
		// does with views during creation.
		setContentView(R.layout.activity_publish_groupmsg);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the intent that starts this screen with the from_groupmsg_list flag that readIntent
	 * reads. It sets no entrance, so the screen opens as DIRECTORY.
	 */
	public static Intent newIntent(Context context, boolean fromGroupMsgList) {
		Intent intent = new Intent(context, PublishGroupMsgActivity.class);
		intent.putExtra("from_groupmsg_list", fromGroupMsgList);
		return intent;
	}

	/**
	 * Builds the list dialog for dialogType 0 (position) or 1 (business type). The type fixes
	 * which lists the cancel and confirm buttons act on.
	 */
	private Dialog createOptionDialog(final int dialogType) {
		Dialog dialog = new Dialog(PublishGroupMsgActivity.this,
				R.style.MDialogWithBackground);
		dialog.setContentView(R.layout.dlg_publish_groupmsg_other_choice);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		ListView choiceList = (ListView) window.findViewById(R.id.lvChoices);
		choiceList.setSelector(R.drawable.item_dlg_single_selector);
		choiceList.setAdapter(optionAdapter);
		setupOptionDialog(window, choiceList, dialogType);
		// These lists go in only at creation. The show methods clear the adapter right away and
		// add the working copy in their place.
		if (dialogType == 0) {
			optionAdapter.addAll(positionFilters);
		} else if (dialogType == 1) {
			optionAdapter.addAll(busiTypeFilters);
		}
		return dialog;
	}

	/**
	 * Sets every entry except index 0, the "all" row, to the given state. The all row itself is
	 * set by the click handler.
	 */
	private void setAllOptionsChecked(boolean isChecked) {
		int count = optionAdapter.getCount();
		for (int i = 1; i < count; i++) {
			if (isChecked) {
				optionAdapter.getItem(i).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
			} else {
				optionAdapter.getItem(i).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
			}
		}
	}

	// update the "ALL" CheckBox's state, which is item at position 0.
	private void updateAllOptionCheck() {
		// Counts checked rows from index 1 on. The all row is checked only when every other row
		// is. Example: with 5 rows and rows 1–4 checked, countCheck is 4, which equals count - 1,
		// so row 0 becomes checked. If any one is unchecked, row 0 is unchecked.
		int count = optionAdapter.getCount();
		int countCheck = 0;
		for (int i = 1; i < count; i++) {
			if (optionAdapter.getItem(i).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
				countCheck++;
			}
		}
		if (countCheck == count - 1) {
			optionAdapter.getItem(0).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
		} else {
			optionAdapter.getItem(0).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
		}
	}

	/**
	 * Wires the item toggling and the two buttons for one option dialog. Clicks change only the
	 * working copies that optionAdapter holds.
	 */
	private void setupOptionDialog(Window window, ListView choiceList,
			final int dialogType) {
		choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the clicked entry between CHECK and UNCHECK. Any other state is left as it
				// is.
				if (optionAdapter.getItem(position).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
					optionAdapter.getItem(position).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
				} else if (optionAdapter.getItem(position).check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
					optionAdapter.getItem(position).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
				}
				updateOptionCheck(position);
			}

			// Clicking the all row pushes its new state to every row. Clicking any other row
			// recomputes the all row. Either way the list is then redrawn.
			private void updateOptionCheck(int position) {
				if (position == 0) {
					if (optionAdapter.getItem(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
						setAllOptionsChecked(true);
					} else if (optionAdapter.getItem(0).check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
						setAllOptionsChecked(false);
					}
				} else {
					updateAllOptionCheck();
				}
				optionAdapter.notifyDataSetChanged();
			}
		});
		TextView confirm = (TextView) window.findViewById(R.id.tvConfirm);
		TextView cancel = (TextView) window.findViewById(R.id.tvCancel);
		// Cancel only dismisses and drops the dialog, so the working copy is thrown away when the
		// dialog is next shown.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogType == 0) {
					dismissPositionDialog();
				} else if (dialogType == 1) {
					dismissBusiTypeDialog();
				}
			}
		});
		// Confirm commits the working copy, rebuilds the summary text and choice string, closes
		// the dialog and asks for a new cost. updatePositionText/updateBusiTypeText must run
		// before requestCost, because requestCost reads the choice strings they write.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (dialogType == 0) {
						// A deep copy, so later edits in a reopened dialog do not reach the
						// committed list until confirm.
						positionFilters = AppUtils
								.deepCopy(positionFilterBackup);
						updatePositionText();
						dismissPositionDialog();
						requestCost();
					} else if (dialogType == 1) {
						busiTypeFilters = AppUtils
								.deepCopy(busiTypeFilterBackup);
						updateBusiTypeText();
						dismissBusiTypeDialog();
						requestCost();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Setting the field to null makes the next show build a new dialog.
	 */
	private void dismissPositionDialog() {
		if (positionDialog != null) {
			positionDialog.dismiss();
			positionDialog = null;
		}
	}

	private void dismissBusiTypeDialog() {
		if (busiTypeDialog != null) {
			busiTypeDialog.dismiss();
			busiTypeDialog = null;
		}
	}

	/**
	 * Builds the two-pane city dialog: provinces on the left and the selected province's cities on
	 * the right. It keeps the province ListView in a field so that dismissCityDialog and
	 * restoreCitySelection can reach it.
	 */
	private Dialog createCityDialog() {
		Dialog dialog = new Dialog(PublishGroupMsgActivity.this,
				R.style.MDialogWithBackground);
		dialog.setContentView(R.layout.dlg_publish_groupmsg_city_choice);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		provinceListView = (ListView) window.findViewById(R.id.lvProvince);
		ListView cityList = (ListView) window.findViewById(R.id.lvCities);
		setupProvinceList(provinceListView);
		setupCityList(cityList);
		bindCityDialogButtons(window);
		return dialog;
	}

	/**
	 * Cancel leaves provinceList and zoneIdChoices as they were. The province states and area IDs
	 * edited in the dialog are replaced from them on the next show.
	 */
	private void bindCityDialogButtons(Window window) {
		TextView confirm = (TextView) window.findViewById(R.id.tvConfirm);
		TextView cancel = (TextView) window.findViewById(R.id.tvCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissCityDialog();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Commits the province check states that the dialog edited.
					provinceList = AppUtils.deepCopy(cityBackup);
					// Copies the edited zone IDs into the committed set under the lock, because
					// worker threads may still be changing areaIdChoices.
					synchronized (cityLock) {
						zoneIdChoices = AppUtils.deepCopy(areaIdChoices);
					}
					updateCityText();
					dismissCityDialog();
					requestCost();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves the province list's scroll position before dismissing, so the next opening of the
	 * dialog scrolls back to it.
	 */
	private void dismissCityDialog() {
		if (cityDialog != null) {
			provinceScrollPosition = provinceListView
					.getFirstVisiblePosition();
			cityDialog.dismiss();
			cityDialog = null;
		}
	}

	/**
	 * Reopening the dialog resets the working copies from the committed data, then reselects and
	 * reloads the current province's cities.
	 */
	private void showCityDialog() {
		// Taps made before the province thread has finished are ignored.
		if (provincesLoaded) {
			if (cityDialog == null) {
				cityDialog = createCityDialog();
			}
			try {
				provinceAdapter.clear();
				// Both working copies are fresh deep copies. Changes from a cancelled earlier
				// session are dropped here.
				cityBackup = AppUtils.deepCopy(provinceList);
				areaIdChoices = AppUtils.deepCopy(zoneIdChoices);
				provinceAdapter.addAll(cityBackup);
				restoreCitySelection(provinceListView);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cityDialog.show();
		}
	}

	/**
	 * Builds the position summary and positionChoices from the committed filters. Example: with
	 * all unchecked and entries 2 and 4 (names B and D) checked, the text is "B , D" and
	 * positionChoices is "2,4". With nothing checked, both are empty. Entry 0 must exist.
	 */
	public void updatePositionText() {
		int total = positionFilters.size();
		StringBuffer positionText = new StringBuffer();
		// When the all row is checked, only its name is shown and the choice is the single value
		// "0", whatever the other rows hold.
		if (positionFilters.get(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
			positionText.append(positionFilters.get(0).name);
			positionChoices = "0";
		} else {
			int flag = 0;
			// Starts empty, so a selection with no checked rows leaves positionChoices empty.
			positionChoices = "";
			for (int i = 1; i < total; i++) {
				if (positionFilters.get(i).check_state != GroupMsgFilter.CHECK_STATE_UNCHECK) {
					if (flag == 0) {
						positionText.append(positionFilters.get(i).name);
						positionChoices = new StringBuilder()
								.append(positionFilters.get(i).typeId)
								.toString();
						flag = 1;
					} else {
						positionText.append(" , ");
						positionText.append(positionFilters.get(i).name);
						positionChoices = new StringBuilder()
								.append(positionChoices).append(",")
								.append(positionFilters.get(i).typeId)
								.toString();
					}
				}
			}
		}
		positionItem.setContent(positionText.toString());
	}

	/**
	 * Same algorithm as updatePositionText, applied to the business-type filters and
	 * busiTypeChoices.
	 */
	private void updateBusiTypeText() {
		int total = busiTypeFilters.size();
		StringBuffer busiTypeText = new StringBuffer();
		if (busiTypeFilters.get(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
			busiTypeText.append(busiTypeFilters.get(0).name);
			busiTypeChoices = "0";
		} else {
			int flag = 0;
			busiTypeChoices = "";
			for (int i = 1; i < total; i++) {
				if (busiTypeFilters.get(i).check_state != GroupMsgFilter.CHECK_STATE_UNCHECK) {
					if (flag == 0) {
						busiTypeText.append(busiTypeFilters.get(i).name);
						busiTypeChoices = new StringBuilder()
								.append(busiTypeFilters.get(i).typeId)
								.toString();
						flag = 1;
					} else {
						busiTypeText.append(" , ");
						busiTypeText.append(busiTypeFilters.get(i).name);
						busiTypeChoices = new StringBuilder()
								.append(busiTypeChoices).append(",")
								.append(busiTypeFilters.get(i).typeId)
								.toString();
					}
				}
			}
		}
		busiTypeItem.setContent(busiTypeText.toString());
	}

	/**
	 * Lists the names of every province that is fully or partly selected (state not UNCHECK),
	 * joined by " , ". Example: "A , B".
	 */
	private void updateCityText() {
		int position = 0;
		int len = provinceList.size();
		StringBuffer cityText = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (provinceList.get(i).check_state != CityInfo.CHECK_STATE_UNCHECK) {
				if (position == 0) {
					cityText.append(provinceList.get(i).CN);
					position = 1;
				} else {
					cityText.append(" , ");
					cityText.append(provinceList.get(i).CN);
				}
			}
		}
		busiAreaItem.setContent(cityText.toString());
	}

	/**
	 * Highlights the province at provincePosition, loads its cities and scrolls to the saved
	 * position. provincePosition must be a valid index into cityBackup.
	 */
	private void restoreCitySelection(ListView provinceList) {
		provinceAdapter.setSelectedPosition(provincePosition);
		loadCitiesForProvince(cityBackup.get(provincePosition).zone_id);
		provinceList.setSelection(provinceScrollPosition);
	}

	/**
	 * Reuses the dialog while it exists, but always refills the shared adapter with a fresh copy
	 * of the committed filters.
	 */
	private void showBusiTypeDialog() {
		if (busiTypeDialog == null) {
			busiTypeDialog = createOptionDialog(1);
		}
		try {
			optionAdapter.clear();
			busiTypeFilterBackup = AppUtils.deepCopy(busiTypeFilters);
			optionAdapter.addAll(busiTypeFilterBackup);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		busiTypeDialog.show();
	}

	/**
	 * Same flow as showBusiTypeDialog, for the position filters.
	 */
	private void showPositionDialog() {
		if (positionDialog == null) {
			positionDialog = createOptionDialog(0);
		}
		try {
			optionAdapter.clear();
			positionFilterBackup = AppUtils.deepCopy(positionFilters);
			optionAdapter.addAll(positionFilterBackup);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		positionDialog.show();
	}

	/**
	 * Keeps areaIdChoices free of duplicates, so it behaves like a set of zone-ID strings.
	 */
	private void addAreaId(final int zoneId) {
		String zoneIdString = new StringBuilder().append(zoneId).toString();
		if (!areaIdChoices.contains(zoneIdString)) {
			areaIdChoices.add(zoneIdString);
		}
	}

	/**
	 * The argument is a String, so List.remove(Object) runs and removes by value, not by index.
	 */
	private void removeAreaId(int zoneId) {
		String zoneIdString = new StringBuilder().append(zoneId).toString();
		if (areaIdChoices.contains(zoneIdString)) {
			areaIdChoices.remove(zoneIdString);
		}
	}

	/**
	 * The city pane. Row 0 is the "all" row built by loadCities, and the other rows are single
	 * cities.
	 */
	private void setupCityList(ListView cityListView) {
		cityListView.setDividerHeight(0);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row 0 toggles every city of the current province. Other rows toggle one city.
				if (position != 0) {
					toggleCity(position);
				} else {
					toggleAllCities();
				}
			}

			// Runs on a worker thread under cityLock, then copies cityList into the adapter on the
			// UI thread. The province entry becomes CHECK_ALL when all cities are checked and
			// UNCHECK when all are unchecked.
			private void toggleAllCities() {
				new Thread(new Runnable() {
					public void run() {
						synchronized (cityLock) {
						if (cityList.get(0).check_state == CityInfo.CHECK_STATE_UNCHECK) {
							// Skips row 0, whose zone_id is -1, so that value is never added to
							// areaIdChoices.
							checkAllZones(cityList.subList(1, cityList.size()));
							cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
							cityBackup.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK_ALL;
						} else if (cityList.get(0).check_state == CityInfo.CHECK_STATE_CHECK) {
							// Includes row 0. Its -1 ID is never in areaIdChoices, so removeAreaId
							// does nothing for it.
							uncheckAllZones(cityList);
							cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
							cityBackup.get(provincePosition).check_state = CityInfo.CHECK_STATE_UNCHECK;
						}
						// The adapter is refilled from cityList under the lock because the list
						// may be rebuilt by another loading thread.
						runOnUiThread(new Runnable() {
							public void run() {
								synchronized (cityLock) {
									cityAdapter.clear();
									cityAdapter.addAll(cityList);
								}
								provinceAdapter.notifyDataSetChanged();
							}
						});
						}
					}
				}).start();
			}

			// Runs on the UI thread. It flips one city and keeps areaIdChoices in step with it,
			// then refreshAllState recomputes the all row and the province state.
			private void toggleCity(int position) {
				synchronized (cityLock) {
				if (cityList.get(position).check_state == CityInfo.CHECK_STATE_UNCHECK) {
					cityList.get(position).check_state = CityInfo.CHECK_STATE_CHECK;
					addAreaId(cityList.get(position).zone_id);
				} else if (cityList.get(position).check_state == CityInfo.CHECK_STATE_CHECK) {
					cityList.get(position).check_state = CityInfo.CHECK_STATE_UNCHECK;
					removeAreaId(cityList.get(position).zone_id);
				}
				}
				// Called outside the lock, so the worker can take cityLock once this block has
				// released it.
				refreshAllState();
			}

			// Counts the cities, rows 1 to end, whose zone IDs are in areaIdChoices. All of them
			// gives CHECK_ALL on the province, none gives UNCHECK and some gives CHECK. Example: 3
			// cities with 2 chosen gives count 2, which is not len - 1 = 3, so the all row is
			// unchecked and the province becomes CHECK.
			private void refreshAllState() {
				new Thread(new Runnable() {
					public void run() {
						synchronized (cityLock) {
						int count = 0;
						int len = cityList.size();
						for (int i = 1; i < len; i++) {
							CityInfo provinceInfo = cityList.get(i);
							if (areaIdChoices
									.contains(new StringBuilder()
											.append(provinceInfo.zone_id)
											.toString())) {
								count++;
							}
						}
						if (count == len - 1) {
							cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
							cityBackup.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK_ALL;
						} else {
							cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
							// The province state has three values, while the all row only has
							// checked or unchecked.
							if (count == 0) {
								cityBackup.get(provincePosition).check_state = CityInfo.CHECK_STATE_UNCHECK;
							} else {
								cityBackup.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK;
							}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								synchronized (cityLock) {
									cityAdapter.clear();
									cityAdapter.addAll(cityList);
								}
								provinceAdapter.notifyDataSetChanged();
							}
						});
						}
					}
				}).start();
			}
		});
		cityListView.setAdapter(cityAdapter);
	}

	/**
	 * Clicking a province makes it current and loads its cities into the right pane.
	 */
	private void setupProvinceList(ListView provinceList) {
		provinceList.setDividerHeight(AppUtils.dpToPx(this, 1.0F));
		provinceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Stored so the worker threads update the check state of the province
						// whose cities are shown.
						provincePosition = position;
						provinceAdapter.setSelectedPosition(position);
						loadCitiesForProvince(cityBackup.get(position).zone_id);
					}
				});
		provinceList.setAdapter(provinceAdapter);
	}

	/**
	 * Loads the cities on a worker thread, then copies cityList into cityAdapter on the UI thread.
	 */
	private void loadCitiesForProvince(int provinceId) {
		AppUtils.logDebug("PublishGroupMsgActivity", "province_id = "
				+ provinceId);
		loadCities(provinceId, new CityLoadCallback() {
			public void onCitiesLoaded() {
				synchronized (cityLock) {
					cityAdapter.clear();
					cityAdapter.addAll(cityList);
				}
			}
		});
	}

	/**
	 * Rebuilds cityList as an "all" row followed by the province's cities from areaDao, marking
	 * each one whose zone ID is already in areaIdChoices. The callback is posted to the UI thread
	 * once the list is built.
	 */
	private void loadCities(final int province_id, final CityLoadCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (cityLock) {
				// The whole rebuild is under cityLock, so a toggle thread never sees a half-built
				// list.
				cityList.clear();
				CityInfo allCities = new CityInfo();
				allCities.CN = getResources().getString(R.string.all).toString();
				// -1 marks the synthetic all row. It is never a real city ID, because
				// checkAllZones skips this row.
				allCities.zone_id = -1;
				cityList.add(allCities);

				// The database query runs while cityLock is held.
				List<CityInfo> queriedCities = areaDao.queryCities(province_id);
				int num = queriedCities.size();
				int count = 0;
				AppUtils.logDebug("PublishGroupMsgActivity",
						"mAreasChoice size = " + areaIdChoices.size());
				for (int i = 0; i < num; i++) {
					CityInfo cityInfo = queriedCities.get(i);
					if (areaIdChoices
							.contains(new StringBuilder()
									.append(cityInfo.zone_id).toString())) {
						cityInfo.check_state = CityInfo.CHECK_STATE_CHECK;
						count++;
					}
					cityList.add(cityInfo);
				}
				// Example: 4 cities with all 4 chosen checks the all row, and 3 of 4 leaves it
				// unchecked. A province with no cities gives 0 == 0, so its all row starts
				// checked.
				if (count == num) {
					cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
				} else {
					cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
				}
				// Posted from inside the lock, but it runs later on the UI thread, where the
				// callback takes cityLock again to read the list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onCitiesLoaded();
					}
				});
				}
			}
		}).start();
	}

	/**
	 * Leaves at once when the trimmed text is empty. Otherwise it shows the confirm dialog, whose
	 * confirm button finishes the activity.
	 */
	private void confirmExit() {
		String initContent = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(initContent)) {
			AppUtils.finishActivity(PublishGroupMsgActivity.this);
		} else {
			confirmDialog.show();
		}
	}

	/**
	 * Handles Back on key up. The first press closes a shown keyboard, and a later press goes
	 * through confirmExit.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			AppUtils.logDebug("PublishGroupMsgActivity", "isKybdsOut = "
					+ isKeyboardShown);
			// The soft-input mode is set on the window and also on the attributes object read
			// above.
			if (isKeyboardShown) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				isKeyboardShown = false;
			} else {
				confirmExit();
			}
			// Back is always consumed here, so the default finish never runs for it.
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Needs entrance to be final, so it runs after readIntent. requestCost, calcJifen and the cost
	 * warning read the cost per item from it.
	 */
	private void initPointsCalculator() {
		pointsCalculator = new PointsCalculator(this, entrance);
	}

	/**
	 * All three adapters must exist before any dialog is created, because the dialog builders bind
	 * their list views to them.
	 */
	private void initAdapters() {
		initProvinceAdapter();
		initCityAdapter();
		initOptionAdapter();
	}

	/**
	 * Checkboxes are neither clickable nor focusable, so the row click handler in
	 * setupOptionDialog gets every tap.
	 */
	private void initOptionAdapter() {
		optionAdapter = new CommonAdapter<GroupMsgFilter>(this,
				R.layout.item_multiple_choice) {
			@Override
			protected void convert(ViewHolder viewHolder, GroupMsgFilter item,
					int position) {
				viewHolder.setText(R.id.tvChoiceName, item.name);
				bindCheckBox(viewHolder, item);
			}

			void bindCheckBox(ViewHolder viewHolder, GroupMsgFilter item) {
				CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCheckStatus);
				cb.setClickable(false);
				cb.setFocusable(false);
				if (item.check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
					cb.setChecked(false);
				} else if (item.check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
					cb.setChecked(true);
				}
			}
		};
	}

	/**
	 * Province rows show a name, a three-state checkbox and a highlight for the current province.
	 * Their checkboxes stay clickable so a whole province can be toggled without listing its
	 * cities.
	 */
	private void initProvinceAdapter() {
		provinceAdapter = new CommonAdapter<CityInfo>(this,
				R.layout.item_multiple_choice) {
			@Override
			protected void convert(ViewHolder viewHolder, final CityInfo item,
					final int position) {
				viewHolder.setText(R.id.tvChoiceName, item.CN);
				bindCheckBox(viewHolder, item);
				bindSelection(viewHolder, item, position);
			}

			// The current province gets a white background, a selected name and a hidden right
			// divider, which joins it visually to the city pane.
			private void bindSelection(ViewHolder viewHolder, CityInfo item,
					final int position) {
				if (getSelectedPosition() == position) {
					AppUtils.logDebug("PublishGroupMsgActivity",
							"province check = " + position);
					viewHolder.getView(R.id.llItemBg).setBackgroundResource(
							R.color.white);
					viewHolder.getView(R.id.tvChoiceName).setSelected(true);
					viewHolder.getView(R.id.ivDividerRight).setVisibility(View.INVISIBLE);
				} else {
					viewHolder.getView(R.id.llItemBg).setBackgroundResource(
							R.drawable.item_click_gray);
					viewHolder.getView(R.id.tvChoiceName).setSelected(false);
					viewHolder.getView(R.id.ivDividerRight).setVisibility(View.VISIBLE);
				}
			}

			// Maps the three province states onto the checkbox. CHECK_ALL is checked, CHECK
			// (partial) is selected but unchecked, so the drawable can show a third look, and
			// UNCHECK is neither.
			void bindCheckBox(ViewHolder viewHolder, final CityInfo item) {
				CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCheckStatus);
				if (item.check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
					cb.setChecked(true);
					cb.setSelected(false);
				} else if (item.check_state == CityInfo.CHECK_STATE_UNCHECK) {
					cb.setChecked(false);
					cb.setSelected(false);
				} else if (item.check_state == CityInfo.CHECK_STATE_CHECK) {
					cb.setSelected(true);
					cb.setChecked(false);
				}
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping cycles UNCHECK to CHECK_ALL, and CHECK_ALL or CHECK back to
						// UNCHECK. A partly chosen province is cleared by one tap.
						if (item.check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
							item.check_state = CityInfo.CHECK_STATE_UNCHECK;
						} else if (item.check_state == CityInfo.CHECK_STATE_UNCHECK) {
							item.check_state = CityInfo.CHECK_STATE_CHECK_ALL;
						} else if (item.check_state == CityInfo.CHECK_STATE_CHECK) {
							item.check_state = CityInfo.CHECK_STATE_UNCHECK;
						}
						applyCheckState(item.check_state, item.zone_id);
					}
				});
			}

			// Applies a whole-province toggle on a worker thread. It queries the province's
			// cities, adds or removes all their zone IDs, and then refreshes the province list on
			// the UI thread.
			private void applyCheckState(final int check_state,
					final int zone_id) {
				new Thread(new Runnable() {
					public void run() {
						// The query uses the province's zone_id as the parent ID, the same way
						// loadCitiesForProvince does, and returns new objects separate from
						// cityList.
						List<CityInfo> cityList = areaDao
								.queryCities(zone_id);
						synchronized (cityLock) {
						if (check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
							checkAllZones(cityList);
						} else if (check_state == CityInfo.CHECK_STATE_UNCHECK) {
							uncheckAllZones(cityList);
						}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								notifyDataSetChanged();
								// Reloads the right pane only when the toggled province is the one
								// shown, so its checkboxes match the new areaIdChoices.
								if (cityBackup.get(provincePosition).zone_id == zone_id) {
									loadCitiesForProvince(zone_id);
								}
							}
						});
					}
				}).start();
			}
		};
	}

	/**
	 * City checkboxes are display-only, and toggling is done by the list's item click handler.
	 */
	private void initCityAdapter() {
		cityAdapter = new CommonAdapter<CityInfo>(this,
				R.layout.item_multiple_choice) {
			@Override
			protected void convert(ViewHolder viewHolder, CityInfo item,
					int position) {
				viewHolder.setText(R.id.tvChoiceName, item.CN);
				viewHolder.getView(R.id.llItemBg).setBackgroundResource(
						R.drawable.item_click);
				bindCheckBox(viewHolder, item);
			}

			void bindCheckBox(ViewHolder viewHolder, CityInfo item) {
				CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCheckStatus);
				cb.setButtonDrawable(R.drawable.cb_dlg_multiple_city);
				cb.setClickable(false);
				cb.setFocusable(false);
				if (item.check_state == CityInfo.CHECK_STATE_UNCHECK) {
					cb.setChecked(false);
				} else if (item.check_state == CityInfo.CHECK_STATE_CHECK) {
					cb.setChecked(true);
				}
			}
		};
	}

	/**
	 * Marks each given city checked and adds its zone ID. Callers hold cityLock.
	 */
	private void checkAllZones(List<CityInfo> cityInfo) {
		int zoneSize = cityInfo.size();
		for (int i = 0; i < zoneSize; i++) {
			cityInfo.get(i).check_state = CityInfo.CHECK_STATE_CHECK;
			addAreaId(cityInfo.get(i).zone_id);
		}
	}

	/**
	 * Marks each given city unchecked and removes its zone ID. Callers hold cityLock.
	 */
	private void uncheckAllZones(List<CityInfo> cityInfo) {
		int zoneSize = cityInfo.size();
		for (int i = 0; i < zoneSize; i++) {
			cityInfo.get(i).check_state = CityInfo.CHECK_STATE_UNCHECK;
			removeAreaId(cityInfo.get(i).zone_id);
		}
	}

	/**
	 * Builds both filter lists from string-array resources. Each entry's typeId is its array
	 * index, so index 0 is the all row with typeId 0. Everything starts checked, which matches the
	 * "0" defaults of positionChoices and busiTypeChoices.
	 */
	private void loadFilterOptions() {
		// build Position filter data
		String[] arrPosition = getResources().getStringArray(
				R.array.dlg_groupmsg_position);
		for (int tmpIndex = 0, len = arrPosition.length; tmpIndex < len; tmpIndex++) {
			GroupMsgFilter positionFilter = new GroupMsgFilter();
			positionFilter.name = arrPosition[tmpIndex];
			positionFilter.typeId = tmpIndex;
			// Starting with every entry checked makes the first dialog show "all" selected.
			positionFilter.check_state = GroupMsgFilter.CHECK_STATE_CHECK;
			positionFilters.add(positionFilter);
		}

		// build Busitype filter data
		String[] arrBusiType = getResources().getStringArray(
				R.array.dlg_busi_type);
		for (int tmpIndex = 0, len = arrBusiType.length; tmpIndex < len; tmpIndex++) {
			GroupMsgFilter busiTypeFilter= new GroupMsgFilter();
			busiTypeFilter.name = arrBusiType[tmpIndex];
			busiTypeFilter.typeId = tmpIndex;
			busiTypeFilter.check_state = GroupMsgFilter.CHECK_STATE_CHECK;
			busiTypeFilters.add(busiTypeFilter);
		}

		// With every entry checked, the summary is just the all row's name, the same result as
		// updateBusiTypeText/updatePositionText.
		busiTypeItem.setContent(busiTypeFilters.get(0).name);
		positionItem.setContent(positionFilters.get(0).name);
		loadProvincesAsync();
	}
	
	/**
	 * Runs the province query off the UI thread. provincesLoaded is set last, after provinceList
	 * and the default position are ready.
	 */
	private void loadProvincesAsync(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				provinceList.addAll(areaDao.queryProvinces());
				// Must run after the provinces are added, because it searches provinceList for the
				// user's province.
				setDefaultProvince();
				provincesLoaded = true;
			}
		}).start();
	}
	/**
	 * Makes the user's own province the first one shown. Example: if the user's province has
	 * zone_id 12 and is third in the list, provincePosition becomes 2. If none matches, it stays
	 * 0.
	 */
	private void setDefaultProvince(){
		userProvinceZoneId = areaDao.findProvinceId(AppConfig.userInfo.zoneId);
		provincePosition = 0;
		if (provinceList != null) {
			int zoneIdLength = provinceList.size();
			for (int i = 0; i < zoneIdLength; i++) {
				AppUtils.logDebug("PublishGroupMsgActivity", "mProvince id = "
						+ provinceList.get(i).zone_id
						+ " mUserProvinceZoneid = " + userProvinceZoneId);
				if (provinceList.get(i).zone_id == userProvinceZoneId) {
					provincePosition = i;
					AppUtils.logDebug("PublishGroupMsgActivity",
							"setProvinceDefault  zone id = "
									+ provinceList.get(i).zone_id + " position = "
									+ provincePosition);
					break;
				}
			}
		}
		// Also scrolls the first opening of the dialog to that province.
		provinceScrollPosition = provincePosition;
	}

	/**
	 * The confirm dialog used by confirmExit. Confirming it finishes the activity without sending.
	 */
	private void initConfirmDialog() {
		dialogFactory = new ConfirmDialog2(PublishGroupMsgActivity.this);
		confirmDialog = dialogFactory
				.createDialog(
						getResources()
								.getString(R.string.publish_groupmsg_cancel_warn)
								.toString(),
						new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onConfirm() {
								AppUtils.finishActivity(PublishGroupMsgActivity.this);
							}

							@Override
							public void onCancel() {
							}
						});
	}

	/**
	 * Sets the line limits on the item texts, then shows zero recipients and zero cost until a
	 * cost is known, and applies the entrance's title and visible items.
	 */
	private void setupViews() {
		// hide input keyboard
		AppUtils.hideKeyboard(this,
				findViewById(R.id.mllPublish));
		busiAreaItem.getTextViewContent().setMaxLines(2);
		busiAreaItem.getTextViewContent().setEllipsize(TextUtils.TruncateAt.END);
		busiTypeItem.getTextViewContent().setMaxLines(1);
		busiTypeItem.getTextViewContent().setEllipsize(TextUtils.TruncateAt.END);
		positionItem.getTextViewContent().setMaxLines(1);
		positionItem.getTextViewContent().setEllipsize(TextUtils.TruncateAt.END);
		contactCheckItem.getTextViewContent().setMaxLines(1);
		contactCheckItem.getTextViewContent().setEllipsize(TextUtils.TruncateAt.END);
		addressListCheckItem.getTextViewContent().setMaxLines(1);
		addressListCheckItem.getTextViewContent().setEllipsize(TextUtils.TruncateAt.END);

		// Passing null fills the post-number and cost tips with "0", and also reads the user's
		// current balance into userJifen.
		applyCost(null);

		updateTitleByEntrance();
	}

	/**
	 * CONNECTION and ADDRESSLIST hide the three filter items, because their recipients come from
	 * picker activities instead.
	 */
	private void updateTitleByEntrance() {
		if (entrance != null) {
			switch (entrance) {
			case DIRECTORY:
				titleText.setText(R.string.publish_groupmsg_title);
				contactCheckItem.setVisibility(View.GONE);
				showRecipientItems();
				break;

			case CONNECTION:
				titleText.setText(R.string.publish_groupmsg_title_1);
				contactCheckItem.setVisibility(View.VISIBLE);
				hideRecipientItems();
				break;
			case ADDRESSLIST:
				titleText.setText(R.string.publish_groupmsg_title);
				addressListCheckItem.setVisibility(View.VISIBLE);
				hideRecipientItems();
				break;
			default:
				titleText.setText(R.string.publish_groupmsg_title);
				contactCheckItem.setVisibility(View.GONE);
				showRecipientItems();
				break;
			}
			contentEdit.setHint(R.string.publish_groupmsg_hint);
		}
	}

	/**
	 * Hidden items cannot be tapped, so the filter dialogs and requestCost are only reached in
	 * DIRECTORY mode.
	 */
	private void hideRecipientItems() {
		busiTypeItem.setVisibility(View.GONE);
		busiAreaItem.setVisibility(View.GONE);
		positionItem.setVisibility(View.GONE);
	}

	private void showRecipientItems() {
		busiTypeItem.setVisibility(View.VISIBLE);
		busiAreaItem.setVisibility(View.VISIBLE);
		positionItem.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PublishGroupMsgActivity");
	}

	/**
	 * Dismissing and nulling the dialogs before pausing makes them get rebuilt on the next show.
	 */
	@Override
	protected void onPause() {
		dismissBusiTypeDialog();
		dismissPositionDialog();
		dismissCityDialog();
		super.onPause();
		Analytics.onPageEnd(this, "PublishGroupMsgActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks run in order, and only the first failure is shown. The order is empty text, more than
	 * 140 characters, entrance-specific recipients, a cost still being calculated, zero cost
	 * (except ADDRESSLIST), then the balance check. Only passing all of them returns true.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		String content = contentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AlertUtil.showWarn(this, R.string.error_post_groupmsg_empty_content,
					alertLayout);
		} else if (contentEdit.getText().length() > 140) {
			AlertUtil.showWarn(this,
					R.string.error_post_groupmsg_content_toolong, alertLayout);
		} else {
			// CONNECTION needs picked contacts and ADDRESSLIST needs picked entries. Every other
			// entrance needs areas, position and business type chosen.
			switch (entrance) {
			case CONNECTION:
				if (contactCount <= 0) {
					AlertUtil.showWarn(this,
							R.string.error_post_groupmsg_empty_contact,
							alertLayout);
					return isValid;
				}
				break;
			case ADDRESSLIST:
				// addressListCount counts both the posted and the SMS recipients, so an SMS-only
				// pick passes this check.
				if (addressListCount == 0) {
					AlertUtil.showWarn(this,
							R.string.error_post_groupmsg_empty_address_list,
							alertLayout);
					return isValid;
				}
				break;
			default:
				// areaIdsParam is the zone string that requestCost last built. It stays empty
				// until a city selection has been confirmed.
				if (TextUtils.isEmpty(areaIdsParam)) {
					AlertUtil.showWarn(this,
							R.string.error_post_groupmsg_empty_areas,
							alertLayout);
					return isValid;
				}
				if (TextUtils.isEmpty(positionChoices)) {
					AlertUtil.showWarn(this,
							R.string.error_post_groupmsg_empty_position,
							alertLayout);
					return isValid;
				}
				if (TextUtils.isEmpty(busiTypeChoices)) {
					AlertUtil.showWarn(this,
							R.string.error_post_groupmsg_empty_busitype,
							alertLayout);
					return isValid;
				}
				break;
			}
			// Blocks sending while a cost reply is pending, so the confirm dialog never shows a
			// stale cost.
			if(isCalculatingCost){
				AlertUtil.showWarn(this, R.string.error_post_groupmsg_empty_cost_calculating, alertLayout);
			} else if (costJifen.equals("0") && entrance != PublishEntrance.ADDRESSLIST) {
				AlertUtil.showWarn(this, R.string.error_post_groupmsg_num_null, alertLayout);
			} else if(checkPoints()) {
				isValid = true;
			}
		}
		return isValid;
	}
	/**
	 * Returns whether the balance covers costJifen. A shortfall also shows the warning. Example:
	 * userJifen "30" and costJifen "45" fails, and "45" and "45" passes.
	 */
	private boolean checkPoints(){
		boolean isEnough = false;
		try{
			if(Integer.parseInt(userJifen) < Integer.parseInt(costJifen)){
				AlertUtil.showWarn(PublishGroupMsgActivity.this,
						R.string.error_post_groupmsg_jifen_noenugh, alertLayout);
			} else {
				isEnough = true;
			}
		} catch(Exception e){
			// A value that does not parse, such as an empty userJifen, is treated as not enough.
			AppUtils.logDebug("PublishGroupMsgActivity", "e = " + e.toString());
			AlertUtil.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_jifen_noenugh, alertLayout);
		}
		return isEnough;
	}

	/**
	 * Callback for the actual post. It is used by every entrance that posts to the server.
	 */
	private HttpCallbacks.HttpCallback2 costCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onSuccess(String result) {
			AppUtils.logDebug("PublishGroupMsgActivity",
					"response_json_string = " + result);
			// Any successful reply is handled as status 1, whatever the parsed body holds.
			GroupMsgCost status = (GroupMsgCost) AppUtils.fromJson(result, GroupMsgCost.class);
			handlePostResult(1, status);
			requestLoader.dismissLoading();
			// Runs after handlePostResult has already started the next screen or finished.
			AppUtils.finishActivity(PublishGroupMsgActivity.this);
		}

		@Override
		public void onResultError(int statusCode) {
			// Error statuses go through the same mapping, which turns the negative codes into
			// warnings. Statuses it doesn't list show nothing.
			handlePostResult(statusCode, null);
			requestLoader.dismissLoading();
		}

		@Override
		public void onNetworkError() {
			requestLoader.dismissLoading();
		}

		@Override
		public void onStatusError(int statusCode) {
			requestLoader.dismissLoading();
		}

		@Override
		public void onException(Exception e) {
			requestLoader.dismissLoading();
		}
	};

	/**
	 * Shows a loading message and posts the content with the cost per item. Extra parameters
	 * depend on the entrance. For CONNECTION and ADDRESSLIST nothing is posted when toUids is
	 * empty.
	 */
	private void postGroupMsg() {
		requestLoader.setLoading(true);
		requestLoader.showLoading(R.string.publish_warn);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", contentEdit.getText().toString());
		// Sends the per-item cost, not the total. The total shown to the user is worked out
		// separately.
		params.put("jifen", pointsCalculator.getCostPerItem());

		switch (entrance) {
		case DIRECTORY: {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("position", positionChoices);
			map.put("busiType", busiTypeChoices);
			// Records the chosen position and business-type strings as an analytics event before
			// posting.
			Analytics.onEvent(PublishGroupMsgActivity.this, "XMkA_GROUPMSG", map);

			params.put("areas", areaIdsParam);
			params.put("busiType", busiTypeChoices);
			params.put("position", positionChoices);
			String urlGroupMsgDirectory = "http://www.groupmsg.example/soft.php/soft/api/post_group_msg?d=android&ver=3.6&sign=";
			requestLoader.post(urlGroupMsgDirectory, params, costCallback,
					true, false);
			break;
		}
		case CONNECTION:
			// toUids holds the comma-joined uids built in onActivityResult or
			// refreshSelectedRecipients.
			if (!TextUtils.isEmpty(toUids)) {
				params.put("to_uid", toUids);
				String urlGroupMsgContact = "http://www.groupmsg.example/soft.php/soft/api/post_group_msg_contacts?d=android&ver=3.6&sign=";
				requestLoader.post(urlGroupMsgContact, params, costCallback,
						true, false);
			}
			break;
		case ADDRESSLIST:
			if (!TextUtils.isEmpty(toUids)) {
				params.put("to_uid", toUids);
				String urlGroupMsgContact = "http://www.groupmsg.example/soft.php/soft/api/post_group_msg_contacts?d=android&ver=3.6&sign=";
				requestLoader.post(urlGroupMsgContact, params, costCallback,
						true, false);
			}
			break;
		}
	}

	/**
	 * Shows a string resource as a warning in the alert layout.
	 */
	private void showToast(Activity activity, int stringId) {
		AlertUtil.showWarn(activity, activity.getResources().getString(stringId),
				alertLayout);
	}

	/**
	 * Uses request code 6 and hands over the SMS list and text when address-list entries still
	 * need an SMS. Otherwise it uses request code 1, whose result makes onActivityResult finish
	 * this screen.
	 */
	private void goToGroupList(){
		
		Intent i = new Intent(this, MessageGroupListActivity.class);
		int request_code = 1;
		if(entrance == PublishEntrance.ADDRESSLIST && smsList.size() != 0){
			i.putExtra("sms_list", (Serializable) smsList);
			i.putExtra("sms_body", contentEdit.getText().toString());
			request_code = 6;
		}
		AppUtils.startActivityForResult(this, i, request_code);
	}
	
	/**
	 * Turns the numbered server statuses into warnings. Only status 1 counts as success.
	 */
	private void handlePostResult(int status, GroupMsgCost costResp) {
		switch (status) {
		case -1:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_uid);
			break;
		case -2:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_content);
			break;
		case -3:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_areas);
			break;
		case -4:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_other);
			break;
		case -6:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_content_toolong);
			break;
		case -5:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_jifen_noenugh);
			break;
		case -8:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_out_limit);
			break;
		// The success text is the server's msg when there is one, and the default string
		// otherwise.
		case 1:
			AlertUtil.showSuccess(
					PublishGroupMsgActivity.this,
					(null == costResp || TextUtils.isEmpty(costResp.msg)) ? getResources()
							.getString(
									R.string.publish_groupmsg_post_successed)
							: costResp.msg, alertLayout);
			// Lowers the stored balance before leaving, so the next screen sees the new value.
			deductJifen(costResp);
			// Ends with setResult/finish when started from the group message list. Otherwise it
			// opens that list.
			if (fromGroupMsgList) {
				setResult(RESULT_OK);
				finish();
			} else {
				goToGroupList();
			}
			break;
		}
	}

	/**
	 * Subtracts the cost in the reply from the cached balance and saves it. Example: "100" minus
	 * "15" stores "85". A reply without data leaves the balance as it is.
	 */
	private void deductJifen(GroupMsgCost costResp) {
		if (costResp != null && costResp.data != null) {
			int currJifen, costJifen;
			currJifen = Integer.parseInt(AppConfig.userInfo.jifen);
			costJifen = Integer.parseInt(costResp.data.costJifen);
			AppConfig.userInfo.jifen = ""+(currJifen-costJifen);
			PrefUtil.saveUserInfo(this, AppConfig.userInfo);
		}
	}

	/**
	 * Needs a network connection and valid input. ADDRESSLIST with no posted recipients goes
	 * straight to the SMS confirmation, and every other case confirms a server post.
	 */
	private void onSendClicked() {
		if (!AppUtils.isNetworkAvailable(this)) {
			AlertUtil.showWarn(PublishGroupMsgActivity.this, R.string.no_network,
					alertLayout);
		} else if (validateInput()) {
			switch(entrance){
			case ADDRESSLIST:
				// An empty sendMsgList means every picked entry is SMS-only, so nothing is posted
				// to the server.
				if(sendMsgList.size() == 0){
					confirmSendSms();
				} else {
					confirmPost();
				}
				break;
			default:
				confirmPost();
				break;
			}
		}
	}

	/**
	 * Joins the committed zone IDs with commas. Example: ["101","205"] gives "101,205", and an
	 * empty list gives "".
	 */
	private String joinSelectedZoneIds() {
		StringBuffer choicesStr = new StringBuffer();
		int choicesSize = zoneIdChoices.size();
		for (int i = 0; i < choicesSize; i++) {
			if (i == 0) {
				choicesStr.append(zoneIdChoices.get(i));
			} else {
				choicesStr.append(",");
				choicesStr.append(zoneIdChoices.get(i));
			}
		}
		return choicesStr.toString();
	}

	/**
	 * Callback for the cost query. Every failure path calls applyCost(null), which clears
	 * isCalculatingCost and shows zero, so sending is never left blocked.
	 */
	private HttpCallbacks.HttpCallback2 costQueryCallback = new HttpCallbacks.HttpCallback2(){
		@Override
		public void onStatusError(int statusCode) {
			applyCost(null);
		}

		@Override
		public void onSuccess(String result) {
			AppUtils.logDebug("PublishGroupMsgActivity",
					"response_json_string = " + result);
			GroupMsgCost costData = (GroupMsgCost) AppUtils.fromJson(result, GroupMsgCost.class);
			applyCost(costData);
		}

		@Override
		public void onResultError(int statusCode) {
			applyCost(null);
		}

		@Override
		public void onNetworkError() {
			applyCost(null);
		}

		@Override
		public void onException(Exception e) {
			applyCost(null);
		}
	};

	/**
	 * areaIdsParam is the last zone string that requestCost built. isCalculatingCost is true while
	 * a cost query is pending. costJifen is the total cost as a numeric string. userJifen is the
	 * balance that showCostTip read.
	 */
	private String areaIdsParam = "";
	private boolean isCalculatingCost = false;
	private String costJifen = "0";
	private String userJifen = "";

	/**
	 * DIRECTORY cost path. It rebuilds areaIdsParam and, when all three selections are present,
	 * marks the cost as calculating and asks the server. If any selection is empty, it shows zero
	 * at once.
	 */
	void requestCost() {
		areaIdsParam = joinSelectedZoneIds();
		AppUtils.logDebug("PublishGroupMsgActivity",
				"mAreasZoneIDChoices = " + areaIdsParam + " mPositionChoices = "
						+ positionChoices + " mBusiTypeChoices = "
						+ busiTypeChoices);
		// An empty string here means no rows were selected. An "all" selection is "0", which is
		// not empty.
		if (TextUtils.isEmpty(positionChoices)
				|| TextUtils.isEmpty(busiTypeChoices)
				|| TextUtils.isEmpty(areaIdsParam)) {
			applyCost(null);
		} else {
			// Sets isCalculatingCost before the request, so validateInput refuses to send until
			// the reply arrives.
			showCalculatingCost();
			requestLoader.setLoading(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("areas", areaIdsParam);
			params.put("busiType", busiTypeChoices);
			params.put("position", positionChoices);
			params.put("jifen", pointsCalculator.getCostPerItem());
			String urlGroupMsgCost = "http://www.groupmsg.example/soft.php/soft/api/get_post_group_msg_cost?d=android&ver=3.6&sign=";
			requestLoader.post(urlGroupMsgCost, params, costQueryCallback, true, false);
		}
	}
	/**
	 * Shared end point for every cost source: the server reply, the local contact count or null
	 * for zero. It resets the flag and defaults, then redraws both tips.
	 */
	protected void applyCost(GroupMsgCost costData) {
		isCalculatingCost = false;
		String postNum = "0";
		costJifen = "0";
		if (costData != null) {
			postNum = costData.data.postNum;
			costJifen = costData.data.costJifen;
		}
		showPostNumTip(postNum);
		showCostTip();
	}

	/**
	 * Shows tip1 + postNum + tip2 with the number in orange. Example: with tip1 of length 4 and
	 * postNum "25", the span covers indices 4 to 6.
	 */
	private void showPostNumTip(String postNum) {
		postNumText.setTextColor(getResources().getColor(R.color.text_left_title));
		String tip1 = getResources()
				.getString(R.string.publish_groupmsg_objects_tip1).toString();
		String tip2 = getResources()
				.getString(R.string.publish_groupmsg_objects_tip2).toString();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(tip1);
		stringBuilder.append(postNum);
		stringBuilder.append(tip2);
		// The span is placed before the optional SMS note is appended, so it covers only the
		// number.
		stringBuilder.setSpan(new ForegroundColorSpan(PublishGroupMsgActivity.this
				.getResources().getColor(R.color.text_orange)), tip1.length(),
				stringBuilder.length() - tip2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// In ADDRESSLIST mode with SMS recipients, a note about them is added.
		if(entrance == PublishEntrance.ADDRESSLIST && smsList != null && smsList.size() != 0){			
			stringBuilder.append(getString(R.string.msg_group_has_sms));
		}
		postNumText.setText(stringBuilder);
	}

	/**
	 * Builds the cost line from an optional shortfall prefix, tip1, costJifen, tip2 and userJifen.
	 * The two numbers are coloured by offsets counted from the end.
	 */
	private void showCostTip() {
		costText.setTextColor(getResources().getColor(R.color.text_left_title));
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		String costTip1 = getResources().getString(
				R.string.publish_groupmsg_cost_tip1);
		String costTip2 = getResources().getString(
				R.string.publish_groupmsg_cost_tip2);
		// Reads the cached balance here, so checkPoints and the later checks compare against the
		// latest value.
		userJifen = AppConfig.userInfo.jifen;
		String costTipNoEnough = getResources().getString(
				R.string.publish_groupmsg_cost_tip_cost_noenough);
		// checkPoints is called for both the prefix and its colour, and each call that fails also
		// shows the shortfall warning.
		if(!checkPoints()){
			stringBuilder.append(costTipNoEnough);
		}
		stringBuilder.append(costTip1);
		stringBuilder.append(costJifen);
		stringBuilder.append(costTip2);
		stringBuilder.append(userJifen);
		if(!checkPoints()){
			stringBuilder.setSpan(new ForegroundColorSpan(PublishGroupMsgActivity.this
					.getResources().getColor(R.color.red_warn)), 0,
					costTipNoEnough.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		// Colours costJifen by counting back from the end. Example: costJifen "12", tip2 of length
		// 5 and userJifen "30" in a 20-character line give the span 11 to 13.
		stringBuilder.setSpan(new ForegroundColorSpan(PublishGroupMsgActivity.this
				.getResources().getColor(R.color.text_orange)), stringBuilder.length() - userJifen.length()
				- costTip2.length() - costJifen.length(), stringBuilder.length()
				- userJifen.length() - costTip2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Colours the trailing balance digits, such as the last 2 characters for "30".
		stringBuilder.setSpan(new ForegroundColorSpan(PublishGroupMsgActivity.this
				.getResources().getColor(R.color.text_orange)), stringBuilder.length()
				- userJifen.length(), stringBuilder.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		costText.setText(stringBuilder);
	}

	/**
	 * Shows the calculating text in both tip views and sets the flag that validateInput checks.
	 * applyCost clears it.
	 */
	private void showCalculatingCost() {
		isCalculatingCost = true;
		postNumText.setText(R.string.publish_groupmsg_num_calculating);
		postNumText.setTextColor(getResources().getColor(R.color.text_orange));
		costText.setTextColor(getResources().getColor(R.color.text_orange));
		costText.setText(R.string.publish_groupmsg_cost_calculating);
	}
	/**
	 * Confirmation for ADDRESSLIST sends that have only SMS recipients. Confirming hands the
	 * message to the SMS app.
	 */
	private void confirmSendSms(){
		String message = getResources().getString(R.string.publish_sms_confirm_warn);
		dialogFactory.createDialog(message, new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onConfirm() {
				sendSms();
			}

			@Override
			public void onCancel() {
				
			}
		}).show();
	}

	/**
	 * Joins the phone numbers with ";" into one smsto URI. Example: "111" and "222" give
	 * "smsto:111;222". The message text is passed as sms_body.
	 */
	private void sendSms() {
		StringBuffer msglist = new StringBuffer();
		for(int i=0; i<smsList.size();i++){
			if(i != 0){
				msglist.append(";");
			}
			msglist.append(smsList.get(i).phone);
		}
		Uri smsToUri = Uri.parse("smsto:" + msglist); 
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
		intent.putExtra("sms_body", contentEdit.getText().toString());
		startActivity(intent);
		// Finishes right after handing off, because nothing is posted to the server in this path.
		finish();
	}


	/**
	 * Puts the current cost line text into the confirm message, so the user confirms the figures
	 * on screen.
	 */
	private void confirmPost(){
		String strTpl = getResources().getString(
				R.string.publish_groupmsg_confirm_warn);
		String finalMessage = String.format(strTpl, costText.getText()
				.toString());
		dialogFactory.createDialog(finalMessage,
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onConfirm() {
						postGroupMsg();
					}

					@Override
					public void onCancel() {

					}
				}).show();
		
	}
	/**
	 * Sends, shows or hides the cost explanation, or starts the exit flow, depending on the
	 * clicked view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cptxGroupmsgSend:
			onSendClicked();
			break;
		case R.id.tvGroupmsgCost:
			toggleCostWarn();
			break;
		case R.id.ivBack:
			confirmExit();
			break;
		}
	}

	/**
	 * Shows or hides the cost explanation with an animation. The text is refilled with the current
	 * cost per item each time it appears.
	 */
	public void toggleCostWarn() {
		if (costWarnText.getVisibility() == View.VISIBLE) {
			costWarnText.setVisibility(View.GONE);
			costWarnText.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_out_warn));
		} else if (costWarnText.getVisibility() == View.GONE) {
			costWarnText.setText(String.format(
					getString(R.string.publish_groupmsg_cost_warn),
					pointsCalculator.getCostPerItem()));
			costWarnText.setVisibility(View.VISIBLE);
			costWarnText.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_in_warn));
		}
	}

	/**
	 * Updates the explanation text only while it is visible. A hidden one is refilled by
	 * toggleCostWarn when it next appears.
	 */
	public void refreshCostWarn() {
		if (costWarnText.getVisibility() == View.VISIBLE) {
			costWarnText.setText(String.format(
					getString(R.string.publish_groupmsg_cost_warn),
					pointsCalculator.getCostPerItem()));
		}
	}
	/**
	 * Results from the address list picker. smsList holds entries reached by SMS, sendMsgList
	 * holds entries posted with uids, and checkedList is passed back to the picker as its earlier
	 * selection.
	 */
	private List<PhoneNumInfo> smsList;
	private List<PhoneNumInfo> sendMsgList;
	private List<PhoneNumInfo> checkedList;
	/**
	 * Code 1 comes back from the group list and closes this screen. Code 7 brings address-list
	 * picks. contactRequestCode brings picked contacts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The group list was opened after a successful post, so this screen closes behind it.
		case 1:
			finish();
			break;
		// Only a RESULT_OK with data replaces the three lists, so a cancelled picker keeps the
		// earlier selection.
		case 7:
			if (data != null && resultCode == Activity.RESULT_OK) {
				smsList = (List<PhoneNumInfo>) data.getSerializableExtra("sms_list");
				sendMsgList = (List<PhoneNumInfo>) data.getSerializableExtra("send_msg_list");
				checkedList = (List<PhoneNumInfo>) data.getSerializableExtra("checked_list");
				refreshSelectedRecipients();
			}
			break;
		// The contacts data is kept in contactsData even when it is null, so the picker is later
		// opened with the latest selection.
		case contactRequestCode:
			if (data != null) {
				contactsData = (ContactsData) data.getSerializableExtra("uids");
				// onActivityResult runs on the UI thread, so this Runnable runs at once, before
				// requestCostForContacts reads contactCount.
				runOnUiThread(new Runnable() {
					public void run() {
						if (contactsData != null) {
							List<ContactInfo> contacts = contactsData.list;
							StringBuffer uids = new StringBuffer();
							for (ContactInfo tmpContact : contacts) {
								if (tmpContact.isCheck) {
									uids.append(tmpContact.uid).append(",");
								}
							}
							// Joins the checked uids. Example: uids 5 and 9 give "5,9,]", then
							// "5,9", so the count is 2. None checked gives "]", then "", so the
							// count is 0.
							toUids = uids.append("]").toString().trim()
									.replace(",]", "");
							// Removes the bracket that is left when no trailing comma came before
							// it.
							toUids = toUids.replace("]", "");
							if (!TextUtils.isEmpty(toUids)) {
								contactCount = toUids.split(",").length;
								costJifen = String.valueOf(contactCount);
							} else {
								contactCount = 0;
								costJifen = "0";
							}
							contactCheckItem.getTextViewContent().setText(
									String.format(getResources().getString(
											R.string.contacts_checked),
											contactCount));
						}
					}
				});
				// Works out the cost locally from contactCount, which the Runnable above has just
				// set.
				requestCostForContacts();
			}
			AppUtils.logDebug("PublishGroupMsgActivity",
					"this is from check contact.");
			break;
		}
	}
	/**
	 * contactsData is the last contact picker result. addressListCount counts posted plus SMS
	 * entries. contactCount counts uids in toUids. toUids is the comma-joined uid string sent as
	 * to_uid.
	 */
	private ContactsData contactsData = null;
	private int addressListCount = 0;
	private int contactCount = 0;
	private String toUids = null;

	/**
	 * Updates the count shown for address-list picks. It builds toUids from the entries that have
	 * uids, then works out the local cost for them.
	 */
	private void refreshSelectedRecipients() {
		// Both lists must be non-null, which holds after a successful code 7 result.
		addressListCount = sendMsgList.size() + smsList.size();
		addressListCheckItem.getTextViewContent().setText(
				String.format(getResources().getString(
						R.string.contacts_checked),addressListCount));
		if (sendMsgList.size() > 0) {
			// On the UI thread this runs straight away, so contactCount is set before
			// requestCostForContacts.
			runOnUiThread(new Runnable() {
				public void run() {
					StringBuffer uids = new StringBuffer("");
					for (PhoneNumInfo tmpContact : sendMsgList) {
						uids.append(tmpContact.uid).append(",");
					}
					toUids = uids.append("]").toString().trim()
							.replace(",]", "");
					toUids = toUids.replace("]", "");
					if (!TextUtils.isEmpty(toUids)) {
						contactCount = toUids.split(",").length;
						costJifen = String.valueOf(contactCount);
					} else {
						contactCount = 0;
						costJifen = "0";
					}
				}
			});
		}
		// With no posted entries the count and cost are zero. Only SMS recipients remain, and they
		// cost nothing here.
		if(sendMsgList.size() == 0){
			contactCount = 0;
			costJifen = String.valueOf(contactCount);	
		}
		requestCostForContacts();
	}

	/**
	 * Stores the given value directly as costJifen, the figure that validateInput and checkPoints
	 * test.
	 */
	void setPostNum(String postNum) {
		costJifen = postNum;
	}

	/**
	 * refreshes UI according to the count number of the contacts number
	 */
	void requestCostForContacts() {
		// Local cost path for picked contacts. It builds a GroupMsgCost like the server reply,
		// with postNum as the count and costJifen from calcJifen, so applyCost draws it the same
		// way. A zero count shows zero.
		if (contactCount > 0) {
			showCalculatingCost();
			GroupMsgCost costData = new GroupMsgCost();
			GroupMsgCostData costDataData = new GroupMsgCostData();
			costDataData.costJifen = String.valueOf(calcJifen(contactCount));
			costDataData.postNum = String.valueOf(contactCount);
			costData.data = costDataData;
			applyCost(costData);
		} else {
			applyCost(null);
		}
	}

	/**
	 * Total cost is count times the cost per item, and it is only worked out for CONNECTION and
	 * ADDRESSLIST. Example: 3 recipients at "2" each gives 6. Other entrances give 0.
	 */
	private int calcJifen(int check_count_param) {
		int total_jifen = 0;
		if (PublishEntrance.CONNECTION == entrance
				|| PublishEntrance.ADDRESSLIST == entrance) {
			total_jifen = check_count_param
					* Integer.valueOf(pointsCalculator.getCostPerItem());
		}
		return total_jifen;
	}

	@Override
	public void readIntent() {
		Intent intent = getIntent();
		if(intent != null) {
			fromGroupMsgList = intent.getBooleanExtra("from_groupmsg_list", false);
			entranceKey = intent.getStringExtra("com.pelrirex.xunjia.msgbox.PublishGroupMsgActivity.KEY_ENTRANCE");
			// The entrance is replaced only when the extra is present, so the DIRECTORY default
			// stays otherwise.
			if (intent.hasExtra("Entrance")) {
				entrance = (PublishEntrance) intent.getSerializableExtra("Entrance");
			}
		}
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleText = (TextView) findViewById(R.id.tvTitle);
		rootLayout = (MyLinearLayout) findViewById(R.id.mllPublish);
		// main view
		contentEdit = (EditText) findViewById(R.id.etPublishContent);
		costWarnText = (TextView) findViewById(R.id.tvGroupmsgWarn);

		// items 
		contentCountText = (TextView) findViewById(R.id.tvContentNum);
		busiTypeItem = (ItemText) findViewById(R.id.itBusiType);
		busiAreaItem = (ItemText) findViewById(R.id.itBusiArea);
		positionItem = (ItemText) findViewById(R.id.itPosition);
		postNumText = (TextView) findViewById(R.id.tvGroupmsgPostNum);
		costText = (TextView) findViewById(R.id.tvGroupmsgCost);
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxGroupmsgSend);
		contactCheckItem = (ItemText) findViewById(R.id.itContactCheck);
		addressListCheckItem = (ItemText) findViewById(R.id.itAddressListCheck);
	}

	/**
	 * Order matters. The DAO and requester must exist before loadFilterOptions starts the province
	 * thread and before the cost tips are drawn. The adapters are built after the filters, and the
	 * points calculator last, before any dialog or cost request can use them.
	 */
	@Override
	public void initViews() {
		areaDao = MessageDao.getInstance(this);
		requestLoader = new HttpRequester(this);
		// Also starts loading the provinces in the background.
		loadFilterOptions();
		requestLoader.setAlertLayout(alertLayout);
		contentCountText.setText("140");
		setupViews();
		initConfirmDialog();
		initAdapters();
		initPointsCalculator();
	}

	/**
	 * Wires the clicks, the keyboard-state tracking, the character counter and each item's picker.
	 */
	@Override
	public void setListeners() {
		costText.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		rootLayout.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// These state values are the ones the root layout reports for the keyboard being
				// shown and hidden.
				case -3:
					isKeyboardShown = true;
					break;
				case -2:
					isKeyboardShown = false;
					break;
				}
			}
		});
		contentEdit.addTextChangedListener(contentWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);
		busiTypeItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBusiTypeDialog();
			}
		});
		busiAreaItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PublishGroupMsgActivity.this,
						contentEdit);
				showCityDialog();
			}
		});
		positionItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPositionDialog();
			}
		});
		contactCheckItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PublishGroupMsgActivity.this,
						contentEdit);
				ActivityTransition
						.overrideTransition(
								R.anim.slide_in_right,
								R.anim.alpha_out_left);
				// Passes the earlier contact selection so the picker can restore it. The result
				// comes back under contactRequestCode.
				Intent intent = new Intent(
						PublishGroupMsgActivity.this,
						CheckContactFragmentActivity.class);
				if (contactsData != null) {
					intent.putExtra("uids", contactsData);
				}
				startActivityForResult(intent, contactRequestCode);
			}
		});
		addressListCheckItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PublishGroupMsgActivity.this,
						contentEdit);
				ActivityTransition
						.overrideTransition(
								R.anim.slide_in_right,
								R.anim.alpha_out_left);
				Intent intent = new Intent(
						PublishGroupMsgActivity.this,
						CheckAddressListActivity.class);
				if (contactsData != null) {
					intent.putExtra("uids", contactsData);
				}
				// The earlier address-list picks come from the last result if there is one, and
				// otherwise from this activity's own intent extra.
				if(checkedList != null){
					intent.putExtra("PhoneInfoHistroy",(Serializable) checkedList);
				} else {
					intent.putExtra("PhoneInfoHistroy",getIntent().getSerializableExtra("PhoneInfoHistroy"));
				}
				// The result comes back under request code 7 and is handled in onActivityResult.
				startActivityForResult(intent, 7);
			}
		});
	}

}
