/*
 * Rather than asserting anything, it advances the main looper three seconds so the startup page's
 * posted work runs, then builds whichever activity the startup page started. Once background tasks
 * and posted results have run, it prints the tab button labels, the URL the web view last loaded,
 * any dialog still showing with its visible buttons, and the latest toast. It fails only on an
 * exception, such as no activity having been started.
 */
package com.symbol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.symbol.activity.TempActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part for the app in Robolectric, with the portal stand-in.
 * Launches TempActivity as the launcher would, follows it to the tabs and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp (not part of the test run: its name matches no test pattern).
 */
public class StartApp extends PortalTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TempActivity temp = Robolectric.buildActivity(TempActivity.class, launch).setup().get();
        System.out.println("== " + temp.getClass().getSimpleName() + ": the startup page");
        // idleFor runs everything due on the main looper within three seconds of Robolectric's
        // clock; without it the next screen would not yet be started and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(temp).getNextStartedActivity();
        // The target class comes from the intent, so the printout follows whatever screen the
        // startup page picks; asSubclass throws if it is not an Activity.
        Class<?> screen = Class.forName(next.getComponent().getClassName());
        android.app.Activity tabs = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), next).setup().get();
        // idle() afterwards runs whatever has been posted to the main looper by then, so the
        // printed screen includes those results.
        LinkRulesTest.finishBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== after 3 s: " + screen.getSimpleName() + (temp.isFinishing() ? " (startup page finished)" : ""));
        StringBuilder buttons = new StringBuilder();
        ViewGroup tabButtons = (ViewGroup) tabs.findViewById(R.id.tabwidget1);
        for (int i = 0; i < tabButtons.getChildCount(); i++) {
            buttons.append(" [").append(((Button) tabButtons.getChildAt(i)).getText()).append(']');
        }
        System.out.println("tab buttons:" + buttons);
        WebView web = (WebView) tabs.findViewById(R.id.mainpagewebView);
        System.out.println("关注 page loads: " + shadowOf(web).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already have been dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button b = dialog.getButton(which);
                // Hidden buttons are skipped; the forced-upgrade dialog, for one, hides its
                // positive button.
                if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
                    System.out.println("  button: " + b.getText());
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
