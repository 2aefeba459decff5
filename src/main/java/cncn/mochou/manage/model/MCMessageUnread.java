/*
 * Gson model of unread counts, overall and split into order, commission and system messages.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

public class MCMessageUnread extends MCBaseInfo {


    public int total;
    public int total_order;
    public int total_commission;
    public int total_system;

}
