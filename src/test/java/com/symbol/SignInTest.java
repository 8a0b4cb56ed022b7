/*
 * Drives sign-in and what follows it through Robolectric: the login screen, the tabbed main screen
 * it hands over to, the settings and home-mode screens, and the classroom resource list. Small
 * helpers open an activity fully set up, take the next started intent and check its target class,
 * and read or click list rows through the adapter. All tests share the default SharedPreferences
 * through prefs: a successful sign-in or saveAccount writes the account there, and the later
 * screens read it back. Results that arrive later, such as the server's answer to a sign-in, are
 * awaited with waitFor before any assertion.
 */
package com.symbol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.symbol.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends PortalTestBase {
    /**
     * The app's default preferences; several assertions compare their whole content, so any extra
     * key written during a test breaks those exact matches.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // has its views inflated and its lifecycle callbacks done; a null intent is handed
        // straight to buildActivity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started intents in order; if nothing was started it returns null and getComponent
        // throws, failing the test.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String row(ListView list, int i, int textId) {
        // A null convertView makes the adapter build a fresh row, so the text can be read even
        // when the ListView has laid out no children.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString();
    }

    private static void tap(ListView list, int i) {
        // The id passed is the position itself, not the adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The list on one of the tabs' pages whose first row reads firstRow, or null. */
    private static ListView page(Activity tabs, String firstRow) {
        // Only pages the pager has already created are its children, so a page it has not built
        // yet is not found; a page is recognised by the text of its first row.
        ViewGroup pager = tabs.findViewById(R.id.viewpaper1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.mypagelist);
            if (list != null && row(list, 0, R.id.elementName).equals(firstRow)) return list;
        }
        return null;
    }

    private LoginActivity signIn(String account, String password) {
        // Each call opens a fresh LoginActivity, so the errors checked afterwards belong to that
        // new screen.
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.accont)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    private void saveAccount() {
        // Writes the same three keys that a successful sign-in is asserted to store, so a test can
        // start signed in without a login request; commit() writes synchronously, before the next
        // screen reads them.
        prefs.edit().putString("accont", "zhangsan").putString("password", "123456").putString("userId", "1001").commit();
    }

    @Test
    public void signInSavesTheAccountAndTheTabsShowIt() throws Exception {
        LoginActivity login = signIn("zhangsan", "123456");
        // The login screen finishes once the server's answer has been handled, so preferences and
        // the next intent are checked only after that.
        waitFor(login::isFinishing);
        // A TreeMap sorts the keys, which gives toString a fixed order (accont, password, userId)
        // whatever the preference map's own order.
        assertEquals("{accont=zhangsan, password=123456, userId=1001}", new TreeMap<>(prefs.getAll()).toString());
        Intent intent = next(login, chuandiTabtActivity.class);
        // The tabs screen is then opened with this very intent, fromLogin included.
        assertTrue(intent.getBooleanExtra("fromLogin", false));

        chuandiTabtActivity tabs = open(chuandiTabtActivity.class, intent);
        assertNotNull("发现 beside 我", page(tabs, "蜂堡小屋"));
        // The page whose first row carries the saved account name opens the settings screen from
        // row 0, passing that name as "userName".
        tap(page(tabs, "[zhangsan]已登录"), 0);
        assertEquals("zhangsan", next(tabs, shezhiActivity.class).getStringExtra("userName"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordSaveNothingAndTheLinksOpenTheWebScreen() throws Exception {
        // The expected message is read from resources, so the check follows the app's own string.
        String required = RuntimeEnvironment.getApplication().getString(R.string.error_field_required);
        LoginActivity login = signIn("", "123456");
        // An empty account is rejected on the account field before anything is sent; the next call
        // does the same for an empty password.
        assertEquals(required, ((EditText) login.findViewById(R.id.accont)).getError());
        login = signIn("zhangsan", "");
        assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError());
        assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());    // nothing sent

        login = signIn("zhangsan", "654321");
        EditText password = login.findViewById(R.id.password);
        // The wrong-password error appears only after the server has answered, hence the wait
        // before comparing its text.
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Robolectric gives each test fresh preferences, so an empty map here means the failed
        // attempt stored nothing.
        assertTrue(prefs.getAll().isEmpty());

        login.findViewById(R.id.registerTextView).performClick();
        // Both links open the same web screen class and differ only in the "flag" extra.
        assertEquals("register", next(login, jiayuantongActivity.class).getStringExtra("flag"));
        login.findViewById(R.id.updatePWTextView).performClick();
        assertEquals("updatePW", next(login, jiayuantongActivity.class).getStringExtra("flag"));
    }

    @Test
    public void myClassroomGroupsTheResourcesByTypeAndOpensOne() throws Exception {
        saveAccount();
        // Saved account plus fromLogin true starts the tabs signed in without going through the
        // login screen.
        chuandiTabtActivity tabs = open(chuandiTabtActivity.class, new Intent().putExtra("fromLogin", true));
        // Row 1 of the signed-in page opens MyPageActivity, which is then opened with the very
        // intent the tabs started.
        tap(page(tabs, "[zhangsan]已登录"), 1);
        MyPageActivity myPage = open(MyPageActivity.class, next(tabs, MyPageActivity.class));

        // Each array alternates id and summary, so its length divided by two is the group's child
        // count: four entries give two classes.
        Map<String, String[]> byType = new HashMap<>();    // id and summary of each resource
        byType.put("培训班", "tc01 小学语文培训班 tc02 小学数学培训班".split(" "));
        byType.put("公开课", "oc01 幼儿英语公开课".split(" "));
        ExpandableListView list = myPage.findViewById(R.id.expandableListView1);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Indexing assumes both groups are expanded and every row is on screen from position 0, so
        // getChildAt(i) is row i. Trace with three resources: header 0, children 1 and 2, header
        // 3, child 4; the loop's flat++ steps over each header, and flat ends at 5 in either group
        // order.
        int flat = 0;    // over group and child rows
        String[] group = null;
        for (int g = 0; g < 2; g++, flat++) {
            group = byType.get(list.getExpandableListAdapter().getGroup(g).toString());
            // Groups are looked up by their title, so the test holds whichever order the adapter
            // gives them.
            assertEquals(group.length / 2, list.getExpandableListAdapter().getChildrenCount(g));
            for (int c = 0; c < group.length; c += 2) {
                // The summary is the child row's last view and its image the first.
                ViewGroup child = (ViewGroup) list.getChildAt(++flat);
                assertEquals(group[c + 1], ((TextView) child.getChildAt(child.getChildCount() - 1)).getText().toString());
                // For tc01 the test waits until the image has been fetched and set before moving
                // on.
                if (group[c].equals("tc01")) waitFor(() -> ((ImageView) child.getChildAt(0)).getDrawable() != null);
            }
        }
        // With the trace above, last is 4, the final child row, and group still holds the second
        // group's entries.
        int last = flat - 1;    // the second group's last resource
        list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
        // The opened classroom gets the id just before the last summary, the second group's last
        // resource id.
        assertEquals(group[group.length - 2], next(myPage, MyClassRoomActivity.class).getStringExtra("trainclassID"));
    }

    @Test
    public void logoutForgetsTheAccountAndShowsMeSignedOut() {
        saveAccount();
        shezhiActivity settings = open(shezhiActivity.class, new Intent().putExtra("userId", "1001"));
        // Row 1 of the settings list signs out: settings finishes and starts the tabs screen
        // again.
        tap((ListView) settings.findViewById(R.id.shezhilist), 1);
        assertTrue(settings.isFinishing());
        chuandiTabtActivity tabs = open(chuandiTabtActivity.class, next(settings, chuandiTabtActivity.class));
        // Signing out removes the account keys and leaves shezhiFlag set to "1" as the only
        // preference.
        assertEquals(Collections.singletonMap("shezhiFlag", "1"), prefs.getAll());
        // Signed out, that page begins with the plain sign-in row, whose row 0 opens
        // LoginActivity.
        tap(page(tabs, "登录"), 0);
        next(tabs, LoginActivity.class);
    }

    @Test
    public void settingsOpenPersonalInfoAndHomeModeWhichKeepsTheChoice() {
        saveAccount();
        shezhiActivity settings = open(shezhiActivity.class, null);
        tap((ListView) settings.findViewById(R.id.shezhilist), 2);
        assertEquals("wsgrxx", next(settings, jiayuantongActivity.class).getStringExtra("flag"));
        tap((ListView) settings.findViewById(R.id.shezhilist), 3);
        Intent modeIntent = next(settings, ShouYeSheZhiActivity.class);

        ShouYeSheZhiActivity mode = open(ShouYeSheZhiActivity.class, modeIntent);
        // With no shezhiFlag stored, row 1 of the five rows is the ticked one.
        assertEquals("-+---", ticks(mode));
        ListView rows = mode.findViewById(R.id.shouYeshezhilist);
        assertEquals("商城模式", row(rows, 2, R.id.shouyeshezhielementName));
        // Tapping row 2 stores "2" as shezhiFlag, starts the tabs and finishes the mode screen.
        tap(rows, 2);
        assertEquals("2", prefs.getString("shezhiFlag", null));
        next(mode, chuandiTabtActivity.class);
        assertTrue(mode.isFinishing());

        // Reopening with the same intent reads the stored flag, so the tick moves to row 2.
        mode = open(ShouYeSheZhiActivity.class, modeIntent);
        assertEquals("--+--", ticks(mode));
        mode.findViewById(R.id.shouYebackImageView).performClick();
        next(mode, shezhiActivity.class);
    }

    /** A character a row of the home mode list: + ticked, - not. */
    private static String ticks(Activity mode) {
        // Each row is rebuilt from the adapter, so the state shown is whatever getView computes
        // from the stored choice.
        ListView rows = mode.findViewById(R.id.shouYeshezhilist);
        String ticks = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ImageView tick = rows.getAdapter().getView(i, null, rows).findViewById(R.id.shouyeshezhiselected);
            // A tick counts only when its drawable was created from R.drawable.selected; an empty
            // image or any other drawable reads as "-".
            ticks += tick.getDrawable() != null && shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.selected ? "+" : "-";
        }
        return ticks;
    }
}
