package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * The coupon or credits applied at checkout. Travels inside PaymentSummary, by Gson into the placed
 * order and back from the orders list, and by Java serialization in the checkout Intent.
 */
public class Coupon implements Serializable {

    boolean isApplied;
    CouponOffer couponOffer;

    public Coupon(boolean isApplied, CouponOffer couponOffer) {
        this.isApplied = isApplied;
        this.couponOffer = couponOffer;
    }

    public CouponOffer getCouponOffer() {
        return couponOffer;
    }

    public static class CouponOffer implements Serializable {

        String offerId;
        String offerCode;
        Discount discount;

        public CouponOffer(String offerId, String offerCode, Discount discount) {
            this.offerId = offerId;
            this.offerCode = offerCode;
            this.discount = discount;
        }

        public String getOfferCode() {
            return offerCode;
        }

        public Discount getDiscount() {
            return discount;
        }
    }

    /**
     * type is "direct" (a rupee amount) or "percent".
     */
    public static class Discount implements Serializable {

        String currency;
        String type;
        int value;

        public Discount(String currency, String type, int value) {
            this.currency = currency;
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
