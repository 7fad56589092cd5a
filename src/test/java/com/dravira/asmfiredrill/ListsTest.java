/*
 * Robolectric tests for the list screens, run against the service object from AppTestSupport. Each
 * test logs in, opens a tab or an activity, and waits until a RecyclerView holds the expected
 * number of rows. The list is then laid out at a fixed 480x800 so its rows exist as child views,
 * and the test reads their text or clicks one and checks the detail activity that the click
 * started. field reads private fields by reflection to reach objects the screens do not expose:
 * the Volley request queue, the Info tab's popup menu and the swipe-refresh listener. rows must
 * run before row, because children exist only after that layout pass.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabInfo.ChecklistActivity;
import com.dravira.asmfiredrill.Activity.TabInfo.EscRouteDetailActivity;
import com.dravira.asmfiredrill.Activity.TabInfo.EscapeRouteActivity;
import com.dravira.asmfiredrill.Activity.TabNews.MessageActivity;
import com.dravira.asmfiredrill.Activity.TabNews.MsgDetailActivity;
import com.dravira.asmfiredrill.Activity.TabNews.NewsDetailActivity;
import com.dravira.asmfiredrill.Utils.VolleySingleton;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 13: news, messages, the Info tab, the checklist and the escape routes. */
public class ListsTest extends AppTestSupport {

