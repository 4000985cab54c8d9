/*
 * Two fixed string keys; the class holds no state or methods.
 */
package in.prisatra.prisatra.Services;

public class GCMpreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
