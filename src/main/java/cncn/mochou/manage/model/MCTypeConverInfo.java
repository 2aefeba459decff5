/*
 * Holds one public string field, conver, on an MCBaseInfo subclass.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * 票种对应的包装图
 */
public class MCTypeConverInfo extends MCBaseInfo {


    public String conver;
}