    /**
     * The cast means an id that names a view of another type throws ClassCastException. An id that
     * is not on the screen makes findViewById return null, so the call fails with
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so callers pass the
     * declaring class (SwipeRefreshLayout, RequestQueue) rather than owner.getClass().
     * setAccessible is what lets a private field be read.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits for the list's rows, laid out as on a screen. */
    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // The count must match exactly, so a list that is still loading, or one with extra rows,
        // keeps the wait going.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == count);
        // Without this measure and layout pass the RecyclerView creates no child views, and
        // getChildAt would return null. The 800-pixel height leaves room for the two rows these
        // tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String row(RecyclerView list, int position) {
        // position is a child index, not an adapter position. The two agree here only because the
        // list has just been laid out and never scrolled.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.tv_row_title)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_row_detail)).getText();
    }

    private MainActivity tab(int tab) {
        // Logging in first makes MainActivity stay on the main screen instead of opening the login
        // screen.
        logIn(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, tab);
        return main;
    }

    @Test
    public void newsListOpensTheDetails() throws Exception {
        MainActivity main = tab(R.id.tab_news);
        RecyclerView news = rows(main, R.id.rv_news_list, 2);
        // The empty view is hidden once the list has rows.
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals("Fire drill today at 2 pm | 16 Dec 2026 09:30 AM", row(news, 0));
        // Clicking the first child should start NewsDetailActivity, and startNext takes that
        // intent.
        news.getChildAt(0).performClick();
        NewsDetailActivity detail = startNext(NewsDetailActivity.class);
        assertEquals("16 Dec 2026 09:30 AM", text(detail, R.id.tv_detail_datetime));
        assertEquals("Fire drill today at 2 pm", text(detail, R.id.tv_detail_title));
        assertTrue(text(detail, R.id.tv_detail_content).startsWith("Leave by the nearest stairs"));
    }

    @Test
    public void newsFailingAfterTheTabIsLeftShowsServerError() throws Exception {
        logIn(PHONE);
        // With the service stopped, every request the news tab sends fails.
        service.stop();
        RequestQueue queue = (RequestQueue) field(VolleySingleton.getInstance(app), VolleySingleton.class, "mRequestQueue");
        queue.stop(); // the requests wait until the tabs are left
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_news);
        // Moving to the Profile tab before the queue restarts makes the failure arrive after the
        // news tab has been left. The test expects the server-error toast to appear anyway.
        click(main, R.id.tab_profile);
        queue.start();
        // Volley removes each request from mCurrentRequests when it finishes, so an empty set
        // means the failures have all been delivered.
        waitFor(() -> ((Set<?>) field(queue, RequestQueue.class, "mCurrentRequests")).isEmpty());
        assertEquals(app.getString(R.string.msg_server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesListOpensTheMessage() throws Exception {
        MainActivity main = tab(R.id.tab_news);
        // On the news tab the header button opens the message list.
        click(main, R.id.ib_action_overflow);
        MessageActivity messages = startNext(MessageActivity.class);
        RecyclerView list = rows(messages, R.id.rv_msg_list, 1);
        list.getChildAt(0).performClick();
        MsgDetailActivity detail = startNext(MsgDetailActivity.class);
        assertEquals("16 Dec 2026 01:45 PM", text(detail, R.id.tv_detail_datetime));
        assertEquals("Drill starts in 15 minutes", text(detail, R.id.tv_detail_title));
        assertEquals("Save your work and be ready to leave the building.", text(detail, R.id.tv_detail_content));
    }

    @Test
    public void infoTabShowsAssemblyAreaAndItsMenuOpensChecklistAndRoutes() throws Exception {
        MainActivity main = tab(R.id.tab_info);
        WebView map = (WebView) main.findViewById(R.id.wv_assembly_area);
        // The WebView loads asynchronously, so the test waits until some address has been loaded
        // before comparing it.
        waitFor(() -> shadowOf(map).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:8089/pages/map-taipei.html", shadowOf(map).getLastLoadedUrl());
        assertEquals("Assembly area: east car park", text(main, R.id.tv_assembly_area_header));

        click(main, R.id.ib_action_overflow);
        Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // popupMenu is declared on the fragment's own class, so info.getClass() is passed to
        // field.
        PopupMenu menu = (PopupMenu) field(info, info.getClass(), "popupMenu");
        // performIdentifierAction fires the item as a tap would. The same menu object is reused at
        // 173 without being opened again.
        menu.getMenu().performIdentifierAction(R.id.menu_checklist, 0);
        startNext(ChecklistActivity.class);
        menu.getMenu().performIdentifierAction(R.id.menu_escape_route, 0);
        startNext(EscapeRouteActivity.class);
    }

    @Test
    public void checklistShowsTodaysCheckInsOfTheDepartmentAndRefreshes() throws Exception {
        logIn(PHONE);
        ChecklistActivity checklist = start(ChecklistActivity.class);
        assertEquals("Department: Production", text(checklist, R.id.tv_dept_name));
        RecyclerView list = rows(checklist, R.id.rv_checkin_list, 2);
        assertEquals("Lin Mei | Not checked in", row(list, 0));
        assertEquals("Wang Jun | Not checked in", row(list, 1));

        // This records a check-in for the beacon with this id, which should turn the first row
        // into a checked-in row once the list is refreshed.
        checkInAt("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        // The listener is read from SwipeRefreshLayout and called directly, in place of a
        // pull-down gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) checklist.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        waitFor(() -> {
            // The list is laid out again on each poll, because new adapter data reaches the child
            // views only through a layout pass. The check-in time varies, so only the prefix is
            // compared.
            list.layout(0, 0, 480, 800);
            return row(list, 0).startsWith("Lin Mei | Checked In ");
        });
        assertEquals("Wang Jun | Not checked in", row(list, 1));
    }

    @Test
    public void escapeRoutesOpenTheRoutePage() throws Exception {
        logIn(PHONE);
        EscapeRouteActivity routes = start(EscapeRouteActivity.class);
        RecyclerView list = rows(routes, R.id.rv_route_list, 2);
        assertEquals(View.GONE, routes.findViewById(R.id.tv_empty_view).getVisibility());
        // Child 1 is the second route, which should open route B's page.
        list.getChildAt(1).performClick();
        EscRouteDetailActivity detail = startNext(EscRouteDetailActivity.class);
        assertEquals("Route B: south stairs", text(detail, R.id.tv_header_title));
        assertEquals("http://127.0.0.1:8089/pages/route-taipei-b.html", shadowOf((WebView) detail.findViewById(R.id.wv_escapeRoute)).getLastLoadedUrl());
    }

    @Test
    public void noEscapeRoutesShowTheEmptyView() throws Exception {
        logIn("+886912000004"); // Hsinchu has no routes
        EscapeRouteActivity routes = start(EscapeRouteActivity.class);
        // With no routes the list is hidden and the empty view is shown in its place.
        waitFor(() -> routes.findViewById(R.id.rv_route_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.tv_empty_view).getVisibility());
    }
}
