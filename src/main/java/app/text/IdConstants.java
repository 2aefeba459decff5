/*
 * Defines integer identifier constants whose names spell out their own values, grouped by blank
 * lines into ranges; callers pass or compare these ints instead of writing the literals.
 */
package app.text;

public class IdConstants {

    /**
     * Each name repeats its value, so changing a value without renaming leaves a name that states
     * the wrong number.
     */
    public static final int ID_65537 = 65537;
    /**
     * ID_327681 is placed in the 65537 group even though its value lies far outside that run.
     */
    public static final int ID_327681 = 327681;
    public static final int ID_65538 = 65538;
    public static final int ID_65539 = 65539;
    public static final int ID_65540 = 65540;
    public static final int ID_65541 = 65541;
    public static final int ID_65542 = 65542;
    public static final int ID_65543 = 65543;
    public static final int ID_65544 = 65544;

    public static final int ID_131073 = 131073;
    public static final int ID_131074 = 131074;
    public static final int ID_131075 = 131075;
    public static final int ID_131076 = 131076;
    public static final int ID_131077 = 131077;
    public static final int ID_131078 = 131078;
    public static final int ID_131079 = 131079;
    public static final int ID_131080 = 131080;
    public static final int ID_131081 = 131081;

    public static final int ID_131088 = 131088;
    public static final int ID_131089 = 131089;
    public static final int ID_131090 = 131090;
    public static final int ID_131091 = 131091;

    public static final int ID_196609 = 196609;
    public static final int ID_196610 = 196610;
    public static final int ID_196611 = 196611;
    public static final int ID_196612 = 196612;

    public static final int ID_262144 = 262144;

    /**
     * ID_20480 is smaller than every other constant here.
     */
    public static final int ID_20480 = 20480;
}
