/*
 * Carries the fields of a payment order: a trade number, a return URL and an order string. Every
 * getter returns an empty string instead of null, so callers need no null checks. The setters
 * store values as given, including null.
 */
package cncn.mochou.hybrid.param;

public class MCHybridParamPayOrderInfo {
    private String out_trade_no;
    private String return_url;

    private String orderString;

    public String getOut_trade_no() {
        return out_trade_no == null ? "" : out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getReturn_url() {
        return return_url == null ? "" : return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public String getOrderString() {
        return orderString == null ? "" : orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }

}
