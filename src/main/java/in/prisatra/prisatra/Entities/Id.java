package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A server object id, sent as {"$oid": "..."}.
 */
public class Id implements Serializable {

    @SerializedName("$oid")
    private String mId;

    public String getmId() {
        return mId;
    }
}
