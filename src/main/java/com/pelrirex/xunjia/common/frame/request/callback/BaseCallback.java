package com.pelrirex.xunjia.common.frame.request.callback;

/**
 * 任务结果返回回调基类
 * 
 */
public abstract class BaseCallback<T> {
	/**
	 * 成功时调用此方法返回结果
	 */
	public abstract void onSuccess(T object);

	/**
	 * 失败时调用此方法返回错误信息
	 * 
	 * @param error
	 *            抛出错误异常（如果服务器没有抛出异常该参数为null）
	 */
	public abstract void onFailure(Throwable error, int code, String message);
}
