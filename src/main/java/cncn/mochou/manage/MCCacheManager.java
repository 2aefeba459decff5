/*
 * Static helpers that wipe cached state: user, message and token manager data, or the network
 * store through MCCnCnDao.
 */
package cncn.mochou.manage;

import cncn.mochou.dao.MCCnCnDao;

public class MCCacheManager {
	/**
	 * 清除缓存数据
	 */
	public static void clearCacheData() {
		MCUserManager.getInstance().clearData();
		MCMsgManager.getInstance().clearData();
		MCTokenManager.getInstance().clearData();
	}

	/**
	 * 清除网络缓存
	 */
	public static void clearNetWorkCache() {
		MCCnCnDao.clear();
	}
}
