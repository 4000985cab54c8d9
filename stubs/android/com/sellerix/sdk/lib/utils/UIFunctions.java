/*
 * Stand-in for the wallet SDK's UIFunctions, which is not available to this build.
 */
package com.sellerix.sdk.lib.utils;

import android.app.Activity;
import android.widget.Toast;

public class UIFunctions {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
