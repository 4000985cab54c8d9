/*
 * Empty Serializable holder for an outlet's "extra" object; Gson skips every key inside it because
 * there are no fields.
 */
package in.prisatra.prisatra.Entities;

import java.io.Serializable;

public class OutletMetaData implements Serializable {
}
