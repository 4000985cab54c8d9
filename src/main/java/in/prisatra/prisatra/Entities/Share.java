/*
 * Gson-mapped holder for one share code read under key "shareCode". Gson uses the field itself,
 * not the getMcode or setmCode accessors.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Share implements Serializable {

    @SerializedName("shareCode")
    private String mCode;

    public String getMcode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }
}
