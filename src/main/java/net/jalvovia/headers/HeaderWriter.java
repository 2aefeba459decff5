package net.jalvovia.headers;

/**
 * Adds setters for headers and the body to the read-only header source.
 */
public interface HeaderWriter extends HeaderSource{
   public void putHeader(String name, String value);
   public void setBody(byte[] b);
}
