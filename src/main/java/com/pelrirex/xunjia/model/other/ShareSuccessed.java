/*
 * Defines two enums, one for the kind of content shared and one for the target platform. Each
 * constant pairs a text label with a numeric id, and toString joins them as id, underscore, label.
 */
package com.pelrirex.xunjia.model.other;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class ShareSuccessed extends CustomDataModel {
	public enum ShareContentType {
		APP("app", 1), News("news", 2), Business("business", 3);

		private String label;
		private int id;

		ShareContentType(String lab, int i) {
			label = lab;
			id = i;
		}

		@Override
		public String toString() {
			// The id comes first, so News gives "2_news".
			return id + "_" + label;
		}

		public int getId() {
			return id;
		}
	}

	public enum SharePlatform {
		QQ("qq", 1), QZone("qzone", 2), WeChatSession("WeChatSession", 3), WeChatTimeline("WeChatTimeline", 4), SinaWeibo(
				"SinaWeibo", 5), TencentWeibo("TencentWeibo", 6), SMS("SMS", 7);

		private String label;
		private int id;

		SharePlatform(String lab, int i) {
			label = lab;
			id = i;
		}

		@Override
		public String toString() {
			// For example, WeChatTimeline gives "4_WeChatTimeline" and SMS gives "7_SMS".
			return id + "_" + label;
		}

		public int getId() {
			return id;
		}
	}
}
