/*
 * Card number, amount, date and time passed to CommunicationTask.sendRequest; each starts as an
 * empty string.
 */
package app.bank;

public class SettlementInfo {
    public String cardNo = "";
    public String amount = "";
    public String date = "";
    public String time = "";
}
