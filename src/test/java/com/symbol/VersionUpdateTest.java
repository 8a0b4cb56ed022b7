/*
 * Checks the update check the tabs screen runs at start. When the served version is newer, the
 * check shows an upgrade dialog with the changes text; upgrading opens a progress dialog,
 * downloads the file and starts an install intent for it. Tests edit the first version element of
 * portal before starting the activity, because the server builds the version file from that
 * element on every request. upgradeDialog waits for the dialog and checks its fixed parts;
 * finishStartTasks lets a test assert that no dialog appeared only after the check has run.
 */
package com.symbol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.symbol.activity.chuandiTabtActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VersionUpdateTest extends PortalTestBase {

    private static chuandiTabtActivity start() {
        return Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
    }

    private static AlertDialog upgradeDialog(Element version) throws Exception {
        // The dialog appears only after the check's background work, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertEquals(version.getAttribute("changes"), shadowOf(dialog).getMessage().toString());
        // Upgrade is the negative button and cancel the positive one, so the tests click NEGATIVE
        // to upgrade.
        assertEquals("升级", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /** Lets the start's background tasks (run one after another) finish and post their results. */
    private static void finishStartTasks() throws Exception {
        // A task queued on the serial executor runs only after every task queued before it, so
        // once the latch is down those tasks are done; idle() then runs the results they posted to
        // the main looper.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsChangesAndUpgradeInstallsDownloadedFile() throws Exception {
        chuandiTabtActivity activity = start();
        // In the unchanged data the served version counts as newer, so the dialog appears.
        AlertDialog dialog = upgradeDialog(portal.all("version").get(0));
        assertEquals("取消", dialog.getButton(BUTTON_POSITIVE).getText().toString());

        dialog.getButton(BUTTON_NEGATIVE).performClick();
        // The upgrade dialog is replaced by a new latest dialog, the download one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载", shadowOf(download).getTitle().toString());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it after the progress check.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The server replies with exactly the file element's text as UTF-8, so the saved file must
        // match those bytes one for one.
        byte[] served = portal.find("file", "path", "/download_center/symbol-2.apk").getTextContent().getBytes("UTF-8");
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpgradeHasNoCancelAndFailedDownloadShowsToast() throws Exception {
        Element version = portal.all("version").get(0);
        // download_flag "true" makes the upgrade forced, which hides the cancel button.
        version.setAttribute("download_flag", "true");
        // No file element has this path, so the server answers 404, and the download ends in a
        // toast with no install intent.
        version.setAttribute("download_url", "http://www.vendor-download.example/download_center/missing.apk");
        chuandiTabtActivity activity = start();
        AlertDialog dialog = upgradeDialog(version);
        assertEquals(View.GONE, dialog.getButton(BUTTON_POSITIVE).getVisibility());

        dialog.getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noDialogWhenVersionIsNotNewerOrFileUnreachable() throws Exception {
        Element version = portal.all("version").get(0);
        // With minor_version 1 the check finds nothing newer.
        version.setAttribute("minor_version", "1");
        start();
        // The absence of a dialog means something only once the check has finished, which
        // finishStartTasks ensures.
        finishStartTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        version.getParentNode().removeChild(version); // the stand-in then fails to serve product.xml
        start();
        finishStartTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
