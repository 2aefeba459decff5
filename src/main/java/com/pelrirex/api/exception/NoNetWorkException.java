package com.pelrirex.api.exception;

/**
 * 无网络异常
 */
public class NoNetWorkException extends Throwable {
}
