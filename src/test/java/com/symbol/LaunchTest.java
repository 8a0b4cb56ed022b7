/*
 * Checks that TempActivity starts chuandiTabtActivity and finishes itself only after about three
 * seconds: not at 2.9 s of looper time, and by 3.1 s.
 */
package com.symbol;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.symbol.activity.TempActivity;
import com.symbol.activity.chuandiTabtActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends PortalTestBase {

    @Test
    public void launcherOpensTabsAfterThreeSeconds() {
        ActivityController<TempActivity> controller = Robolectric.buildActivity(TempActivity.class).setup();
        TempActivity temp = controller.get();
        // Idling the main looper advances its clock, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(temp.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(temp).getNextStartedActivity();
        assertEquals(chuandiTabtActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(temp.isFinishing());
    }
}
