/*
 * A marker event type that adds no fields beyond BaseInfo.
 */
package com.pelrirex.basemodule.base;

import com.pelrirex.api.BaseInfo;

public class DestoryWithBarPageEvent extends BaseInfo {
}
