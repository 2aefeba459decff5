/*
 * Groups the dashboard, modules, banner and more sections of one workbench.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

public class WorkBenchInfo extends BaseInfo {
	public DashboardInfo dashboard;
	public ModulesInfo modules;
	public BannerInfo banner;
	public MoreInfo more;

}
