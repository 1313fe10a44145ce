/*
 * Holds ad state flags as static booleans that other code reads and sets.
 */
package com.dalladex.groomphotoeditor.openadclasses;

public class AdFlags {
    public static boolean enabled;
    public static boolean openAdFlag;
    public static boolean adShowing;
    public static boolean interstitialShowing;
}
