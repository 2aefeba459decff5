/*
 * Holds app update details in one nested UpdateDataInfo. Every field is a public String, including
 * forceUpdate, so callers must parse flag values themselves.
 */
package com.pelrirex.xunjia.common.app.entities;

import com.pelrirex.linechat.model.base.BaseModel;

import java.io.Serializable;

public class UpdateInfo extends BaseModel implements Serializable {
	
	public UpdateDataInfo data;
	
	/**
	 * A non-static inner class, so each instance needs an enclosing UpdateInfo to be constructed.
	 */
	public class UpdateDataInfo extends BaseModel implements Serializable{
		
		/** 更新类型 */
		public String type;
		
		/** 更新标题 */
		public String title;
		
		/** 更新说明 */
		public String content;
		
		/** 更新按钮显示的文字 */
		public String confirm_btn_title;
		
		/** 更新地址 */
		public String update_url;
		
		public String forceUpdate;
		
		public String weblink;
		
	}

}
