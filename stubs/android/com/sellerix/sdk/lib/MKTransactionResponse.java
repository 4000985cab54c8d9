/*
 * Stand-in (billing) for the wallet SDK's MKTransactionResponse, the result handed back to the app
 * under "MK_EXT_TXN_RESP". Not available to this build; written from the app's reads only.
 */
package com.sellerix.sdk.lib;

import java.io.Serializable;

public class MKTransactionResponse implements Serializable {

    public String statusCode;
    public String statusMessage;
    public String orderId;
    public String amount;
}
