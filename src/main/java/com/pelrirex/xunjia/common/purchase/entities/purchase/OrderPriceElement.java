/*
 * Holds one order price entry in public fields: the p_type_id, p_room, p_type, p_cashback and
 * p_settlement strings, and int values such as p_market, p_room_num, p_preferential,
 * p_settlement_num, p_fixed and inventory.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class OrderPriceElement extends BaseModel implements Serializable
{
    private static final long serialVersionUID = 921024744044433529L;
    
    public String p_type_id;
    public String p_room;
    public String p_type;
    
    public String p_cashback;
    
    public String p_settlement;
    public int p_market;
    public int p_room_num;
    
    public int p_preferential;
    public int p_settlement_num;
    
    public int p_fixed;
    
    public int inventory;
}
