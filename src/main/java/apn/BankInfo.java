package apn;

/** One bank line of a batch settlement (bank and totals). */
public class BankInfo {
    public String bankName;
    public String count;
    public String amount;
}
