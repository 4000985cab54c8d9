package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A server date, sent as {"$date": epoch millis}.
 */
public class CustomDate implements Serializable {

    @SerializedName("$date")
    private long mDate;

    public long getmDate() {
        return mDate;
    }
}
