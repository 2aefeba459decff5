package apn;

/** One saved field (number and value) of a reversal record. */
public class SessionData {
    public int field;
    public String value;
}
