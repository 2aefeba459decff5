package apn;

/** One named value of a batch result's details. */
public class KeyValue {
    public String key;
    public String value;
}
