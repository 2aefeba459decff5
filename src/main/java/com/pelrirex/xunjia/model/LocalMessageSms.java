/*
 * Page of locally stored chat messages together with the next page number; PAGE_SIZE is 20.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class LocalMessageSms extends BaseModel {
    public static final int PAGE_SIZE = 20;

    public List<MessageSms> sms;
    public int next_page;
}
