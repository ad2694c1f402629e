/*
 * Holds Android string resource ids in static fields so that other code can reach them through one
 * class. Every field but the first copies an id from the generated R.string class when the class
 * is initialized. The class is abstract and has no instance members, so it serves only as a
 * holder.
 */
package app.resource.ids;

public abstract class StringResIds {
    /**
     * Unlike the other fields, this one is set from a fixed integer literal rather than an
     * R.string reference, so its value does not follow the generated resource ids.
     */
    public static int largeStringId = 2132017984;
    /**
     * These fields are static but not final, so they are not compile-time constants: readers get
     * whatever the field holds at run time, and any code can reassign it.
     */
    public static int firstStringId = R.string.string_resource_1;
    public static int secondStringId = R.string.string_resource_2;
    public static int thirdStringId = R.string.string_resource_3;
    public static int fourthStringId = R.string.string_resource_4;
    public static int fifthStringId = R.string.string_resource_5;
    public static int sixthStringId = R.string.string_resource_6;
    public static int seventhStringId = R.string.string_resource_7;
    public static int eighthStringId = R.string.string_resource_8;
    public static int ninthStringId = R.string.string_resource_9;
    public static int tenthStringId = R.string.string_resource_10;
    public static int eleventhStringId = R.string.string_resource_11;
    public static int twelfthStringId = R.string.string_resource_12;
    public static int thirteenthStringId = R.string.string_resource_13;
    public static int fourteenthStringId = R.string.string_resource_14;
    public static int fifteenthStringId = R.string.string_resource_15;
    public static int sixteenthStringId = R.string.string_resource_16;
    public static int seventeenthStringId = R.string.string_resource_17;
    public static int eighteenthStringId = R.string.string_resource_18;
    public static int nineteenthStringId = R.string.string_resource_19;
    public static int twentiethStringId = R.string.string_resource_20;
    public static int twentyFirstStringId = R.string.string_resource_21;
    public static int twentySecondStringId = R.string.string_resource_22;
    public static int twentyThirdStringId = R.string.string_resource_23;
    public static int twentyFourthStringId = R.string.string_resource_24;
    public static int twentyFifthStringId = R.string.string_resource_25;
    public static int twentySixthStringId = R.string.string_resource_26;
}
