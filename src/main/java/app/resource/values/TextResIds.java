/*
 * Holds three R.string ids in static, non-final fields of an abstract holder class.
 */
package app.resource.values;

public abstract class TextResIds {
    public static int firstTextId = R.string.text_resource_1;
    public static int secondTextId = R.string.text_resource_2;
    public static int thirdTextId = R.string.text_resource_3;
}
