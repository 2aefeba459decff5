package com.example.hybrid.param;

/**
 * 分享返回
 *
 */

public class HybridParamShareResult {
	//{“isShareSuccess”:true, “sharePlatform”:微信好友|微信朋友圈}
	private String isShareSuccess;
	private String sharePlatform;

	/**
	 * Both values are kept as strings, and unlike the other param classes the getters return null
	 * when a value was not set.
	 */
	public HybridParamShareResult(String isShareSuccess, String sharePlatform) {
		this.isShareSuccess = isShareSuccess;
		this.sharePlatform = sharePlatform;
	}

	public String getIsShareSuccess() {
		return isShareSuccess;
	}

	public void setIsShareSuccess(String isShareSuccess) {
		this.isShareSuccess = isShareSuccess;
	}

	public String getSharePlatform() {
		return sharePlatform;
	}

	public void setSharePlatform(String sharePlatform) {
		this.sharePlatform = sharePlatform;
	}
}
