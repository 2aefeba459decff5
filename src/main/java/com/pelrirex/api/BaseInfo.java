package com.pelrirex.api;

import java.io.Serializable;

/**
 * 需要序列化的类，继承于该类，如果需要序列化,加上该类
 */
public class BaseInfo implements Serializable {
}
