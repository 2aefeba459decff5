/*
 * Holds a refund record's id and its order_no as two public strings.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * 获取退款记录id
 */
public class MCSubmitRefund extends MCBaseInfo {

    /**
     * id : adb0a3fa61e7403a94c93286cff02805
     * order_no : DD7128546C444B02B46D2FB7C7CD547A
     */

    public String id;
    public String order_no;
}
