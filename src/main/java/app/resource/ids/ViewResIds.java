/*
 * Copies ten view ids from the generated R.id class into static fields of an abstract holder class
 * when that class is initialized.
 */
package app.resource.ids;

public abstract class ViewResIds {
    /**
     * Non-final, so readers see the field's current value rather than one inlined at compile time.
     */
    public static int firstViewId = R.id.view_resource_1;
    public static int secondViewId = R.id.view_resource_2;
    public static int thirdViewId = R.id.view_resource_3;
    public static int fourthViewId = R.id.view_resource_4;
    public static int fifthViewId = R.id.view_resource_5;
    public static int sixthViewId = R.id.view_resource_6;
    public static int seventhViewId = R.id.view_resource_7;
    public static int eighthViewId = R.id.view_resource_8;
    public static int ninthViewId = R.id.view_resource_9;
    public static int tenthViewId = R.id.view_resource_10;
}
