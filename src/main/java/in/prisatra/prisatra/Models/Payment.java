/*
 * Records the outcome of one payment: the method used, an invoice id, a status code with its
 * message, and the amount before and after tax. All six values are strings and are set together by
 * the single constructor. There is no empty constructor.
 */
package in.prisatra.prisatra.Models;

import java.io.Serializable;

public class Payment implements Serializable {

    String method;
    String orderInvoiceId;
    /**
     * The status code is a string, so it must be compared with equals rather than ==.
     */
    String statusCode;
    String statusMessage;
    /**
     * Both amounts are held as text, so a caller must parse them before any arithmetic and must
     * handle text that is not a number.
     */
    String amount;
    String afterTaxAmount;

    public Payment(String method, String orderInvoiceId, String statusCode, String statusMessage, String amount, String afterTaxAmount) {
        this.method = method;
        this.orderInvoiceId = orderInvoiceId;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.amount = amount;
        this.afterTaxAmount = afterTaxAmount;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrderInvoiceId() {
        return orderInvoiceId;
    }

    public void setOrderInvoiceId(String orderInvoiceId) {
        this.orderInvoiceId = orderInvoiceId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAfterTaxAmount() {
        return afterTaxAmount;
    }

    public void setAfterTaxAmount(String afterTaxAmount) {
        this.afterTaxAmount = afterTaxAmount;
    }
}
