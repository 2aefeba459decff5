/*
 * Holds one server reply: the server, command and sequence ids, an untyped payload and a success
 * flag. Callers pick the constructor that matches what they know, and any field a constructor
 * omits keeps the Java default of 0 or null.
 */
package com.pelrirex.linechat.ui.model;

public class ServerResponse {
	/**是否成功返回服务器数据*/
	private boolean success = true;
	
	/**服务器ID*/
	private int server_id;
	/**命令ID*/
	private int cmd_id;
	/**序列ID*/
	private long seq_id;

	/**
	 * The payload is untyped, so readers cast it themselves.
	 */
	private Object data;
	
	/**
	 * Every constructor assigns success, so the true initializer never survives construction.
	 */
	public ServerResponse(int server_id, int cmd_id, long seq_id,Object data,boolean success){
		this.cmd_id = cmd_id;
		this.seq_id = seq_id;
		this.server_id = server_id;
		this.data = data;
		this.success = success;
	}

	public ServerResponse(int cmd_id, long seq_id,Object data,boolean success){
		this.cmd_id = cmd_id;
		this.seq_id = seq_id;
		this.data = data;
		this.success = success;
	}

	public ServerResponse(int cmd_id, long seq_id,boolean success){
		this.cmd_id = cmd_id;
		this.seq_id = seq_id;
		this.success = success;
	}

	/**
	 * For replies without a sequence id: seq_id stays 0 and data stays null.
	 */
	public ServerResponse(int cmd_id, boolean success){
		this.cmd_id = cmd_id;
		this.success = success;
	}




	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getServerId() {
		return server_id;
	}

	public void setServerId(int server_id) {
		this.server_id = server_id;
	}

	public int getCmdId() {
		return cmd_id;
	}

	public void setCmdId(int cmd_id) {
		this.cmd_id = cmd_id;
	}

	public long getSeqId() {
		return seq_id;
	}

	public void setSeqId(long seq_id) {
		this.seq_id = seq_id;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
