/*
 * Walks from the home grid to the peripheral settings list and on to the Bluetooth manager. Two
 * settings are switched on before HomeActivity is built; the grid then shows one tile, and the
 * intent its click starts is replayed to build PeripheralSettingsActivity, whose row at index 3
 * must be checked and must open BluetoothManagerActivity.
 */
package net.pelvoza.allowedsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager.BluetoothManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeripheralSettingsActivityTest {

    @Test
    public void homeTileShowsAllowedSettingsAndOpensBluetoothManager() {
        DeviceUtil.putBooleanSetting(RuntimeEnvironment.getApplication(), "Wifi Setting", true);
        DeviceUtil.putBooleanSetting(RuntimeEnvironment.getApplication(), "Bluetooth Manager", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        // Two enabled settings still give a single home tile, the one clicked next.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        PeripheralSettingsActivity activity = Robolectric.buildActivity(PeripheralSettingsActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // A ListView creates its child rows only when measured and laid out; without these calls
        // getChildAt(3) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Index 3 is the row whose click opens BluetoothManagerActivity; its checkbox reflects the
        // setting enabled above.
        assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.checked)).isChecked());
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(BluetoothManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
