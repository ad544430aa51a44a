/*
 * Two int resource identifiers kept as compile-time constants.
 */
package resourceids;

public final class ResourceIdsSetA {

    public static final int firstId = 2131099719;

    public static final int secondId = 2131099720;

}
