/*
 * Holds the checkout choices for one order: how it is paid, how it is served, and a summary object
 * for each. The fields can be set through the full constructor or later through setters, and the
 * empty constructor leaves all four null. OrderModel embeds one of these, so it is serialized
 * along with the order.
 */
package in.prisatra.prisatra.Models;

import java.io.Serializable;

public class CheckoutDetails implements Serializable {

    String paymentMode;
    String serveMode;
    ServeModeSummary serveSummary;
    PaymentSummary paymentSummary;

    public CheckoutDetails(){

    }

    public CheckoutDetails(String paymentMode, String serveMode, ServeModeSummary serveSummary, PaymentSummary paymentSummary) {
        this.paymentMode = paymentMode;
        this.serveMode = serveMode;
        this.serveSummary = serveSummary;
        this.paymentSummary = paymentSummary;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getServeMode() {
        return serveMode;
    }

    public void setServeMode(String serveMode) {
        this.serveMode = serveMode;
    }

    /**
     * The accessor pair is named ServeModeSummary but works on the field serveSummary, so Gson,
     * which uses field names, writes the key serveSummary.
     */
    public ServeModeSummary getServeModeSummary() {
        return serveSummary;
    }

    public void setServeModeSummary(ServeModeSummary serveModeSummary) {
        this.serveSummary = serveModeSummary;
    }

    public PaymentSummary getPaymentSummary() {
        return paymentSummary;
    }

    public void setPaymentSummary(PaymentSummary paymentSummary) {
        this.paymentSummary = paymentSummary;
    }
}
