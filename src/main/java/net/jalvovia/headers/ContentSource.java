package net.jalvovia.headers;

/**
 * Header source that also carries a single string value.
 */
public interface ContentSource  extends HeaderSource {
   public String getValue();
}
