/*
 * Models the detail of one line order. The response wrapper holds a single SupLineOrderMsgData,
 * which carries the order's number, dates, agent, contact and remark fields plus two lists: the
 * price packages chosen for the order (SupOderPriceElement) and the visitors travelling on it
 * (Visitor). The three element types are public non-static inner classes, so each instance is
 * bound to an enclosing SupLineOrderMsgModel.
 */
package com.pelrirex.xunjia.supplier.workench.order.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SupLineOrderMsgModel extends CustomDataModel {

	public class SupLineOrderMsgData extends BaseModel implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized instances readable across builds as long as
		 * the field layout stays compatible.
		 */
		private static final long serialVersionUID = 2697899275900564803L;

		/**
		 * "total_price": "430", "total_num": "2", "visitors_name": "头",
		 * "send_teamtime": "2015-06-16", "support": "风洞", "return_time":
		 * "2015-06-16", "visitors_mobile": "11223", "agent":
		 * "青岛,济南,烟台全直辖市及部分市县", "name": "头发很少", "order_s_n": "kX1QxkACHRao",
		 * "line_id": "3", "remark": "",
		 */
		public int total_price;
		public int total_num;
		public String visitors_name;
		public String send_teamtime;
		public String support;
		public String return_time;
		public String visitors_mobile;
		public String agent;
		public String name;
		public String order_s_n;
		public String line_id;
		public String remark;
		public String order_no;
		public String travel_service;
		public String checked_support;

		/**
		 * 报价套餐列表
		 */
		public List<SupOderPriceElement> list;
		/**
		 * 游客信息列表
		 */
		public List<Visitor> visitors_list;
	}

	/**
	 * A reference field, so it stays null until populated; check it before reading any order
	 * fields.
	 */
	public SupLineOrderMsgData data;

	/**
	 * 游客信息
	 */
	public class Visitor extends BaseModel implements Serializable {

		/**
		 * Fixed serialVersionUID, as in the other inner models.
		 */
		private static final long serialVersionUID = 6835880694163381456L;
		public String name;
		public String mobile;
		public String card_type;
		public String card_no;
		public String remark;
	}

	/**
	 * 报价元素
	 */
	public class SupOderPriceElement extends BaseModel implements Serializable {

		/**
		 * Fixed serialVersionUID, as in the other inner models.
		 */
		private static final long serialVersionUID = 3946066823098665827L;

		/*
		 * p_cashback: "-50",p_num: 0,p_room: "双人房",p_type: "成人价",p_type_id: 50, p_settlement 结算价
		 */

		/**
		 * 该套餐选的房间数
		 */
		public int p_room_num;
		
		public int inventory;

		/**
		 * 该套餐选的人数
		 */
		public int p_num;
		/**
		 * 返现，如 -50
		 */
		public int p_cashback;
		/**
		 * 双人房
		 */
		public int p_room;
		/**
		 * 成人价
		 */
		public String p_type;
		/**
		 * 套餐id
		 */
		public String p_type_id;
		/**
		 * 结算价
		 */
		public int p_settlement;
	}

}
