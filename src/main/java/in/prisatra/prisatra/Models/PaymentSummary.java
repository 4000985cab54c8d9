package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * Sent as "paymentSummary" with a placed order and read back as "payment" and "coupon".
 */
public class PaymentSummary implements Serializable {

    String mode;
    Coupon coupon;
    Payment payment;

    public PaymentSummary(String mode) {
        this.mode = mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
}
