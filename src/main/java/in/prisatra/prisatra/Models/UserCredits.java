/*
 * Pairs a point total with a list of credit history entries; the one constructor sets both.
 */
package in.prisatra.prisatra.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCredits  implements Serializable {
    @SerializedName("points")
    int points;
    /**
     * Gson maps this list to the JSON key history, while the field and its accessors keep the
     * spelling creditHistroy.
     */
    @SerializedName("history")
    ArrayList<CreditHistroy> creditHistroy;

    public UserCredits(int points, ArrayList<CreditHistroy> creditHistroy) {
        this.points = points;
        this.creditHistroy = creditHistroy;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public ArrayList<CreditHistroy> getCreditHistroy() {
        return creditHistroy;
    }

    public void setCreditHistroy(ArrayList<CreditHistroy> creditHistroy) {
        this.creditHistroy = creditHistroy;
    }
}
