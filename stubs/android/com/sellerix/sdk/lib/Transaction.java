/*
 * Stand-in (billing) for the wallet SDK's Transaction, which is not available to this build. Written
 * from the app's calls only: an order id, an amount, the payer and the payment instrument.
 */
package com.sellerix.sdk.lib;

import com.sellerix.sdk.lib.payinstrument.PaymentInstrumentType;

import java.io.Serializable;

public class Transaction implements Serializable {

    private User user;
    private String orderId;
    private String amount;
    private PaymentInstrumentType instrument;
    private SubscriptionDetails subscriptionDetails = new SubscriptionDetails();

    private Transaction(User user, String orderId, String amount, PaymentInstrumentType instrument) {
        this.user = user;
        this.orderId = orderId;
        this.amount = amount;
        this.instrument = instrument;
    }

    public User getUser() {
        return user;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public PaymentInstrumentType getPaymentInstrument() {
        return instrument;
    }

    /** Empty: the app never sets up subscriptions. */
    public SubscriptionDetails getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public static class Factory {

        /** Without an instrument the payment is taken from the wallet. */
        public static Transaction newTransaction(User user, String orderId, String amount) {
            return new Transaction(user, orderId, amount, PaymentInstrumentType.MK_WALLET);
        }

        public static Transaction newTransaction(User user, String orderId, String amount, PaymentInstrumentType instrument) {
            return new Transaction(user, orderId, amount, instrument);
        }
    }

    public static class SubscriptionDetails implements Serializable {

        public String getProductid() {
            return "";
        }

        public String getProductName() {
            return "";
        }

        public String getInstalmentInterval() {
            return "";
        }

        public String getInstalmentCount() {
            return "";
        }

        public String getUserIdFromMerchant() {
            return "";
        }
    }
}
