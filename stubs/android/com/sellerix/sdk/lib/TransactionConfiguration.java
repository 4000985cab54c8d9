/*
 * Stand-in (billing) for the wallet SDK's TransactionConfiguration (merchant settings), which is not
 * available to this build. Written from the app's calls only.
 */
package com.sellerix.sdk.lib;

import java.io.Serializable;

public class TransactionConfiguration implements Serializable {

    private boolean debitWallet;
    private String pgResponseUrl;
    private String checksumUrl;
    private String merchantName;
    private String mbkId;
    private String mode;

    public void setDebitWallet(boolean debitWallet) {
        this.debitWallet = debitWallet;
    }

    public String getPgResponseUrl() {
        return pgResponseUrl;
    }

    public void setPgResponseUrl(String pgResponseUrl) {
        this.pgResponseUrl = pgResponseUrl;
    }

    public void setChecksumUrl(String checksumUrl) {
        this.checksumUrl = checksumUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMbkId() {
        return mbkId;
    }

    public void setMbkId(String mbkId) {
        this.mbkId = mbkId;
    }

    /** "1" is live. */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
