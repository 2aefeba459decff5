package com.pelrirex.linechat.b;

/**
 * Base for a pending request. The 60 s timeout counts from construction, not from when the task is
 * added.
 */
public abstract class TimeoutTask {
	private long timeoutMillis 	= 60 * 1000;
	private long createdAt 		= 0L;

	public TimeoutTask() {
		createdAt = System.currentTimeMillis();
	}

	/**
	 * 获取任务的创建时间戳
	 * 
	 * @return 创建时间戳
	 */
	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * 获取该任务的超时时间配置
	 * 
	 * @return 毫秒数
	 */
	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * 遇到错误状态
	 * 
	 * @param error
	 *            错误码
	 * @param message
	 *            错误信息
	 */
	abstract public void onFailure(int error, String message);

	/**
	 * 任务超时回调
	 */
	abstract public void onTimeout();
}
