/*
 * Robolectric tests for the class menus and class web pages. Each activity is built with setup()
 * from an intent whose trainclassId extra is tc01. The menu tests click buttons and check the next
 * started intent for its target class and forwarded id. The page test reads the URL the shadow
 * WebView last loaded. It then calls the installed client's onReceivedError directly to check the
 * network toast.
 */
package com.symbol;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.symbol.activity.ChatActivity;
import com.symbol.activity.ExaminationActivity;
import com.symbol.activity.ExerciseActivity;
import com.symbol.activity.ForumActivity;
import com.symbol.activity.MenuActivity;
import com.symbol.activity.MenuNoBuyActivity;
import com.symbol.activity.QuestionRoomActivity;
import com.symbol.activity.TrainclassListActivity;
import com.symbol.activity.chuandiTabtActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClassMenuTest extends PortalTestBase {

    /**
     * Gives every screen the class id tc01 that the assertions later expect to see forwarded.
     */
    private static Intent classIntent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("trainclassId", "tc01");
    }

    /** Clicks the button and checks the screen it opens and the class id it passes on. */
    private static void assertOpens(Activity from, int button, Class<?> screen, String trainclassId) {
        // The click must start the next activity synchronously. getNextStartedActivity takes it
        // off the queue, so each assertion sees only its own click.
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compared by name, because the component stores a class name rather than a Class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(trainclassId, next.getStringExtra("trainclassId"));
    }

    @Test
    public void classMenuButtonsOpenTheirScreensWithTheClassId() {
        // the menu opened on its own, and under a class page
        for (Class<? extends Activity> screen : Arrays.asList(MenuActivity.class, TrainclassListActivity.class)) {
            // setup() runs create through resume and makes the activity visible, so onCreate,
            // including any showClassPage call, has finished before the checks.
            Activity page = Robolectric.buildActivity(screen, classIntent(screen)).setup().get();
            // Parallel arrays: buttons[i] must open screens[i].
            int[] buttons = {R.id.trainclass, R.id.exercise, R.id.answer, R.id.questionroom, R.id.chat, R.id.forum};
            Class<?>[] screens = {TrainclassListActivity.class, ExerciseActivity.class, ExaminationActivity.class,
                    QuestionRoomActivity.class, ChatActivity.class, ForumActivity.class};
            for (int i = 0; i < buttons.length; i++) {
                assertOpens(page, buttons[i], screens[i], "tc01");
            }
            // Back opens the tab screen without a class id, so the extra is expected to be null.
            assertOpens(page, R.id.back, chuandiTabtActivity.class, null);
        }
    }

    @Test
    public void classPagesLoadTheirPageWithTheClassIdAndToastOnLoadError() {
        Class<?>[] screens = {TrainclassListActivity.class, ExerciseActivity.class, ChatActivity.class, ForumActivity.class};
        String[] pages = {"trainclass", "exercise", "chat", "forum"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
            Activity activity = Robolectric.buildActivity(screen, classIntent(screen)).setup().get();
            WebView webView = (WebView) activity.findViewById(R.id.webView1);
            // For example, index 2 expects the chat.jsp page with trainclassId=tc01 appended.
            assertEquals("https://www.classroom-site.example/mobile/myclassroom/" + pages[i] + ".jsp?trainclassId=tc01",
                    shadowOf(webView).getLastLoadedUrl());
            // Cleared so the assertion below sees only the toast raised by this page's error.
            ShadowToast.reset();
            // The handler ignores its arguments, so any error code and description will do.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", webView.getUrl());
            assertEquals("网络连接失败，请连接网络。", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unboughtMenuOpensItsScreens() {
        // This menu is checked only for its class list, forum and back buttons.
        Activity menu = Robolectric.buildActivity(MenuNoBuyActivity.class, classIntent(MenuNoBuyActivity.class)).setup().get();
        assertOpens(menu, R.id.trainclass, TrainclassListActivity.class, "tc01");
        assertOpens(menu, R.id.forum, ForumActivity.class, "tc01");
        assertOpens(menu, R.id.back, chuandiTabtActivity.class, null);
    }
}
