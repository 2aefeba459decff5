/*
 * Carries two public string fields, each starting as an empty string.
 */
package finance;

public class BaseFields extends TransBase {

    public String field1="";

    public String field2="";

}
