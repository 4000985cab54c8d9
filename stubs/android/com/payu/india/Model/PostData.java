/*
 * Stand-in for PayU's PostData (a code, 0 for no error, and the result text), which is not
 * available to this build.
 */
package com.payu.india.Model;

public class PostData {

    private final int code;
    private final String result;

    public PostData(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
