/*
 * Represents one event from the Pos link as an event ID byte, an extension ID byte and an optional
 * payload, and maps the ID pair onto a flat set of int event codes. toEventCode picks the code
 * from the pair, and EvtCodeString turns a code back into the name of its constant.
 */
package com.pos.utils;

/**
 * Pos通讯事件类
 */
public class PosEvent {
	public byte   evtId;///事件ID
	public byte   extId;///扩展ID
	/**
	 * This stays null until it is assigned, and toEventCode never reads it.
	 */
	public byte[] evtData = null;
	
	/**
	 * As an int, 0xFF is 255, outside the 0x01 to 0x14 range of the known codes, so it cannot
	 * collide with them.
	 */
	public final static int EVENT_CODE_UNKNOW       = 0xFF;
	public final static int EVENT_CODE_ECHO         = 0x01;///前台收到ACK固定事件
	public final static int EVENT_CODE_SHUTDOWN     = 0x02;///关机事件
	public final static int EVENT_CODE_PAYBEGIN     = 0x03;///交易开始事件
	public final static int EVENT_CODE_PAYOVER      = 0x04;///交易结束事件
	public final static int EVENT_CODE_SELECT_MENU  = 0x10;///菜单选择事件
	public final static int EVENT_CODE_LIST_CHOISE  = 0x11;///列表选择事件
	public final static int EVENT_CODE_LIST_CHECK   = 0x12;///列表勾选中事件
	public final static int EVENT_CODE_DISPLAY      = 0x13;///显示请求事件
	public final static int EVENT_CODE_HANDWRITE    = 0x14;///前台手写图片上传事件
	
	/**
	 * 把通讯事件类对象，映射为事件码
	 * @return int 事件码
	 */
	public static int toEventCode(PosEvent evt)
	{
		// Only evtId 0x0E and 0x1F are recognised. Any other ID, or an extId that matches no
		// branch, falls through to EVENT_CODE_UNKNOW. For example, evtId 0x1F with extId 0x04
		// returns 0x13, EVENT_CODE_DISPLAY. A null evt throws NullPointerException.
		if(evt.evtId == 0x0E)///Pos交易消息
		{
			if(evt.extId == 0x01)///连接Pos成功事件
				return EVENT_CODE_ECHO;
			else if(evt.extId == 0x02)///Pos主动请求关机事件
				return EVENT_CODE_SHUTDOWN;
			else if(evt.extId == 0x03)///交易开始事件
				return EVENT_CODE_PAYBEGIN;
			else if(evt.extId == 0x04)///交易结束事件
				return EVENT_CODE_PAYOVER;
		}
		else
		{
			if(evt.evtId == 0x1F)///事件指示
			{
				if(evt.extId == 0x01)///菜单选择事件
					return EVENT_CODE_SELECT_MENU;
				else if(evt.extId == 0x02)///列表选择事件
					return EVENT_CODE_LIST_CHOISE;
				else if(evt.extId == 0x03)///列表勾选中事件
					return EVENT_CODE_LIST_CHECK;
				else if(evt.extId == 0x04)///显示请求事件
					return EVENT_CODE_DISPLAY;
				else if(evt.extId == 0x05)///前台手写图片上传事件
					return EVENT_CODE_HANDWRITE;
			}
		}
		///未知类型事件
		return EVENT_CODE_UNKNOW;
	}
	
	/**
	 * Any int that is not one of the listed constants, including a raw evtId, reaches the default
	 * branch and yields the same name as EVENT_CODE_UNKNOW.
	 */
	public static String EvtCodeString(int evtCode)
	{
		String evrStr = "EVENT_CODE_UNKNOW";
		switch(evtCode){
			case EVENT_CODE_ECHO:///前台收到ACK固定事件
				evrStr = "EVENT_CODE_ECHO";
				break;
			case EVENT_CODE_SHUTDOWN:///关机事件
				evrStr = "EVENT_CODE_SHUTDOWN";
				break;
			case EVENT_CODE_PAYBEGIN:///交易开始事件
				evrStr = "EVENT_CODE_PAYBEGIN";
				break;
			case EVENT_CODE_PAYOVER:///交易结束事件
				evrStr = "EVENT_CODE_PAYOVER";
				break;
			case EVENT_CODE_SELECT_MENU:///菜单选择事件
				evrStr = "EVENT_CODE_SELECT_MENU";
				break;
			case EVENT_CODE_LIST_CHOISE:///列表选择事件
				evrStr = "EVENT_CODE_LIST_CHOISE";
				break;
			case EVENT_CODE_LIST_CHECK:///列表勾选中事件
				evrStr = "EVENT_CODE_LIST_CHECK";
				break;
			case EVENT_CODE_DISPLAY:///显示请求事件
				evrStr = "EVENT_CODE_DISPLAY";
				break;
			case EVENT_CODE_HANDWRITE:///前台手写图片上传事件
				evrStr = "EVENT_CODE_HANDWRITE";
				break;
			case EVENT_CODE_UNKNOW:
				evrStr = "EVENT_CODE_UNKNOW";
				break;
			default:
				evrStr = "EVENT_CODE_UNKNOW";
				break;
		}
		return evrStr;
	}
}
