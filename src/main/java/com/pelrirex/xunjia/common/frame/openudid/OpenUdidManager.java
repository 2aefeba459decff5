package com.pelrirex.xunjia.common.frame.openudid;

/** The open UDID (OpenUdid) under the name some screens use. */
public class OpenUdidManager extends OpenUdid {
}
