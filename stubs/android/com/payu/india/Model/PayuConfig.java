/*
 * Stand-in (billing) for PayU's PayuConfig (environment and prepared post data), which is not
 * available to this build. Written from the app's calls only.
 */
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {

    private int environment;
    private String data;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
