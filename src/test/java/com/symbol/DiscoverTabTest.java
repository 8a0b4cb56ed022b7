/*
 * Drives the main tab screen's second tab, a three-row list, through Robolectric. tapDiscoverRow
 * builds the tab activity, switches tab, checks the row labels and clicks one row, leaving the
 * activity in the tabs field so a test can read the intents it started. The scan test follows the
 * request-code-1 intent into MipcaActivityCapture and feeds its shadow camera NV21 frames built by
 * frame. It then hands the capture's result back to the tabs, which must start the classroom page
 * loading the scanned URL. loaded checks an intent's target class, starts that screen and reports
 * what its WebView loaded.
 */
package com.symbol;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.symbol.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTabTest extends PortalTestBase {
    /**
     * Set by tapDiscoverRow, so each test must call that before reading started intents from it.
     */
    private chuandiTabtActivity tabs;

    /** Opens the tabs, clicks 发现 and taps the given row of its list. */
    private void tapDiscoverRow(int i) {
        tabs = Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
        ((ViewGroup) tabs.findViewById(R.id.tabwidget1)).getChildAt(1).performClick();
        // Runs the work the tab click posted to the main looper, so the pager pages exist before
        // the list is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find((ViewGroup) tabs.findViewById(R.id.viewpaper1));
        // The adapter builds a fresh view for positions 0 to 2 and each label is compared, so a
        // reordered or relabelled list fails before any click.
        String[] rows = {"蜂堡小屋", "扫一扫", "蜂堡商城"};
        for (int r = 0; r < rows.length; r++) {
            View row = list.getAdapter().getView(r, null, list);
            assertEquals(rows[r], ((TextView) row.findViewById(R.id.elementName)).getText().toString());
        }
        // Position and id are both i; row 1 starts the capture screen for a result, while rows 0
        // and 2 start their pages directly.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Other pager pages can hold a list with the same mypagelist id, so the one with exactly three
     * rows is taken; null when no page has one.
     */
    private static ListView find(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.mypagelist);
            if (list != null && list.getAdapter().getCount() == 3) return list;
        }
        return null;
    }

    private static String loaded(Intent intent, Class<? extends Activity> type, int webViewId) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** An NV21 preview frame of the camera's preview size whose Y plane holds a QR code of text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved chroma at quarter resolution, so
        // width*height*3/2 bytes; for example 640x480 gives 307200 + 153600 = 460800 bytes. Only
        // the Y plane is filled below, and the chroma bytes stay zero.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // A null text leaves the whole frame zero with no code in it, which the test uses to show
        // that a frame without a code keeps the capture open.
        if (text != null) {
            // The writer scales the code, with its margin, to the full preview size, so bit (x, y)
            // maps straight onto pixel (x, y).
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Dark modules become luminance 0 and light ones 255, giving a black-on-white
                    // code in the Y plane.
                    yuv[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return yuv;
    }

    @Test
    public void scanReturnsTheCodeAndTheTabsOpenItsPage() throws Exception {
        tapDiscoverRow(1);
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
        // The camera is read from the activity's private field by reflection so its shadow can be
        // driven.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(null, size));
        assertFalse(capture.isFinishing());

        String url = "http://www.edu-portal.example/mobile/classroom.jsp?trainclassId=tc01";
        shadowOf(camera).invokePreviewCallback(frame(url, size));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent data = shadowOf(capture).getResultIntent();
        assertEquals(url, data.getStringExtra("result"));

        // Delivers the result to the tabs' onActivityResult under the same started intent, which
        // carries request code 1.
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(url, loaded(shadowOf(tabs).getNextStartedActivity(), ClassRoomFromScanActivity.class, R.id.classfromscan));
    }

    @Test
    public void houseAndMallRowsOpenTheirPages() {
        tapDiscoverRow(0);
        Intent house = shadowOf(tabs).getNextStartedActivity();
        // Row 0 tags its intent with the allclassroom flag, and the opened screen must load the
        // page for that flag.
        assertEquals("allclassroom", house.getStringExtra("flag"));
        assertEquals("http://www.school-portal.example/mobile/allclassroom.jsp",
                loaded(house, jiayuantongActivity.class, R.id.jytwebView));
        tapDiscoverRow(2);
        assertEquals("http://www.edu-portal.example:1688/index.php",
                loaded(shadowOf(tabs).getNextStartedActivity(), ShoppingMallActivity.class, R.id.scwebView));
    }
}
