package app.bank;

/** The merchant id and signing key of the current login, as the query screens read them. */
public class AppSession {
    public String merchantId;
    public String merchantKey;
}
