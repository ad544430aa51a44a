/*
 * Two int resource identifiers kept as compile-time constants.
 */
package resourceids;

public final class ResourceIdsSetC {

    public static final int firstId = 2131558532;

    public static final int secondId = 2131558540;

}
