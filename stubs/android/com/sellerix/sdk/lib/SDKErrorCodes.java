/*
 * Stand-in for the wallet SDK's SDKErrorCodes, which is not available to this build. Only the codes
 * the app compares with.
 */
package com.sellerix.sdk.lib;

public enum SDKErrorCodes {
    SUCCESS("0"),
    INVALID_TOKEN("199");

    private final String errorCode;

    SDKErrorCodes(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
