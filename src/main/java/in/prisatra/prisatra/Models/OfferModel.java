package in.prisatra.prisatra.Models;

import com.google.gson.annotations.SerializedName;

import in.prisatra.prisatra.Entities.CustomDate;
import in.prisatra.prisatra.Utils.AppUtils;

import java.io.Serializable;

/**
 * One offer of the Offers screen: its text, its code and the date it was made.
 */
public class OfferModel implements Serializable {

    @SerializedName("description")
    private String description;

    @SerializedName("offerCode")
    private String offerCode;

    @SerializedName("creation")
    private CustomDate creation;

    public String getDescription() {
        return description;
    }

    public String getOfferCode() {
        return offerCode;
    }

    /** The creation date as shown, e.g. "Jan 1, 2016"; empty when the offer has none. */
    public String getCreation() {
        return creation == null ? "" : AppUtils.getDisplayDateFromMillis(String.valueOf(creation.getmDate()));
    }
}
