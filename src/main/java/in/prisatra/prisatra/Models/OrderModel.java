/*
 * Describes one placed order: the user it is for, a reference string, the ordered items, the
 * checkout choices and a date-time string. It is filled either through the five-argument
 * constructor or through the empty constructor plus setters. Nothing is validated, so any field
 * may stay null.
 */
package in.prisatra.prisatra.Models;

import com.google.gson.annotations.SerializedName;

import in.prisatra.prisatra.Entities.OrderItem;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderModel implements Serializable {

    ForUser forUser;
    String userOrderRef;

    /**
     * Gson reads and writes this list under the JSON key order rather than orderItems.
     */
    @SerializedName("order")
    ArrayList<OrderItem> orderItems;

    CheckoutDetails checkoutDetails;

    String dateTime;

    public OrderModel(){

    }

    public OrderModel(ForUser forUser, String userOrderRef, ArrayList<OrderItem> orderItems, CheckoutDetails checkoutDetails, String dateTime) {
        this.forUser = forUser;
        this.userOrderRef = userOrderRef;
        this.orderItems = orderItems;
        this.checkoutDetails = checkoutDetails;
        this.dateTime = dateTime;
    }

    public ForUser getForUser() {
        return forUser;
    }

    public void setForUser(ForUser forUser) {
        this.forUser = forUser;
    }

    public String getUserOrderRef() {
        return userOrderRef;
    }

    public void setUserOrderRef(String userOrderRef) {
        this.userOrderRef = userOrderRef;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this model.
     */
    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public CheckoutDetails getCheckoutDetails() {
        return checkoutDetails;
    }

    public void setCheckoutDetails(CheckoutDetails checkoutDetails) {
        this.checkoutDetails = checkoutDetails;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
