/*
 * Declares fixed int identifiers whose names repeat the digits of their hexadecimal values.
 * Nothing here checks that these numbers are unique, so adding a constant needs a manual check
 * against those already used.
 */
package app.codec;

public class ResourceIds {

    /**
     * The name copies the hex digits: resId81010 is 0x00081010, or 528400 in decimal, not 81010.
     */
    public static final int resId81005 = 0x00081005;
    public static final int resId81006 = 0x00081006;
    public static final int resId81007 = 0x00081007;
    public static final int resId81008 = 0x00081008;
    public static final int resId81009 = 0x00081009;
    /**
     * The name sequence jumps from 81009 to 81010, so the values skip 0x8100A through 0x8100F.
     */
    public static final int resId81010 = 0x00081010;
    public static final int resId81011 = 0x00081011;
    public static final int resId81012 = 0x00081012;
    public static final int resId81013 = 0x00081013;
    public static final int resId81014 = 0x00081014;
    public static final int resId81015 = 0x00081015;
    public static final int resId81016 = 0x00081016;
    /**
     * The 82, 83 and 84 groups each start again at a value ending in 001.
     */
    public static final int resId82001 = 0x00082001;
    public static final int resId82002 = 0x00082002;
    public static final int resId82003 = 0x00082003;
    public static final int resId83001 = 0x00083001;
    public static final int resId83002 = 0x00083002;
    public static final int resId83003 = 0x00083003;
    public static final int resId83004 = 0x00083004;
    public static final int resId84001 = 0x00084001;
    public static final int resId84002 = 0x00084002;
    public static final int resId84003 = 0x00084003;
    public static final int resId84004 = 0x00084004;

    /**
     * Declaration order does not affect the values, so this later block does not need to come
     * after the others.
     */
    public static final int resId80001 = 0x00080001;
    public static final int resId80002 = 0x00080002;
    public static final int resId80003 = 0x00080003;
    public static final int resId80004 = 0x00080004;
    public static final int resId80005 = 0x00080005;
    public static final int resId80006 = 0x00080006;
    public static final int resId81001 = 0x00081001;
    public static final int resId81002 = 0x00081002;
    public static final int resId81003 = 0x00081003;
    public static final int resId81004 = 0x00081004;
}
