/*
 * Wraps one order reference string in a Serializable object; with no no-argument constructor, the
 * reference must be given at creation.
 */
package in.prisatra.prisatra.Models;

import java.io.Serializable;

public class NotificationMetaModel implements Serializable {

    private String userOrderRef;

    public NotificationMetaModel(String userOrderRef){
        this.userOrderRef = userOrderRef;
    }

    public String getUserOrderRef() {
        return userOrderRef;
    }

    public void setUserOrderRef(String userOrderRef) {
        this.userOrderRef = userOrderRef;
    }
}
