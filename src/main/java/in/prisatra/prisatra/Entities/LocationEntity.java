package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A place's point, sent as {"type": "Point", "coordinates": [lng, lat]}.
 */
public class LocationEntity implements Serializable {

    @SerializedName("type")
    private String mType;

    @SerializedName("coordinates")
    private List<Double> mCoordinates;

    public List<Double> getmCoordinates() {
        return mCoordinates;
    }
}
