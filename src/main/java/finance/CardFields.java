/*
 * Carries four public string fields, each starting as an empty string rather than null.
 */
package finance;

public class CardFields extends TransBase {

    public String field1="";

    public String field2="" ;

    public String field3="";

    public String field4="";

}
