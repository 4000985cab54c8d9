/*
 * Stand-in for the wallet SDK's RequestHeaderBuilder (headers of a wallet request), which is not
 * available to this build.
 */
package com.sellerix.sdk.ui.data;

import android.app.Activity;

import com.sellerix.sdk.lib.User;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaderBuilder {

    public static Map<String, String> build(Activity activity, User user) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("email", user.getEmail());
        headers.put("cell", user.getCell());
        return headers;
    }
}
