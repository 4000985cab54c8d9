package in.prisatra.prisatra.Models;

import java.io.Serializable;

/**
 * One push notification, built by TwGcmListenerService from the message data and passed to
 * NotificationScreen under the "notification" extra. type is orderAccepted, orderComplete,
 * orderDelivered, orderCancelled or generic; redirect is true when the message says "true";
 * extra carries the order reference of order notifications.
 */
public class NotificationModel implements Serializable {

    String message;
    String type;
    Boolean redirect;
    NotificationMetaModel extra;

    public NotificationModel(String message, String type, Boolean redirect, NotificationMetaModel extra) {
        this.message = message;
        this.type = type;
        this.redirect = redirect;
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public Boolean getRedirect() {
        return redirect;
    }

    public NotificationMetaModel getExtra() {
        return extra;
    }
}
