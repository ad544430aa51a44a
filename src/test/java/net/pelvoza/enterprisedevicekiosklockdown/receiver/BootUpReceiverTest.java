/*
 * Stores two apps marked to launch at startup, this test app's own package and one that is not
 * installed, then calls BootUpReceiver.onReceive with BOOT_COMPLETED. The first started activity
 * must belong to the installed package, and onReceive must not throw over the missing one.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.database.KioskDatabase;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At boot the apps marked to launch at startup are opened. */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    @Test
    public void bootLaunchesTheStartupAppsPastOneThatIsUninstalled() {
        Application app = RuntimeEnvironment.getApplication();
        KioskDatabase database = new KioskDatabase(app);
        database.open();
        for (String pkg : new String[] {app.getPackageName(), "com.example.gone"}) {
            KioskAppDetail detail = new KioskAppDetail();
            detail.setPackageName(pkg);
            detail.setLaunchatStartup(1);
            database.insertApp(detail);
        }
        // Closed before the receiver runs, so the receiver reads the rows through its own database
        // access.
        database.close();

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedActivity();
        // Only the first started intent is checked, and it must target the installed package.
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
    }
}
