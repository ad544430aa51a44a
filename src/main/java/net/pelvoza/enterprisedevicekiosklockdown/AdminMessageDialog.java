/*
 * NEW (missing from the first commit): the holder of the admin-message popup screen that
 * ActivityAdminMessage closes on back. Only the member its callers use.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;

public class AdminMessageDialog {
    /** The popup screen showing an admin message, or null when none is open. */
    public static Activity currentActivity;
}
