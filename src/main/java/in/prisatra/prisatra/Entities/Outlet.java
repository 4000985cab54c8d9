/*
 * Gson-mapped description of an outlet: name, rating, minimum amount, image, cuisine, location,
 * active flag, creation date, address, type, extra data, id and serve policy, each under the key
 * in its annotation. mPolicy, isOpen and openTime carry no annotation, so Gson reads and writes
 * them under their field names; isOpen starts false and openTime starts as an empty string. It is
 * serializable so the whole outlet can be passed as one object.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Outlet implements Serializable{

    @SerializedName("name")
    private String mName;

    /**
     * Primitive floats read as 0 when "rating" or "minAmount" is missing from the JSON.
     */
    @SerializedName("rating")
    private float mRating;

    @SerializedName("minAmount")
    private float mMinAmount;

    @SerializedName("image")
    private String mImage;

    /**
     * The key is "cusine", and it must match the incoming JSON key character for character for
     * this field to be filled.
     */
    @SerializedName("cusine")
    private String mCuisine;

    @SerializedName("location")
    private String mLocation;

    /**
     * Boxed Boolean, so a missing "isActive" gives null rather than false; unboxing it in a
     * condition then throws NullPointerException.
     */
    @SerializedName("isActive")
    private Boolean mIsActive;

    @SerializedName("creation")
    private CustomDate mCreationDate;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("type")
    private String mType;

    @SerializedName("extra")
    private OutletMetaData mExtraData;

    @SerializedName("_id")
    private Id mId;

    /**
     * Read under key "mPolicy". The servePolicy inside this Policy and the top-level servePolicy
     * field below are independent objects and may differ.
     */
    private Policy mPolicy;
    @SerializedName("servePolicy")
    private Policy.ServePolicy servePolicy;

    /**
     * Not annotated, so Gson uses keys "isOpen" and "openTime"; when those keys are absent, the
     * initial false and empty string remain.
     */
    private boolean isOpen = false;
    private String openTime = "";

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }


    public Policy getmPolicy() {
        return mPolicy;
    }

    public void setmPolicy(Policy mPolicy) {
        this.mPolicy = mPolicy;
    }

    public float getmRating() {
        return mRating;
    }

    public void setmRating(float mRating) {
        this.mRating = mRating;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public float getmMinAmount() {
        return mMinAmount;
    }

    public void setmMinAmount(float mMinAmount) {
        this.mMinAmount = mMinAmount;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public String getmCuisine() {
        return mCuisine;
    }

    public void setmCuisine(String mCuisine) {
        this.mCuisine = mCuisine;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public Boolean getmIsActive() {
        return mIsActive;
    }

    public void setmIsActive(Boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    public OutletMetaData getmExtraData() {
        return mExtraData;
    }

    public void setmExtraData(OutletMetaData mExtraData) {
        this.mExtraData = mExtraData;
    }

    public Id getmId() {
        return mId;
    }

    public void setmId(Id mId) {
        this.mId = mId;
    }

    public CustomDate getmCreationDate() {
        return mCreationDate;
    }

    public void setmCreationDate(CustomDate mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public Policy.ServePolicy getServePolicy() {
        return servePolicy;
    }

    public void setServePolicy(Policy.ServePolicy servePolicy) {
        this.servePolicy = servePolicy;
    }
}
