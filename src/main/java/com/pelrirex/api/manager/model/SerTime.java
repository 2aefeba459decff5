/*
 * Holds a server time value as a string, read from the data object shown.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * {"errno":0,
 * "data":{"time":1489165580},
 * "timestamp":"1489165580456100"}
 *
 */
public class SerTime extends BaseInfo{
    public String time;
}
