/*
 * Carries one order line between the cart and the server. The constructor fixes id, name and
 * stock, while quantity, unit amount, total and type have setters so the cart can change them.
 * total is stored, not computed, so a caller changing quantity or amount must also set it:
 * quantity 2 at amount 150.0 needs setTotal(300.0).
 */
package in.prisatra.prisatra.Entities;

import java.io.Serializable;

/**
 * One line of an order: Gson keys itemId, name, quantity, amount (unit price), total and type
 * (Veg/NonVeg). availableQuantity is the stock the cart may not exceed.
 */
public class OrderItem implements Serializable {

    private String itemId;
    private String name;
    private Double quantity;
    private Double amount;
    private Double total;
    /**
     * Not set by the constructor; it stays null until setType is called or Gson fills it.
     */
    private String type;
    /**
     * Set only by the constructor and never changed, as there is no setter.
     */
    private Double availableQuantity;

    public OrderItem(String itemId, String name, Double quantity, Double amount, Double total, Double availableQuantity) {
        this.itemId = itemId;
        this.name = name;
        this.quantity = quantity;
        this.amount = amount;
        this.total = total;
        this.availableQuantity = availableQuantity;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getAvailablequantity() {
        return availableQuantity;
    }
}
