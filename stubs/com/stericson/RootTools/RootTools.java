package com.stericson.RootTools;

/**
 * Stand-in for RootTools: root is a device feature, so it is off until a test's own call
 * setRoot(true) turns it on (the start leaves it off).
 */
public class RootTools {
    private static boolean root = false;

    public static void setRoot(boolean available) {
        root = available;
    }

    public static boolean isRootAvailable() {
        return root;
    }

    public static boolean isAccessGiven() {
        return root;
    }
}
