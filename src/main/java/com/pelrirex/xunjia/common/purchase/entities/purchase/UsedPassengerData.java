/*
 * Holds an int total and an ArrayList of UsedPassenger entries.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.ArrayList;

public class UsedPassengerData extends BaseModel
{
    public int total;
    public ArrayList<UsedPassenger> list;
}
