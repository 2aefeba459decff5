package com.pelrirex.xunjia.common.frame.request.callback;

/**
 * 请求响应后结果回调基类
 *
 */
public abstract class ResponseCallback<T> extends BaseCallback<T>{
	
}
