package net.jalvovia.headers;

/**
 * Header writer carrying a settable string value and a short code.
 */
public interface ShortHeaderWriter extends HeaderWriter, ContentSource {
   public void setValue(String value);
   public void setCode(short code);
}
