/*
 * Gson model of one offer: its three fields are filled from the offerCode, description and url
 * keys and read through getters only, since the class has no setters.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of an "offers" list: its code, text and image.
 */
public class Offer implements Serializable {

    @SerializedName("offerCode")
    private String mOfferCode;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("url")
    private String mUrl;

    public String getOfferCode() {
        return mOfferCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }
}
