/*
 * Combines account, workbench and guest-shop data with a time string into one snapshot.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

public class CurrentStatsInfo extends BaseInfo {
	public AcctInfo acct;
	public WorkBenchInfo workbench;
	public String time;
	public YoukeInfo youke;

}
