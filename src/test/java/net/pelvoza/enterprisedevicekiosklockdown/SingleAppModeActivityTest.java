/*
 * Checks that SingleAppModeActivity's static database field, set on create, is still the same
 * object after start and resume, and is closed once the activity is destroyed.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.database.KioskDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SingleAppModeActivityTest {

    @Test
    public void screenKeepsTheDatabaseItOpenedAndClosesItWhenClosed() {
        ActivityController<SingleAppModeActivity> controller = Robolectric.buildActivity(SingleAppModeActivity.class).create();
        // Read right after create, so the identity check shows that start and resume do not
        // replace it.
        KioskDatabase opened = SingleAppModeActivity.database;

        controller.start().resume();
        assertSame(opened, SingleAppModeActivity.database);

        controller.pause().stop().destroy();
        assertFalse(opened.isOpen());
    }
}
