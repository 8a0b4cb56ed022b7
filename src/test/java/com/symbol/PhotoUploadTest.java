/*
 * Puts two photos and a text file in the DCIM Camera folder, signs in user 1001 and opens
 * ImgFileListActivity, whose list must show only the photos. Taps on rows toggle a choice, and the
 * submit button either asks for a choice or zips the chosen photos and uploads them. The test
 * unpacks the upload recorded by the portal server and checks each entry is a scaled-down JPEG.
 */
package com.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.symbol.activity.ImgFileListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoUploadTest extends PortalTestBase {

    /**
     * Built fresh in photosAndUser before each test, after the files exist, so the list sees them
     * when it loads.
     */
    private ImgFileListActivity activity;
    private ListView list;

    @Before
    public void photosAndUser() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(camera.isDirectory() || camera.mkdirs());
        write(camera, "a.jpg", Bitmap.CompressFormat.JPEG, Color.RED);
        write(camera, "b.png", Bitmap.CompressFormat.PNG, Color.BLUE);
        // A non-image file, which must not get a row.
        assertTrue(new File(camera, "notes.txt").createNewFile());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.userId), "1001").commit();
        activity = Robolectric.buildActivity(ImgFileListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.imageListView);
    }

    private static void write(File dir, String name, Bitmap.CompressFormat format, int color) throws Exception {
        // 800x600 solid images, so the downsized entries can be checked for an exact size.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        assertTrue(bitmap.compress(format, 90, out));
        out.close();
    }

    private String rowName(int position) {
        // Reads the laid-out child, so it works only for rows currently on screen; both rows are
        // here.
        return ((TextView) list.getChildAt(position).findViewById(R.id.filename_textview)).getText().toString();
    }

    @Test
    public void chosenPhotosAreZippedAndUploadedForTheUser() throws Exception {
        assertEquals(2, list.getCount());
        // The row order is not fixed, so names are compared as sets.
        assertEquals(new TreeSet<String>(Arrays.asList("a.jpg", "b.png")),
                new TreeSet<String>(Arrays.asList(rowName(0), rowName(1))));
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.submitBtn).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(1, portal.uploads.size());
        Map<String, String> upload = portal.uploads.get(0);
        assertEquals("userID=1001", upload.get("query"));
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        // ISO-8859-1 maps each char to one byte, so getBytes restores the raw body bytes for
        // unzipping.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.get("body").getBytes("ISO-8859-1")));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            entries.put(e.getName(), readAll(zip));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("a.jpg", "b.png")), entries.keySet());
        for (byte[] jpeg : entries.values()) { // each photo is packed as a JPEG, sampled down to about 400x300
            // Every entry, the PNG included, must begin with the JPEG start marker FF D8.
            assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
            Bitmap packed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // 800x600 sampled down by two gives 400x300.
            assertEquals(400, packed.getWidth());
            assertEquals(300, packed.getHeight());
        }
    }

    @Test
    public void nothingChosenAsksForAChoiceAndSendsNothing() throws Exception {
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0); // the second tap unchooses it
        activity.findViewById(R.id.submitBtn).performClick();
        // With no row chosen, submit only toasts: no upload is made and the screen stays.
        assertEquals("请选择要上传的照片", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.uploads.isEmpty());
        assertFalse(activity.isFinishing());
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the current entry, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
