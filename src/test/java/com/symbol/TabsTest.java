/*
 * Checks the tabbed main screen: the tab buttons move the pager between pages, the first page's
 * web view loads the portal page, the back key goes to the web view's history, and a start without
 * network shows a toast and an offline page. rows walks the whole window's view tree, gathers
 * every ListView and reads each row through its adapter, naming a page by its first row text
 * rather than its index.
 */
package com.symbol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.symbol.activity.chuandiTabtActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends PortalTestBase {

    /** The rows of the list that the given page of the tabs shows. */
    static List<String> rows(chuandiTabtActivity tabs, String firstRow) {
        // Unlike SignInTest.page, this searches the whole window, not just the pager's direct
        // children, and returns every row's text.
        List<ListView> lists = new ArrayList<ListView>();
        collect(tabs.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.add(((TextView) row.findViewById(R.id.elementName)).getText().toString());
            }
            // Every ListView found must have at least one row, or get(0) throws.
            if (rows.get(0).equals(firstRow)) {
                return rows;
            }
        }
        return null;
    }

    private static void collect(View v, List<ListView> lists) {
        // A ListView is collected but not descended into, since its rows are read through the
        // adapter; other groups are searched depth first, so lists come in tree order.
        if (v instanceof ListView) {
            lists.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void tabButtonsShowEachPage() throws Exception {
        chuandiTabtActivity tabs = Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
        TabWidget buttons = (TabWidget) tabs.findViewById(R.id.tabwidget1);
        assertEquals("关注", ((TextView) buttons.getChildAt(0)).getText());
        WebView web = (WebView) tabs.findViewById(R.id.mainpagewebView);
        // The first tab is a web page, already loaded by the end of setup.
        assertEquals("http://www.edu-portal.example/mobile/myclassroom/myallclassroom.jsp", shadowOf(web).getLastLoadedUrl());

        buttons.getChildAt(1).performClick();
        // The list on the newly shown page may fill later, so the test waits for it before
        // comparing.
        waitFor(() -> rows(tabs, "蜂堡小屋") != null);
        assertEquals("[蜂堡小屋, 扫一扫, 蜂堡商城]", rows(tabs, "蜂堡小屋").toString());

        buttons.getChildAt(2).performClick();
        waitFor(() -> rows(tabs, "登录") != null);
        assertEquals("[登录, 我的空中教室]", rows(tabs, "登录").toString());

        // paging by a swipe, then a button
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpaper1);
        // Setting the item directly stands in for the swipe; the button click then has to bring
        // the pager back to page 0.
        pager.setCurrentItem(1);
        buttons.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backKeyGoesBackInTheWebHistory() {
        chuandiTabtActivity tabs = Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
        WebView web = (WebView) tabs.findViewById(R.id.mainpagewebView);
        // Once the shadow web view reports history, onKeyDown must consume the back key (returning
        // true) and call goBack once instead of leaving the screen.
        shadowOf(web).setCanGoBack(true);
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void withoutNetworkTheOfflinePageShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the activity is built, because the check runs during
        // setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        chuandiTabtActivity tabs = Robolectric.buildActivity(chuandiTabtActivity.class).setup().get();
        assertEquals("当前网络不可用，请检查你的网络设置。", ShadowToast.getTextOfLatestToast());
        WebView web = (WebView) tabs.findViewById(R.id.mainpagewebView);
        // The offline page is loaded as data, not a URL, so getLastLoadData is checked, only for
        // the reload text.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("重新加载"));
    }
}
