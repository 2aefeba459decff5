package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNewReviewDataItem extends BaseModel {

	public String pID;//pID是被评论的对象 0是不存在 如果为其他值 就是返回被评论对象信息
	public String uName;
	public String pUID;
	public String uid;
	public String auth_flag;//0，认证 1迅捷身份证 2电话认证 3公司授权证明 4公司授权证明
	public String hiQ;//投票有用数
	/**
	 * Compare as strings, e.g. "1".equals(liked), which also copes with a null value.
	 */
	public String liked;//是否喜欢：0未喜欢 1喜欢
	public String review;
	public String pUName;
	public String likeCount;//喜欢人数
	public String reviewID;
	public String createAt;
	
	
}
