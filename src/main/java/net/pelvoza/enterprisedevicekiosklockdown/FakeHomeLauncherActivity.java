/*
 * Declares an empty Activity that adds no behaviour to the platform base.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;

public class FakeHomeLauncherActivity extends Activity {
}
