/*
 * Gson-mapped leaf of the menu tree, one entry of a sub-category's "child" array, carrying
 * availability, price, quantity, id, name, description and type. mSelectedAmount has no
 * annotation, so Gson reads and writes it under its field name, and it starts at 0. Price and
 * quantity each have a float setter and a double setter, and both store a double.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable {

    @SerializedName("available")
    private boolean mAvailable;

    @SerializedName("price")
    private double mPrice;

    /**
     * Field initialisers run through the implicit no-arg constructor. A JSON object without
     * "quantity" therefore leaves 0, and one without "description" or "type" leaves those strings
     * at their initial values.
     */
    @SerializedName("quantity")
    private double mQuantity = 0;

    @SerializedName("id")
    private String mMenuItemId;

    private double mSelectedAmount = 0;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription ="";

    @SerializedName("type")
    private String mType ="";

    public boolean ismAvailable() {
        return mAvailable;
    }

    public void setmAvailable(boolean mAvailable) {
        this.mAvailable = mAvailable;
    }

    public double getmPrice() {
        return mPrice;
    }

    /**
     * The float is widened to double, so precision is only that of float: 0.1f is stored as about
     * 0.10000000149. An int argument also picks this overload, because float is the more specific
     * widening.
     */
    public void setmPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public double getmQuantity() {
        return mQuantity;
    }

    public void setmQuantity(float mQuantity) {
        this.mQuantity = mQuantity;
    }

    public String getmMenuItemId() {
        return mMenuItemId;
    }

    public void setmMenuItemId(String mMenuItemId) {
        this.mMenuItemId = mMenuItemId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public double getmSelectedAmount() {
        return mSelectedAmount;
    }

    public void setmSelectedAmount(double mSelectedAmount) {
        this.mSelectedAmount = mSelectedAmount;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setmQuantity(double mQuantity) {
        this.mQuantity = mQuantity;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
