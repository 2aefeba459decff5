/*
 * A marker event; each BaseFuncActivity that receives one finishes itself.
 */
package com.pelrirex.basemodule.base;

import com.pelrirex.api.BaseInfo;

public class DestoryPageEvent extends BaseInfo {
}
