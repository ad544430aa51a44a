/*
 * Checks that saved Wi-Fi networks appear in the radio group once each and ordered by name. Three
 * configurations are saved through WifiManager, one of them twice, with an empty scan list, and
 * the activity's radio group is read after setup.
 */
package net.pelvoza.allowedsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.pelvoza.enterprisedevicekiosklockdown.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsActivityTest {

    static void save(WifiManager wifi, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs carry surrounding double quotes as WifiConfiguration expects; the expected
        // button labels below show them without quotes.
        config.SSID = "\"" + ssid + "\"";
        wifi.addNetwork(config);
    }

    @Test
    public void savedNetworksAreListedOnceEach() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        save(wifi, "Office");
        save(wifi, "Office");
        save(wifi, "Home");
        // An empty scan list leaves the saved networks as the only source of buttons.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());

        WifiSettingsActivity activity = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();

        RadioGroup group = activity.findViewById(R.id.predefinedRadioGroup);
        // Three saves give two buttons: the second "Office" is merged, and "Home" precedes
        // "Office" although it was saved last.
        assertEquals(2, group.getChildCount());
        assertEquals("Home", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals("Office", ((RadioButton) group.getChildAt(1)).getText().toString());
    }
}
