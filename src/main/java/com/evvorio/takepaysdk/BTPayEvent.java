/*
 * Carries a device event as two id bytes and a payload; both static helpers ignore their input and
 * always return the unknown code or its name.
 */
package com.evvorio.takepaysdk;

/*
 * 通用外接设备事件
 */
public class BTPayEvent {
	
	static final public int EVENT_CODE_UNKNOW = 0xff;	
	
	public byte evtId;
	public byte extId;
	
	public byte[] evtData = null;

	/**
	 * 通用事件获取方法 
	 * @param evt
	 * @return
	 */
	static public int getEvtCode(BTPayEvent evt){
		
		return EVENT_CODE_UNKNOW;
	}
	
	static public String EvtCodeString(int evtCode){
		
		String tmp = "EVENT_CODE_UNKNOW";
		
		return tmp;
	}

}
