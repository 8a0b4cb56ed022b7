/*
 * Checks how the WebViews of the tab screen, jiayuantongActivity and MyClassRoomActivity treat
 * links, flags, SSL errors, keys, swipes and load errors. checkLinkRules is shared by the tab
 * screen and the web screen: it waits for background tasks via finishBackgroundTasks, then uses
 * follow to hand each link to the page's WebViewClient and read the URL it loads. User 1001 counts
 * as bound and 1002 as not, which changes whether the morning-exam link opens or toasts, and which
 * userID is appended.
 */
package com.symbol;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symbol.activity.ImgFileListActivity;
import com.symbol.activity.MyClassRoomActivity;
import com.symbol.activity.TrainclassListActivity;
import com.symbol.activity.chuandiTabtActivity;
import com.symbol.activity.jiayuantongActivity;
import com.symbol.utils.AndroidToastForJs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkRulesTest extends PortalTestBase {
    /**
     * Path prefix shared by the kindergarten pages whose links get a userID added.
     */
    private static final String KINDERGARTEN = "/wechat_broadcast/kindergartens/jsp/";

    static void signIn(String userId) {
        // Signs in by writing the user id and an account of "user" plus that id into the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userId", userId).putString("accont", "user" + userId).commit();
    }

    /** Waits until the background tasks started so far (the ifBinding call among them) have run. */
    static void finishBackgroundTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one by one in submission order, so once this no-op marker
        // completes every task queued before it has finished.
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Waits at most ten seconds; a longer wait throws TimeoutException and fails the test.
        marker.get(10, TimeUnit.SECONDS);
    }

    /** Follows a link as the page would, and gives back the URL the WebView then loads (null for none). */
    static String follow(WebView web, String url) {
        String before = shadowOf(web).getLastLoadedUrl();
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        String after = shadowOf(web).getLastLoadedUrl();
        // A load counts only when the last loaded URL changed, so a link that loads nothing, or
        // reloads the same URL, gives null.
        boolean loaded = after != null && !after.equals(before);
        // a link the app loads in its own form must not also go on to the original URL
        assertTrue(url, handled || !loaded);
        return loaded ? after : null;
    }

    static void checkLinkRules(Activity activity, WebView web, String host, boolean bound) throws Exception {
        // The binding check must be finished before the morning-exam link, whose handling depends
        // on it, is followed.
        finishBackgroundTasks();
        // The upload scheme must start the image picker with flag "1".
        follow(web, "upload://photo");
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgFileListActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("1", upload.getStringExtra("flag"));

        String morningExam = host + KINDERGARTEN + "morningExam.jsp?open_id=";
        if (bound) {
            // Bound users get their userID appended to the morning-exam link.
            assertEquals(morningExam + "&userID=1001", follow(web, morningExam));
        } else {
            ShadowToast.reset();
            // An unbound user loads nothing and gets a toast instead.
            assertNull(follow(web, morningExam));
            assertEquals("您还没有绑定幼儿，无法查看。", ShadowToast.getTextOfLatestToast());
        }
        String userId = bound ? "1001" : "1002";
        String search = host + KINDERGARTEN + "kindergartenSearch.jsp?openID=";
        // The search and binding pages get the signed-in userID appended whether bound or not.
        assertEquals(search + "&userID=" + userId, follow(web, search));
        assertEquals(host + "/mobile/bindingusername.jsp?userID=" + userId, follow(web, host + "/mobile/bindingusername.jsp"));
    }

    @Test
    public void tabsPageLinkRules() throws Exception {
        for (boolean bound : new boolean[]{true, false}) {
            signIn(bound ? "1001" : "1002");
            chuandiTabtActivity tabs = Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
            checkLinkRules(tabs, (WebView) tabs.findViewById(R.id.mainpagewebView), "http://www.edu-portal.example", bound);
        }
    }

    @Test
    public void webScreenLinkRules() throws Exception {
        for (boolean bound : new boolean[]{true, false}) {
            signIn(bound ? "1001" : "1002");
            jiayuantongActivity screen = Robolectric.buildActivity(jiayuantongActivity.class).setup().get();
            checkLinkRules(screen, (WebView) screen.findViewById(R.id.jytwebView), "http://www.school-portal.example", bound);
        }
    }

    private static WebView open(Intent intent) {
        Activity screen = Robolectric.buildActivity(jiayuantongActivity.class, intent).setup().get();
        return (WebView) screen.findViewById(R.id.jytwebView);
    }

    @Test
    public void webScreenLoadsThePageOfItsFlag() {
        signIn("1001");
        String site = "http://www.school-portal.example/mobile/";
        // Each flag selects a page under the site; an empty flag gives the default page.
        String[][] pages = {{"register", "register.jsp"}, {"updatePW", "setpassword.jsp"}, {"wsgrxx", "memberinfo.jsp"},
                {"allclassroom", "allclassroom.jsp"}, {"", "jiayuantong.jsp"}};
        for (String[] page : pages) {
            WebView web = open(new Intent().putExtra("flag", page[0]));
            assertEquals(site + page[1], shadowOf(web).getLastLoadedUrl());
        }
        WebView push = open(new Intent().putExtra("flag", "push").putExtra("url", site + "news.jsp?id=7"));
        // The push flag loads the url extra with the user's id appended.
        assertEquals(site + "news.jsp?id=7&userID=1001", shadowOf(push).getLastLoadedUrl());
        AndroidToastForJs bridge = (AndroidToastForJs) shadowOf(push).getJavascriptInterface("JavaScriptInterface");
        // The page's JavaScript bridge reports the signed-in user as JSON.
        assertEquals("{\"userID\":\"1001\"}", bridge.jsonToWEB());
    }

    @Test
    public void webScreenClosesCancelsSslAndGoesBack() {
        jiayuantongActivity screen = Robolectric.buildActivity(jiayuantongActivity.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.jytwebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean[] cancelled = {false};
        // The handler records cancel(), so the assertion shows the client cancels on an SSL error.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // While history exists, the back key goes back in the WebView and leaves the screen open.
        shadowOf(web).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // This link closes the screen.
        client.shouldOverrideUrlLoading(web, "cmd://shutdown.o");
        assertTrue(screen.isFinishing());
    }

    private static void swipe(WebView web, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down, a midpoint move and up over 40 ms, all at the same down time, form one gesture of
        // the given offset.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 200 + dy / 2, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 200 + dy, 0));
    }

    @Test
    public void downwardFlingReloadsTheWebScreen() {
        jiayuantongActivity screen = Robolectric.buildActivity(jiayuantongActivity.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.jytwebView);
        String page = shadowOf(web).getLastLoadedUrl();
        // A sideways swipe must not reload; a downward one of 300 loads the classroom list page
        // and toasts.
        swipe(web, 300, 0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        swipe(web, 0, 300);
        assertEquals("http://www.lessons.example/mobile/myclassroom/myallclassroom.jsp", shadowOf(web).getLastLoadedUrl());
        assertEquals("向下滑动，网页刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classroomCdyLinkOpensTheTrainclassAndErrorsToast() {
        Intent intent = new Intent().putExtra("trainclassID", "tc01").putExtra("userID", "1001");
        MyClassRoomActivity room = Robolectric.buildActivity(MyClassRoomActivity.class, intent).setup().get();
        WebView web = (WebView) room.findViewById(R.id.myclassroomwebView);
        assertEquals("https://www.classroom-site.example/mobile/myclassroom/classroom.jsp", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Ordinary links are left to the WebView, while the cdy scheme is taken over and opens the
        // trainclass screen with the last path part as its id.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.classroom-site.example/mobile/other.jsp"));
        assertTrue(client.shouldOverrideUrlLoading(web, "cdy://trainclass/tc02"));
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(TrainclassListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tc02", next.getStringExtra("trainclassId"));

        // A connection error shows the network toast.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", "http://www.classroom-site.example/");
        assertEquals("网络连接失败，请连接网络。", ShadowToast.getTextOfLatestToast());
    }
}
