// Stand-in for the Chartboost SDK: no Chartboost ad is ever on screen, so it never takes the back press.
package com.chartboost.sdk;

public class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
