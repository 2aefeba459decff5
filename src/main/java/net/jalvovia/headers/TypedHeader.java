package net.jalvovia.headers;

/**
 * Header map carrying a string value and a short code. The code starts at 0 and the value at null,
 * and the code has only a setter.
 */
public class TypedHeader extends HeaderMap implements ShortHeaderWriter {
   private short code;
   private String value;
   
   public TypedHeader(){
      
   }


   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public void setCode(short code) {
      this.code = code;
   }
}
