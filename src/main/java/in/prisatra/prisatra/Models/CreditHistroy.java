/*
 * Gson model of one credit-history entry, read through getters only. type and points give the
 * movement, source names where it came from and why, and creation wraps the time as epoch millis.
 * Source maps a nested JSON object.
 */
package in.prisatra.prisatra.Models;

import com.google.gson.annotations.SerializedName;

import in.prisatra.prisatra.Entities.CustomDate;

import java.io.Serializable;

/**
 * One entry of the user's credit history: a credit or a debit of points, where it came from and
 * when.
 */
public class CreditHistroy implements Serializable {

    @SerializedName("type")
    private String type;

    /**
     * An int, so a missing points key leaves 0.
     */
    @SerializedName("points")
    private int points;

    @SerializedName("source")
    private Source source;

    /**
     * A CustomDate, so the JSON value is an object with a "$date" key, not a bare number.
     */
    @SerializedName("creation")
    private CustomDate creation;

    public String getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    public Source getSource() {
        return source;
    }

    public CustomDate getCreation() {
        return creation;
    }

    public static class Source implements Serializable {
        @SerializedName("name")
        private String name;

        @SerializedName("reason")
        private String reason;

        public String getName() {
            return name;
        }

        public String getReason() {
            return reason;
        }
    }
}
