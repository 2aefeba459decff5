/*
 * One credit cancellation request with its apply and handling times, result, balance and reason
 * id, all kept as strings.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class CreditCancelRecord extends BaseModel {

    public String apply_time;
    public String deal_info;
    public String deal_result;
    public String deal_time;
    public String times_type;
    public String balance;
    public String reason_id;
}
