/*
 * Stores one passenger entry with the id, name, identity_no, mobile and birthday as strings and
 * gender and person_type as ints. identity_type defaults to 1, and isSelected starts false.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class UsedPassenger extends BaseModel implements Serializable
{
    private static final long serialVersionUID = 4543074855258635561L;
    
    public String passenger_id;
    public String name;
    public int identity_type = 1;             //认证方式，默认为1
    public String identity_no;
    public int gender;
    public String mobile;
    public int person_type;
    public String birthday;                 //生日
    public boolean isSelected;
    
}
