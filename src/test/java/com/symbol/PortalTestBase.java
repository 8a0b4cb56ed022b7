/*
 * Base for every test here: runs under Robolectric, starts a fresh PortalServer before each test
 * and stops it after, exposing it as portal for reading recorded answers and uploads. waitFor lets
 * tests wait on background work by repeatedly idling the main looper until a condition holds.
 */
package com.symbol;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test with the portal stand-in reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    /**
     * New for each test, so recorded answers and uploads start empty.
     */
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalServer().start();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; when it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling runs results that background tasks posted, which is what lets the condition
            // change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
