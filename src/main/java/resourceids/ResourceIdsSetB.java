/*
 * Two int resource identifiers kept as compile-time constants.
 */
package resourceids;

public final class ResourceIdsSetB {

    public static final int firstId = 2131361892;

    public static final int secondId = 2131362815;

}
