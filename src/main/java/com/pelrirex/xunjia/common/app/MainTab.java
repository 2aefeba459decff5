/*
 * Defines the main screen's tabs as enum constants, each pairing a position, a title string
 * resource, an icon drawable resource and the Fragment class to show. The constants form three
 * sets that reuse the same positions: five default tabs, five supplier tabs and three guide tabs.
 * Positions are therefore unique only within one set.
 */
package com.pelrirex.xunjia.common.app;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.guider.MessageFragmentG;
import com.pelrirex.xunjia.common.guider.MineFragmentGuider;
import com.pelrirex.xunjia.common.guider.WorkenchFragmentG;
import com.pelrirex.xunjia.common.message_new.ui.MessageFragment;
import com.pelrirex.xunjia.common.message_new.ui.MessageSupplierFragment;
import com.pelrirex.xunjia.common.mine.MineFragment;
import com.pelrirex.xunjia.common.mine.MineSupplierFragment;
import com.pelrirex.xunjia.common.peer_new.MainPeerFragment;
import com.pelrirex.xunjia.common.purchase.MainPurchaseFragment;
import com.pelrirex.xunjia.common.workench.WorkenchFragmentII;
import com.pelrirex.xunjia.common.workench.WorkenchFragmentSupplierII;

public enum MainTab {

	/**
	 * A tab's position is its first argument, not its ordinal, so reordering declarations changes
	 * values() order but not tabIndex.
	 */
	JOBHOME(0, R.string.tab_name_job_home, R.drawable.tab_name_job_home, WorkenchFragmentII.class), SUPPLIERJOBHOME(0,
			R.string.tab_name_job_home_s, R.drawable.tab_name_job_home_s, WorkenchFragmentSupplierII.class),
			/**
			 * The guide set covers only positions 0 to 2, and its home tab reuses the default home
			 * icon with its own title.
			 */
			GUIDEJOBHOME(0,
			R.string.tab_name_job_home_g, R.drawable.tab_name_job_home, WorkenchFragmentG.class), PURCHASE(1,
			R.string.tab_name_purchase, R.drawable.tab_name_purchase, MainPurchaseFragment.class), SUPPLIERPURCHASE(1,
					R.string.tab_name_purchase, R.drawable.tab_name_purchase, MainPurchaseFragment.class),
			GUIDEMESSAGE(1, R.string.tab_name_message,
					R.drawable.tab_name_message, MessageFragmentG.class), PEER(2, R.string.tab_name_peer, R.drawable.tab_name_peer,
					MainPeerFragment.class),
			/**
			 * Supplier tabs differ from default ones mostly by icon; SUPPLIERPEER shows the same
			 * fragment as PEER, and SUPPLIERPURCHASE matches PURCHASE in every value.
			 */
			SUPPLIERPEER(2, R.string.tab_name_peer, R.drawable.tab_name_peer_s, MainPeerFragment.class), GUIDEME(2,
					R.string.tab_name_me, R.drawable.tab_name_me, MineFragmentGuider.class), MESSAGE(3,
							R.string.tab_name_message, R.drawable.tab_name_message, MessageFragment.class),
			SUPPLIERMESSAGE(3, R.string.tab_name_message, R.drawable.tab_name_message_s, MessageSupplierFragment.class),
			ME(4, R.string.tab_name_me, R.drawable.tab_name_me, MineFragment.class), SUPPLIER(4, R.string.tab_name_me,
					R.drawable.tab_name_me_s, MineSupplierFragment.class);

	private int tabIndex; // Tab的排序位置
	private int titleRes; // Tab的标题
	private int iconRes; // Tab的图标(UnClick状态)
	private Class<?> fragmentClass; // Tab对应的Fragment类名

	/**
	 * Enum constructors are private by rule, so only the constants above can create instances.
	 */
	private MainTab(int tabIndex, int titleRes, int iconRes, Class<?> fragmentClass) {
		this.tabIndex = tabIndex;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.fragmentClass = fragmentClass;
	}

	/**
	 * Label and title are the same string resource id.
	 */
	public int getLabelRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

}
