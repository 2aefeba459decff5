/*
 * Holds one passenger's details in public fields and keeps a linked InsuranceItem. The item's
 * identity number, passenger name and identity type are copied from this object's fields each time
 * the item is set or read.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PassengerInfo extends BaseModel implements Serializable
{
    private static final long serialVersionUID = -6750253044387852196L;
    
    public String type = "";
    public String name = "";
    public String identityTypeName = "";
    public int identityType;
    public String identityNo = "";
    public String mobile = "";
    public String ticketNo = "";
    public String gender = "";
    public int ticketStatus;
    public boolean isUsed;

    public  boolean isSelect=true;
    
    private InsuranceItem insrInsuranceItem = new InsuranceItem();
    
    /**
     * Field initializers run before this body, so the item gets the defaults here: an empty
     * identityNo and name, and an identityType of 0.
     */
    public PassengerInfo()
    {
        //XXX 相关属性的关联性
        insrInsuranceItem.setIdentityNo(identityNo);
        insrInsuranceItem.setPassenger(name);
        insrInsuranceItem.setIdentityType(identityType);
    }
    
    /**
     * Copies the current fields in again before returning, so changes made to name or identity
     * after construction show up in the item.
     */
    public InsuranceItem getInsrInsuranceItem()
    {
        insrInsuranceItem.setIdentityNo(identityNo);
        insrInsuranceItem.setPassenger(name);
        insrInsuranceItem.setIdentityType(identityType);
        return insrInsuranceItem;
    }
    
    /**
     * The given item is written to at once with this passenger's fields, so it must not be null.
     */
    public void setInsrInsuranceItem(InsuranceItem insrInsuranceItem)
    {
        this.insrInsuranceItem = insrInsuranceItem;
        //XXX 相关属性的关联性
        insrInsuranceItem.setIdentityNo(identityNo);
        insrInsuranceItem.setPassenger(name);
        insrInsuranceItem.setIdentityType(identityType);
    }
    
}
