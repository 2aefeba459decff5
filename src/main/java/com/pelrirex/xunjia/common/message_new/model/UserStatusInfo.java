/*
 * Holds a user's status as strings: unread count, jifen, and three certification mask values.
 */
package com.pelrirex.xunjia.common.message_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

public class UserStatusInfo extends JsonModel {
    public String unread_count;
    public String jifen;
    public String cert_mask;
    public String cert_failed_mask;
    public String cert_processing_mask;
}
