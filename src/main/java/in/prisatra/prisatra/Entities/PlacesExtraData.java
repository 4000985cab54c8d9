package in.prisatra.prisatra.Entities;

import java.io.Serializable;

/**
 * Has no fields, so Gson ignores every key under "extra".
 */
public class PlacesExtraData implements Serializable {

}
