package net.jalvovia.headers;

import java.util.Iterator;

/**
 * Read access to headers: lookup by name, listing names, a presence test and the body.
 */
public interface HeaderSource {
   public String getHeader(String name);
   public Iterator<String> getNames();
   public boolean containsHeader(String name);
   public byte [] getBody();
}
