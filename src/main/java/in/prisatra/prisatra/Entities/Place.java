/*
 * Gson-mapped place record read under annotated keys: name, extra data, image, creation date, type
 * list, address, id, active flag, location, partner and event flags, and two strings for outlets
 * and a message. It has no constructor of its own, so Gson builds it through the implicit no-arg
 * constructor and leaves any absent key at the Java default. It is serializable so a place can be
 * passed whole.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Place implements Serializable{

    @SerializedName("name")
    private String mName;

    @SerializedName("extra")
    private PlacesExtraData mExtra;

    @SerializedName("image")
    private String mImage;

    @SerializedName("creation")
    private CustomDate mCreationDate;

    /**
     * Null when "types" is absent from the JSON; an empty JSON array gives an empty list instead.
     */
    @SerializedName("types")
    private ArrayList<String> mTypes;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("_id")
    private Id mId;

    /**
     * Primitive booleans, like isPartner and isEvent below, read as false when their keys are
     * missing, so a missing key cannot be told apart from an explicit false.
     */
    @SerializedName("isActive")
    private boolean mIsActive;

    @SerializedName("location")
    private LocationEntity mLocationEntity;

    @SerializedName("isPartner")
    private boolean isPartner;

    @SerializedName("isEvent")
    private boolean isEvent;

    /**
     * Holds whatever string the "placesOutlets" key carries; this class never parses it into
     * outlet objects.
     */
    @SerializedName("placesOutlets")
    private String placesOutlets;

    @SerializedName("placesMessage")
    private String placesMessage;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public PlacesExtraData getmExtra() {
        return mExtra;
    }

    public void setmExtra(PlacesExtraData mExtra) {
        this.mExtra = mExtra;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public CustomDate getmCreationDate() {
        return mCreationDate;
    }

    public void setmCreationDate(CustomDate mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    public ArrayList<String> getmTypes() {
        return mTypes;
    }

    public void setmTypes(ArrayList<String> mTypes) {
        this.mTypes = mTypes;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public Id getmId() {
        return mId;
    }

    public void setmId(Id mId) {
        this.mId = mId;
    }

    public boolean ismIsActive() {
        return mIsActive;
    }

    public void setmIsActive(boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    public LocationEntity getmLocationEntity() {
        return mLocationEntity;
    }

    public void setmLocationEntity(LocationEntity mLocationEntity) {
        this.mLocationEntity = mLocationEntity;
    }

    /**
     * These accessor names drop the m prefix used elsewhere here. Gson reads the fields directly
     * and ignores accessors, so renaming them does not change the JSON keys.
     */
    public boolean isPartner() {
        return isPartner;
    }

    public void setIsPartner(boolean isPartner) {
        this.isPartner = isPartner;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setIsEvent(boolean isEvent) {
        this.isEvent = isEvent;
    }

    public String getPlacesOutlets() {
        return placesOutlets;
    }

    public void setPlacesOutlets(String placesOutlets) {
        this.placesOutlets = placesOutlets;
    }

    public String getPlacesMessage() {
        return placesMessage;
    }

    public void setPlacesMessage(String placesMessage) {
        this.placesMessage = placesMessage;
    }
}
