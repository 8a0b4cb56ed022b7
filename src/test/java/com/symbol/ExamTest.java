/*
 * Exercises the exam list, the paged AnswerActivity, its countdown and the failure toasts against
 * the portal server from PortalTestBase, with user 1001 signed in before each test. Answer pages
 * are always started through turnTo, which passes the intent through a Parcel so the extras arrive
 * in the form the system delivers them. click follows a page button to the next AnswerActivity
 * that page starts, and shown finds option and button views inside questionInfo by their exact
 * text. Submissions are read back from portal.answers, each a map of the posted fields.
 */
package com.symbol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symbol.activity.AnswerActivity;
import com.symbol.activity.ExaminationActivity;
import com.symbol.activity.MyPageActivity;
import com.symbol.activity.QuestionRoomActivity;
import com.symbol.bean.SerializableMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends PortalTestBase {
    /**
     * Application context used to build intents and to reach the default preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Stores the user id under the key named by R.string.userId; the submission test expects
        // this value back in the posted userId field.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.userId), "1001").commit();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Every screen opened here is given class tc01, so list contents depend on that class's
        // data in the portal.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("trainclassId", "tc01")).setup().get();
    }

    private static String rows(ListView list, int textId) throws Exception {
        // The adapter may not be set until the background load posts its result to the main
        // looper, so rows are read only after it appears.
        waitFor(() -> list.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's text is followed by ';', so two rows give "first;second;" and an empty
            // list gives "".
            shown.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append(';');
        }
        return shown.toString();
    }

    /** The extras ExaminationActivity gives AnswerActivity for ex01. */
    private static Bundle ex01Extras() {
        Bundle extras = new Bundle();
        extras.putString("examinationId", "ex01");
        extras.putString("examinationTime", "30");
        extras.putString("trainclassId", "tc01");
        // Page 1 and count 0, together with the two empty maps, are the starting state the list
        // must hand over for a fresh exam.
        extras.putInt("page", 1);
        extras.putInt("count", 0);
        extras.putSerializable("resultMap", new SerializableMap());
        extras.putSerializable("pageMap", new SerializableMap());
        return extras;
    }

    private static Object content(Object extra) {
        // The extras hold different SerializableMap instances, so maps are compared by the content
        // of getMap() and other values as they are.
        return extra instanceof SerializableMap ? ((SerializableMap) extra).getMap() : extra;
    }

    @Test
    public void examListShowsTheClassExamsAndOpensOnlyAnswerableOnes() throws Exception {
        ExaminationActivity exams = open(ExaminationActivity.class);
        ListView list = (ListView) exams.findViewById(R.id.listView1);
        assertEquals("第一单元测验;期中考试;", rows(list, R.id.examinationName));
        // Row 1 is an exam already answered: it must only toast and start nothing.
        shadowOf(list).performItemClick(1);
        assertEquals("该考试已经作答，不能重复作答。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exams).getNextStartedActivity());
        shadowOf(list).performItemClick(0);
        Intent answer = shadowOf(exams).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        Bundle expected = ex01Extras();
        // Key sets are checked first, then each value with the key as the failure message, so an
        // extra or missing key fails before any value does.
        assertEquals(expected.keySet(), answer.getExtras().keySet());
        for (String key : expected.keySet()) {
            assertEquals(key, content(expected.get(key)), content(answer.getExtras().get(key)));
        }
    }

    @Test
    public void roomListShowsTheClassRooms() throws Exception {
        QuestionRoomActivity rooms = open(QuestionRoomActivity.class);
        assertEquals("古诗答疑;作文答疑;", rows((ListView) rooms.findViewById(R.id.roomlistView), R.id.roomName));
    }

    private AnswerActivity startExam() {
        return turnTo(new Intent(app, AnswerActivity.class).putExtras(ex01Extras()));
    }

    /** Starts the page as the system would: the intent's extras go through a Parcel. */
    private static AnswerActivity turnTo(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and rewinding to position 0 before createFromParcel is needed; without the
        // rewind reading would start past the written data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(AnswerActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private static AnswerActivity click(AnswerActivity page, int button) {
        page.findViewById(button).performClick();
        // The next page is whatever the clicked button started; if nothing was started the intent
        // is null and building the page fails.
        return turnTo(shadowOf(page).getNextStartedActivity());
    }

    /** The view of the question area that shows exactly that text. */
    private static View shown(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings ignoring case, so the loop keeps only a view whose
        // text is exactly equal; "A.2" would also match a longer label containing it.
        page.findViewById(R.id.questionInfo).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void answersSurvivePageTurnsBothWaysAndAreSubmitted() throws Exception {
        AnswerActivity page1 = startExam();
        // Answers the first page's question, then checks that page 2 shows different options and
        // that its answer and page 1's both persist across the turns.
        shown(page1, "A.李白").performClick();
        AnswerActivity page2 = click(page1, R.id.nextPage);
        assertNull(shown(page2, "A.李白"));
        shown(page2, "请判断").performClick();
        AnswerActivity back1 = click(page2, R.id.frontPage);
        assertTrue(((CompoundButton) shown(back1, "A.李白")).isChecked());
        AnswerActivity again2 = click(back1, R.id.nextPage);
        // On the last page the next button is hidden and the submit button is shown.
        assertEquals(View.INVISIBLE, again2.findViewById(R.id.nextPage).getVisibility());
        assertNotNull(shown(again2, "是"));
        shown(again2, "提交").performClick();
        waitFor(() -> !portal.answers.isEmpty());
        Map<String, String> sent = portal.answers.get(0);
        // Answers go as lines "questionId<TAB>letter" in no fixed order, so both sides are
        // compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("q101\tA", "q103\tY")),
                new HashSet<>(Arrays.asList(sent.get("answers").split("\n"))));
        assertEquals("1001", sent.get("userId"));
        assertEquals("ex01", sent.get("examinationId"));
        waitFor(() -> "提交试题答案成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submittingNothingAnsweredSendsAnEmptySheet() throws Exception {
        // Submitting from page 2 with nothing chosen posts an empty answers field.
        shown(click(startExam(), R.id.nextPage), "提交").performClick();
        waitFor(() -> !portal.answers.isEmpty());
        assertEquals("", portal.answers.get(0).get("answers"));

        // a multiple choice ticked and unticked again goes in with no letters
        AnswerActivity multiple = turnTo(new Intent(app, AnswerActivity.class).putExtras(ex01Extras()).putExtra("examinationId", "ex03"));
        shown(multiple, "A.2").performClick();
        shown(multiple, "A.2").performClick();
        shown(multiple, "提交").performClick();
        waitFor(() -> portal.answers.size() == 2);
        // The unticked question is still sent, with a tab and no letters.
        assertEquals("q301\t", portal.answers.get(1).get("answers"));
        waitFor(() -> "提交试题答案成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void warnsFiveMinutesBeforeTheEndAndSubmitsAtTheEnd() throws Exception {
        // the Chronometer shows 05:00 below ten minutes and 1:00:00 from an hour on
        for (int minutes : new int[]{10, 30, 60}) {
            // Toasts and recorded answers are cleared so each run checks only its own warning and
            // submission.
            ShadowToast.reset();
            portal.answers.clear();
            Chronometer timer = turnTo(new Intent(app, AnswerActivity.class).putExtras(ex01Extras())
                    .putExtra("examinationTime", String.valueOf(minutes))).findViewById(R.id.chronometer1);
            // Robolectric never reports the window visible, so the Chronometer would not tick.
            ReflectionHelpers.callInstanceMethod(View.class, timer,
                    "onWindowVisibilityChanged", ReflectionHelpers.ClassParameter.from(int.class, View.VISIBLE));
            // Stops one minute before the warning: for 30 minutes it runs 24, shows no toast, and
            // the next minute (25, five before the end) must bring the warning.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes - 6));
            assertNull(ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals(minutes + " minutes", "考试时间还有5分钟", ShadowToast.getTextOfLatestToast());
            assertTrue(portal.answers.isEmpty());
            // Five more minutes reach the full exam time, after which the page submits by itself
            // and the success toast follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            waitFor(() -> "提交试题答案成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("ex01", portal.answers.get(0).get("examinationId"));
            // Stopped so this timer stops ticking while the next iteration advances the looper.
            timer.stop();
        }
    }

    @Test
    public void purchasedResourcesAndQuestionsEndInAToastWhenThePortalFails() throws Exception {
        // Pointing the cover file's path at a name the portal does not have makes the image fetch
        // on MyPageActivity fail with its toast.
        portal.find("file", "path", "/upload/cover.png").setAttribute("path", "/upload/gone.png");
        Robolectric.buildActivity(MyPageActivity.class).setup();
        waitFor(() -> "打开网络图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // Binding port 0 takes a free loopback port, and closing the socket leaves nothing on it,
        // so requests routed through that proxy port fail to connect.
        try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }    // from here nothing listens where the proxy points
        Robolectric.buildActivity(MyPageActivity.class).setup();
        waitFor(() -> "读取已购买资源信息异常".equals(ShadowToast.getTextOfLatestToast()));
        startExam();
        waitFor(() -> "读取试题信息异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightSwipeOverTheTimerOpensTheMenu() throws Exception {
        AnswerActivity page = startExam();
        View content = page.findViewById(R.id.content);
        ViewGroup.MarginLayoutParams menu = (ViewGroup.MarginLayoutParams) page.findViewById(R.id.menu).getLayoutParams();
        // A negative left margin means the menu starts pushed off the left edge.
        assertTrue(menu.leftMargin < 0);
        int width = content.getLayoutParams().width;
        // Half the timer's height puts the touch row over the timer.
        float y = page.findViewById(R.id.chronometer1).getHeight() / 2f;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}}) {
            // Down, move and up at 0, 50 and 100 ms with x at 10, 10+w/3 and 10+2w/3; for width
            // 900 that is 10, 310 and 610, a rightward swipe.
            content.dispatchTouchEvent(MotionEvent.obtain(0, e[1] * 50, e[0], 10 + width * e[1] / 3, y, 0));
        }
        // The menu is opened by bringing its left margin to 0, so the test waits for that.
        waitFor(() -> menu.leftMargin == 0);
    }
}
