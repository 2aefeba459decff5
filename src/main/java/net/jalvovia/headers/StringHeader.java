package net.jalvovia.headers;

/**
 * Header map carrying one settable string value, which stays null until set.
 */
public class StringHeader extends HeaderMap implements MutableHeaderValue {

    private String value;

    public void setValue(String v) throws IllegalArgumentException {
        value = v;
    }

    public String getValue() {
        return value;
    }

}
