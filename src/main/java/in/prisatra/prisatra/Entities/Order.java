/*
 * Serializable order bundle that pairs the outlet an order is for with its list of order items,
 * plus an optional payment summary. The constructor sets only the outlet and the list;
 * outletPayment stays null until setOutletPayment is called. Under Gson the list travels as key
 * "order", while forOutlet and outletPayment use their field names.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

    private OutletPayment outletPayment;
    private OrderOutlet forOutlet;
    /**
     * The list passed in is stored as given, so later changes the caller makes to that list show
     * up in this order.
     */
    @SerializedName("order")
    private ArrayList<OrderItem> orderList;

    public Order(OrderOutlet forOutlet, ArrayList<OrderItem> orderList) {
        this.forOutlet = forOutlet;
        this.orderList = orderList;
    }

    public OrderOutlet getForOutlet() {
        return forOutlet;
    }

    public void setForOutlet(OrderOutlet forOutlet) {
        this.forOutlet = forOutlet;
    }

    public ArrayList<OrderItem> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<OrderItem> order) {
        this.orderList = order;
    }

    public OutletPayment getOutletPayment() {
        return outletPayment;
    }

    public void setOutletPayment(OutletPayment outletPayment) {
        this.outletPayment = outletPayment;
    }

    /**
     * Static nested, so it can be built without an Order instance. All three amounts are kept as
     * strings exactly as given, with no parsing and no check that they agree.
     */
    public static class OutletPayment implements Serializable{

        String orderTotalAmount;
        String afterTaxAmount;
        String paidAmount;

        public OutletPayment(String orderTotalAmount, String afterTaxAmount, String paidAmount) {
            this.orderTotalAmount = orderTotalAmount;
            this.afterTaxAmount = afterTaxAmount;
            this.paidAmount = paidAmount;

        }

        public String getOrderTotalAmount() {
            return orderTotalAmount;
        }

        public void setOrderTotalAmount(String orderTotalAmount) {
            this.orderTotalAmount = orderTotalAmount;
        }

        public String getAfterTaxAmount() {
            return afterTaxAmount;
        }

        public void setAfterTaxAmount(String afterTaxAmount) {
            this.afterTaxAmount = afterTaxAmount;
        }

        public String getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(String paidAmount) {
            this.paidAmount = paidAmount;
        }
    }
}
