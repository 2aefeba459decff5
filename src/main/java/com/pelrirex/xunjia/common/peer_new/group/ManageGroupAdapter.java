/*
 * Shows a list of contact groups where each row can be renamed or deleted. Each row has a name
 * label, a toggle image and a hidden delete button; the toggle is made invisible for the two fixed
 * group names. The rows share one field, openDeleteButton, which tracks the delete button last
 * revealed, and any touch-down on a row or tap on a name or toggle first closes that button.
 * Rename and delete send a request through HttpRequester, and on success they update the local
 * MessageStore and the in-memory group list before the list is refreshed.
 */
package com.pelrirex.xunjia.common.peer_new.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.dialog.AlertDialogBuilder;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer_new.model.GroupInfor;

import java.util.HashMap;
import java.util.List;

public class ManageGroupAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, build dialogs, show toasts, make requests and obtain the MessageStore.
	 */
	private Activity activity;
	private LayoutInflater inflater; // 得到一个LayoutInfalter对象用来导入布局
	/**
	 * Shared across all rows' listeners. Every click and touch handler checks it first, so an open
	 * delete button absorbs the next tap instead of letting the tap act.
	 */
	private Button openDeleteButton;
	/**
	 * Held by reference, so the removal in deleteGroup and the rename in requestRename change the
	 * caller's list too.
	 */
	private List<GroupItem> groups = null;

	/** 构造函数 */
	public ManageGroupAdapter(Activity activity, List<GroupItem> groups) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.groups = groups;
	}

	public void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}

	/**
	 * Swaps in the new list and redraws every row.
	 */
	public void updateGroups(List<GroupItem> groups) {
		setGroups(groups);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ManageHolder holder = null;
		// A new row is inflated and its views are cached once in a ManageHolder stored as the tag.
		// Recycled rows reuse that holder, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ManageHolder();
			convertView = inflater.inflate(R.layout.list_manage_group_item,
					null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			holder.showButton = (ImageView) convertView
					.findViewById(R.id.imgShowButton);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btnDel);

			convertView.setTag(holder);
		} else {
			holder = (ManageHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may still show the delete button it had for
		// another position.
		holder.deleteButton.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the toggle's space, so names stay aligned across rows.
		if ("好友".equals(groups.get(position).gname)
				|| "同事".equals(groups.get(position).gname)) {
			holder.showButton.setVisibility(View.INVISIBLE);
		} else {
			holder.showButton.setVisibility(View.VISIBLE);
		}

		// The holder is copied to a final local so the anonymous listener can reach this row's
		// delete button.
		final ManageHolder clickHolder = holder;
		holder.showButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any tracked delete button is showing, even one on another row, the tap only
				// hides it. Only when none is open does this row's button appear and become the
				// tracked one.
				if (openDeleteButton != null
						&& openDeleteButton.getVisibility() == View.VISIBLE) {
					openDeleteButton.setVisibility(View.GONE);
				} else {
					clickHolder.deleteButton.setVisibility(View.VISIBLE);
					openDeleteButton = clickHolder.deleteButton;
				}

			}
		});

		// A touch-down while a delete button is open hides it and returns true, consuming the
		// event. Otherwise the method returns false so normal row handling continues.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (openDeleteButton != null
							&& openDeleteButton.getVisibility() == View.VISIBLE) {
						openDeleteButton.setVisibility(View.GONE);
						return true;
					}
				}
				return false;
			}
		});

		holder.nameView.setText(groups.get(position).gname);
		// A tap on the name first closes any open delete button and stops there. The fixed names
		// get a toast; any other name opens the rename dialog.
		holder.nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (openDeleteButton != null
						&& openDeleteButton.getVisibility() == View.VISIBLE) {
					openDeleteButton.setVisibility(View.GONE);
					return;
				}

				if ("好友".equals(groups.get(position).gname)
						|| "同事".equals(groups
								.get(position).gname)) {
					Toast.makeText(activity, "默认分组名称不可修改",
							Toast.LENGTH_SHORT).show();
				} else {
					showRenameDialog(groups.get(position).gname,
							groups.get(position).gid, position);
				}
			}
		});

		// Deletion asks for confirmation first. The positive button hides the tracked delete
		// button, then deletes the group at the position captured when this row was bound.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new AlertDialogBuilder(activity).build()
						.setTitle("删除分组")
						.setMessage("确定要删除分组吗？删除分组后分组内同行将移动到默认的好友分组")
						.setPositiveButton("删除", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openDeleteButton.setVisibility(View.GONE);
								deleteGroup(groups.get(position).gid, position);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			}
		});

		return convertView;
	}

	/**
	 * Sends the gid to the delete endpoint. The reply is parsed as Contacts carrying the full
	 * group list and contact list, and the current user's stored contacts and groups are replaced
	 * with it.
	 */
	private void deleteGroup(String gid, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		// The progress message shows during the request; each callback dismisses it, so it closes
		// whatever the outcome.
		final HttpRequester requester = new HttpRequester(activity, "正在发送请求...");
		requester.request(ApiUrls.BASE_URL + ApiUrls.DELETE_GROUP, params,
				new ApiRequestHelper.ApiCallback() {

					@Override
					public void onSuccess(String dataString) {
						AppLog.logDebug("ManageAdapter", "delete result: "
								+ dataString);
						requester.dismissProgress();
						Contacts data = AppLog.fromJson(dataString,
								Contacts.class);
						MessageStore store = MessageStore.getInstance(activity);
						// Wipe first, then save: the store ends up matching the server reply
						// exactly instead of merging with stale rows.
						store.deleteContactInfos(AppConfig.currentUser.uid);
						store.deleteContactGroups(AppConfig.currentUser.uid);
						store.saveContactGroups(data.data.groupinfo,
								AppConfig.currentUser.uid);
						store.saveContacts(data.data.list,
								AppConfig.currentUser.uid);
						// The row leaves the shown list only after the store is rewritten, then
						// the list redraws.
						groups.remove(position);
						notifyDataSetChanged();
					}

					@Override
					public void onServiceError(int statusCode) {
						requester.dismissProgress();
					}

					@Override
					public void onNoNetwork() {
						requester.dismissProgress();
					}

					@Override
					public void onParseError(Exception e) {
						requester.dismissProgress();
					}

					@Override
					public void onBusinessError(int code) {
						requester.dismissProgress();
					}
				}, true, false);
	}

	/**
	 * Pre-fills the current name. Empty input shows a toast; input equal to the old name sends
	 * nothing; any other text goes to requestRename.
	 */
	private void showRenameDialog(final String name, final String gid,
			final int position) {
		final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
		dialog.create().setTitle("编辑分组").setSubTitle("请输入新的分组名称")
				.setInputText(name)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!"".equals(dialog.getInputText())) {
							if (!dialog.getInputText().equals(name)) {
								requestRename(dialog.getInputText(), gid,
										position);
							}
						} else {
							ToastUtils.showShortToast("分组名不能为空");
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Sends gid and the new gname to the edit endpoint. On success the name changes in the list
	 * and in the store; the store rename uses the gid from the reply, not the one passed in.
	 */
	private void requestRename(final String name, String gid,
			final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		params.put("gname", name);
		final HttpRequester requester = new HttpRequester(activity, "正在发送请求...");
		requester.request(ApiUrls.BASE_URL + ApiUrls.EDIT_GROUP, params,
				new ApiRequestHelper.ApiCallback() {

					@Override
					public void onSuccess(String dataString) {
						AppLog.logDebug("ManageAdapter", "edit result: "
								+ dataString);
						requester.dismissProgress();
						GroupInfor data = AppLog.fromJson(
								dataString, GroupInfor.class);
						groups.get(position).gname = name;
						notifyDataSetChanged();
						MessageStore store = MessageStore.getInstance(activity);
						store.renameContactGroup(AppConfig.currentUser.uid,
								data.data.gid, name);

					}

					@Override
					public void onServiceError(int statusCode) {
						requester.dismissProgress();
					}

					@Override
					public void onNoNetwork() {
						requester.dismissProgress();
					}

					@Override
					public void onParseError(Exception e) {
						requester.dismissProgress();
					}

					@Override
					public void onBusinessError(int code) {
						requester.dismissProgress();
					}
				}, true, false);
	}

	/**
	 * Views cached per row and kept in the row's tag between binds.
	 */
	static class ManageHolder {
		// 根据自定义的Item布局加载布局
		TextView nameView;
		ImageView showButton;
		Button deleteButton;
	}

}
