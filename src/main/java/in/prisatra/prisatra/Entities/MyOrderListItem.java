/*
 * Holds the values of one order list entry: outlet name, order reference, amount and a mode
 * string. The constructor supplies all four, and the setters can replace each one.
 */
package in.prisatra.prisatra.Entities;

public class MyOrderListItem {

    private String outletName;
    private String userOrderRef;
    /**
     * Boxed Double, so it may be null; assigning getAmount() to a primitive double then throws
     * NullPointerException through unboxing.
     */
    private Double amount;
    private String mode;

    public MyOrderListItem(String outletName, String userOrderRef, Double amount, String mode) {
        this.outletName = outletName;
        this.userOrderRef = userOrderRef;
        this.amount = amount;
        this.mode = mode;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getUserOrderRef() {
        return userOrderRef;
    }

    public void setUserOrderRef(String userOrderRef) {
        this.userOrderRef = userOrderRef;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
