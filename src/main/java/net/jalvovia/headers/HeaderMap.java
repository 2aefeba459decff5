/*
 * Stores named headers in a case-insensitive sorted map, together with an optional body byte
 * array.
 */
package net.jalvovia.headers;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HeaderMap  implements HeaderWriter
{
   /**
    * "Content-Type" and "content-type" share one entry, and names iterate in case-insensitive
    * order.
    */
   private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
   private byte [] body;
   
   public Iterator<String> getNames() {
      // The returned iterator cannot remove headers.
      return Collections.unmodifiableSet(headers.keySet()).iterator();
   }

   public String getHeader(String name) {
      String x = headers.get(name);
      // A missing header reads as "", the same as an empty value; use containsHeader to tell them
      // apart.
      return (x!=null) ? x : "";
   }

   public byte [] getBody() {
      return body;
   }
   
   public void setBody(byte [] b){
      body = b;
   }

    public void putHeader(String name, String value) {
       // Replaces the value under any casing of the name, and the stored key keeps its first
       // casing.
       headers.put(name, value);
    }
    
    public boolean containsHeader(String name)
    {
       return headers.containsKey(name);
    }
}
