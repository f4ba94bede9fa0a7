/*
 * Robolectric tests that drive the member screens one by one and check what each shows, what
 * request it records and what the backing JSON data holds afterwards. Before each test the
 * AppDriver server is renewed and a login is done, and after each test the recorded requests are
 * dropped, so the counts from calls and lastCall only cover the current test. Helpers start
 * activities with setup(), read list rows through the adapters and reach private XListView fields
 * by reflection. Screens asked for a result get their answer through Robolectric shadows, which
 * stands in for the picker screens. Most asserts wait with AppDriver.waitFor because replies
 * arrive after the first layout.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.lastCall;
import static com.meltara.app.morning.AppDriver.root;
import static com.meltara.app.morning.AppDriver.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.member.AllMemberSearchActivity;
import com.meltara.app.morning.activity.member.AddMemberActivity;
import com.meltara.app.morning.activity.member.MemberConsumeNoLimitActivity;
import com.meltara.app.morning.activity.member.MemberConsumeTypeActivity;
import com.meltara.app.morning.activity.member.MemberRechargeActivity;
import com.meltara.app.morning.activity.member.MemberTemplateActivity;
import com.meltara.app.morning.activity.member.MemberActivateSendActivity;
import com.meltara.app.morning.activity.member.MemberActivateSendDetailActivity;
import com.meltara.app.morning.activity.member.MemberActivityList;
import com.meltara.app.morning.activity.member.MemberReferrerActivity;
import com.meltara.app.morning.activity.member.MemberStoreListActivity;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.member.MemberConsumeRecordActivity;
import com.meltara.app.morning.activity.member.MemberRechargeObserverSubject;
import com.meltara.app.morning.activity.member.MemberRechargeRecordActivity;
import com.meltara.app.morning.activity.member.MemberRechargeTypeActivity;
import com.meltara.app.morning.activity.member.MemberRechargeTypeRecordActivity;
import com.meltara.app.morning.activity.member.MemberSearchActivity;
import com.meltara.app.morning.activity.member.MemberAllActivity;
import com.meltara.app.morning.activity.member.MemberManager;
import com.meltara.app.morning.activity.member.MemberPersonRechargeActivity;
import com.meltara.app.morning.activity.member.MemberPersonSearchActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The member jobs: overview, member lists and search, one member's records, records, activities, template. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * Runs before every test: the server is renewed first and the login comes second, so the
     * session belongs to the renewed server.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
        logIn("chenguang", "cg123456");
    }

    /**
     * Clears the requests recorded during the test so the next test's counts start from zero.
     */
    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    /**
     * Sets the target class on the caller's intent, so any extras already put on it reach the
     * activity. setup() takes the activity through create, start and resume before it is returned.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(AppDriver.app(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Shortcut for screens that read no extras.
     */
    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Texts of every data row of a list (headers left out), one joined string per row. */
    static List<String> rows(ListView list) {
        // A list with headers or footers wraps its data adapter. Unwrapping makes index 0 the
        // first data row, so header rows such as totals never appear in the result.
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row view is built fresh with a null convertView and its texts are joined with
            // "|". Tests rely on that by using startsWith, endsWith or a regex on the joined
            // string.
            out.add(String.join("|", AppDriver.texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** Texts of the list's shown header rows (the no-data hint among them). */
    static List<String> noData(ListView list) {
        // Only works on a list whose adapter is a HeaderViewListAdapter, because the cast throws
        // otherwise. Positions below getHeaderViewsCount are the header views, so this collects
        // header texts such as totals and never data rows.
        List<String> out = new ArrayList<>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            out.addAll(AppDriver.texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** Whether the list shows its no-data hint row. */
    static boolean noDataShown(XListView list) {
        try {
            // mNoDataContent is private in XListView, so it is read by reflection. A missing field
            // or a refused access becomes an AssertionError, which makes the test fail without the
            // helper having to declare a checked exception.
            java.lang.reflect.Field f = XListView.class.getDeclaredField("mNoDataContent");
            f.setAccessible(true);
            return ((View) f.get(list)).getVisibility() == View.VISIBLE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts only data rows, for the same reason rows unwraps. A list with one header and three
     * data rows gives 3 here, not the 4 the wrapper reports.
     */
    static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** Taps data row i of a list. */
    static void tapRow(ListView list, int i) {
        // performItemClick positions include the headers, so the header count is added. With one
        // header, data row 0 is clicked at position 1. The null view and id 0 are passed because
        // the screens under test are only checked by the intent they start.
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
    }

    /**
     * Reads the private refresh and load-more listener of an XListView the same way noDataShown
     * reads its hint view, turning reflection failures into AssertionError.
     */
    static XListView.IXListViewListener listener(XListView list) {
        try {
            java.lang.reflect.Field f = XListView.class.getDeclaredField("mListViewListener");
            f.setAccessible(true);
            return (XListView.IXListViewListener) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in child order that checks the root before its children and returns the
     * first match. It returns null when nothing in the tree has the type, so callers that
     * dereference the result fail at once.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH hands the action to the EditText's editor-action
     * listener, just as the keyboard's search key would. Setting the text first means the screen
     * reads the new key when it handles the action.
     */
    static void search(Activity a, int editId, String text) {
        EditText et = a.findViewById(editId);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Lets pending work (and replies) run for about half a second. */
    static void settle() {
        // The condition only watches the clock, so this waits a fixed 500 ms whatever the app
        // does. The boolean result is ignored because the waiting itself is the point, which lets
        // a test assert that no request was made.
        final long end = System.currentTimeMillis() + 500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Counts the recorded calls to one path with an exact match, so prefixes do not count. Every
     * recorded call must carry a "_path" entry, because equals is called on its value.
     */
    static int calls(String path) {
        int n = 0;
        for (java.util.Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ V1

    @Test
    public void overviewShowsIncomeAndBalanceAndOpensSubScreens() {
        // The balance text is only filled once the reply arrives, so the test waits on it. Once it
        // shows, the accumulated total is set in the same pass and can be read directly.
        final MemberManager a = start(MemberManager.class);
        assertTrue(AppDriver.waitFor(() -> "728.00".equals(((TextView) a.findViewById(R.id.yueTextView)).getText().toString())));
        // recharges paid in: 200 + 300 + 300 (bonus recharge) + 100
        assertEquals("900.00", ((TextView) a.findViewById(R.id.leijiTextView)).getText().toString());
        a.findViewById(R.id.allCommonItem).performClick();
        // nextStarted yields the intent the click asked to start. Only the target class is
        // checked, and the activity itself is not opened.
        assertEquals(MemberAllActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ V2

    @Test
    public void allMembersAndActivatedTabs() {
        // The container's last two children are taken as the two lists, the all-members list
        // second to last and the activated list last. That makes the test depend on both being
        // added after any other children.
        final MemberAllActivity a = start(MemberAllActivity.class);
        final HorizontalView tabs = a.findViewById(R.id.member_all_list_top);
        ViewGroup contain = a.findViewById(R.id.member_all_contain);
        final XListView all = (XListView) contain.getChildAt(contain.getChildCount() - 2);
        final XListView active = (XListView) contain.getChildAt(contain.getChildCount() - 1);
        // Waits for both the list and the tab items, since the tab item views only exist once the
        // counts have come back.
        assertTrue(AppDriver.waitFor(() -> count(all) == 4 && tabs.getItemView(1) != null));
        // The tab texts pair each count with its label: four members in total, three of them
        // activated.
        assertTrue(AppDriver.texts(tabs).containsAll(java.util.Arrays.asList("4", "会员总数", "3", "激活会员")));
        // Tapping the second tab loads the activated list. The request sent for it carries type
        // "1", and the member checked as absent is the one that is not activated.
        tabs.getItemView(1).performClick();
        assertTrue(AppDriver.waitFor(() -> count(active) == 3));
        assertFalse(String.join(",", rows(active)).contains("赵敏"));
        assertEquals("1", lastCall("lifecricleMember/getMemberList").get("type"));
        tapRow(active, 0);
        // The row tap hands the member number and balance on as string extras, which
        // MemberPersonRechargeActivity reads as memberIntent builds them.
        Intent next = AppDriver.nextStarted();
        assertEquals(MemberPersonRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M000101", next.getStringExtra("memberNo"));
        assertEquals("158.00", next.getStringExtra("memberBalance"));
    }

    // ------------------------------------------------------------------ V3

    @Test
    public void searchMembersByNameOrCard() {
        // The same search box serves both name and card-number keys. A full name gives one match,
        // and a card prefix shared by four members gives all four in card order, so row 3 is the
        // last card.
        final AllMemberSearchActivity a = start(AllMemberSearchActivity.class);
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        search(a, R.id.transcation_search_et, "张伟");
        assertTrue(AppDriver.waitFor(() -> count(list) == 1));
        assertTrue(rows(list).get(0).contains("卡号:M000103"));
        search(a, R.id.transcation_search_et, "M00010");
        assertTrue(AppDriver.waitFor(() -> count(list) == 4));
        tapRow(list, 3);
        assertEquals("M000104", AppDriver.nextStarted().getStringExtra("memberNo"));
    }

    @Test
    public void memberSearchRulesEmptyKeyAndNoResult() {
        // An empty key is refused with a toast before anything is sent, which the zero count of
        // getMemberList calls confirms.
        final AllMemberSearchActivity a = start(AllMemberSearchActivity.class);
        search(a, R.id.transcation_search_et, "");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("lifecricleMember/getMemberList"));
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        // A key matching no one still sends exactly one request. The list then shows its no-data
        // hint and holds zero data rows.
        search(a, R.id.transcation_search_et, "无此人");
        assertTrue(AppDriver.waitFor(() -> calls("lifecricleMember/getMemberList") == 1));
        assertTrue(AppDriver.waitFor(() -> noDataShown(list)));
        assertEquals(0, count(list));
    }

    // ------------------------------------------------------------------ V4

    static Intent memberIntent(String no, String name, String balance) {
        // These four extras are what the member screen reads. memberHead is left empty so no image
        // is loaded.
        Intent i = new Intent();
        i.putExtra("memberNo", no);
        i.putExtra("memberName", name);
        i.putExtra("memberHead", "");
        i.putExtra("memberBalance", balance);
        return i;
    }

    @Test
    public void oneMembersCardTotalsAndHistory() {
        // The member's totals are drawn in list header rows, which is why noData is used to read
        // them and rows to read the order history.
        final MemberPersonRechargeActivity a = start(MemberPersonRechargeActivity.class, memberIntent("M000101", "王芳", "158.00"));
        final XListView list = find(root(a), XListView.class);
        // Waiting on the total label as well as on the row count ensures the header has been
        // filled from the reply and not only laid out.
        assertTrue(AppDriver.waitFor(() -> count(list) == 3 && noData(list).contains("消费总额")));
        List<String> texts = noData(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("王芳", "卡号:M000101", "304.20", "158.00", "42.00")));
        assertTrue(rows(list).toString().contains("LC100004"));
        // rightClick is the screen's title-bar handler and is called directly. It takes no view,
        // so null is passed. It must pass the member number on to the order search.
        a.rightClick(null);
        Intent next = AppDriver.nextStarted();
        assertEquals(MemberPersonSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M000101", next.getStringExtra("memberNo"));
    }

    // ------------------------------------------------------------------ V5

    @Test
    public void searchOneMembersOrdersByNumber() {
        Intent i = new Intent();
        i.putExtra("memberNo", "M000101");
        // The member number comes only from the intent, yet it must show up on the request beside
        // the searched order number.
        final MemberPersonSearchActivity a = start(MemberPersonSearchActivity.class, i);
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        // The key is a prefix of one order number only, so exactly one row, that order at 300.00,
        // is expected.
        search(a, R.id.transcation_search_et, "LC10001");
        assertTrue(AppDriver.waitFor(() -> count(list) == 1));
        assertTrue(rows(list).get(0).contains("300.00"));
        assertEquals("M000101", lastCall("lifecricleMember/getOrderListByMemberNo").get("memberNo"));
    }

    /** Taps the list's "查看更多" footer, as a person asks for the next page. */
    static void tapLoadMore(XListView list) {
        try {
            // The footer view is private, so it is clicked through reflection. Failures are
            // reported as AssertionError as in the other field helpers.
            java.lang.reflect.Field f = XListView.class.getDeclaredField("mFooterContent");
            f.setAccessible(true);
            ((View) f.get(list)).performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchOneMembersOrdersLoadsTheNextPage() {
        // twelve bonus credits for 赵敏, more than one page of ten
        com.google.gson.JsonArray ledger = StandInServer.data().getAsJsonArray("memberRecharges");
        // Adds twelve type-2 entries to the member's ledger with order numbers RC300001 to
        // RC300012. The %02d pads n, so n = 7 gives "RC300007". Each entry is one day further back
        // (day -n), with money n.00 and a real income of 0.00.
        for (int n = 1; n <= 12; n++) {
            JsonObject e = new JsonObject();
            e.addProperty("orderNo", String.format("RC3000%02d", n));
            e.addProperty("companyId", 1);
            e.addProperty("memberNo", "M000104");
            e.addProperty("storeId", 11);
            e.addProperty("day", -n);
            e.addProperty("type", 2);
            e.addProperty("money", n + ".00");
            e.addProperty("realMoney", "0.00");
            ledger.add(e);
        }
        Intent i = new Intent();
        i.putExtra("memberNo", "M000104");
        final MemberPersonSearchActivity a = start(MemberPersonSearchActivity.class, i);
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        search(a, R.id.transcation_search_et, "RC3000");
        // Ten rows on the first reply shows the page size. After the footer tap the second page
        // adds the remaining two, giving 12.
        assertTrue(AppDriver.waitFor(() -> count(list) == 10));
        tapLoadMore(list);
        assertTrue(AppDriver.waitFor(() -> count(list) == 12));
        // The page request asks for page "2" and keeps the original search key, so the next page
        // is fetched for the same search and not for all orders.
        assertEquals("2", lastCall("lifecricleMember/getOrderListByMemberNo").get("page"));
        assertEquals("RC3000", lastCall("lifecricleMember/getOrderListByMemberNo").get("orderNo"));
    }

    /** Record rows (month headers left out: a record row shows its weekday). */
    static List<String> records(ListView list) {
        // Month header rows share the list with record rows. Only the strings containing the
        // weekday marker are kept, so an index into this result is not an index into rows.
        List<String> out = new ArrayList<>();
        for (String r : rows(list)) {
            if (r.contains("周")) {
                out.add(r);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ V6

    @Test
    public void rechargeRecordsWithTotalsAndStoreFilter() {
        // The totals live in header rows and the records among month headers, so both the header
        // text and the filtered record count are awaited together.
        final MemberRechargeRecordActivity a = start(MemberRechargeRecordActivity.class);
        final XListView list = find(root(a), XListView.class);
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 7 && noData(list).contains("964.20")));
        assertTrue(noData(list).contains("900.00"));
        // The regex checks that a record row holds the member's name, then some fields without a
        // comma, then the amount 330.00. The "[^,]*" keeps the match inside one row of the list's
        // toString.
        assertTrue(records(list).toString().matches(".*张伟\\|[^,]*\\|330.00.*"));
        // Choosing a store goes through the shared observer singleton, not through a screen.
        // Notifying it with store id "11" makes the open screen reload for that store only: three
        // records, with the header total changed.
        MemberRechargeObserverSubject.getInstance().notifyObserver("11");
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 3 && noData(list).contains("344.20")));
        assertEquals("11", lastCall("LifeCircle/Order/MemberRechargeList").get("stores"));
        ((HorizontalView) a.findViewById(R.id.member_total_money_view)).getItemView(0).performClick();
        // The store filter must carry over to the breakdown screen as the "stores" extra.
        Intent types = AppDriver.nextStarted();
        assertEquals(MemberRechargeTypeActivity.class.getName(), types.getComponent().getClassName());
        assertEquals("11", types.getStringExtra("stores"));
        // rows includes month headers and tapRow counts them too, so the index of the first row
        // with a weekday marker is the first record's position. With one month header before it,
        // first is 1.
        int first = 0;
        while (!rows(list).get(first).contains("周")) {
            first++;
        }
        tapRow(list, first);
        Intent detail = AppDriver.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first record after filtering must be that order, which shows the rows are sorted and
        // filtered before the tap.
        assertEquals("RC200002", detail.getStringExtra("orderNo"));
    }

    // ------------------------------------------------------------------ V7

    @Test
    public void rechargeBreakdownByType() {
        Intent i = new Intent();
        // An empty stores extra means no store filter. The last request then has no "stores" entry
        // at all, so get returns null.
        i.putExtra("stores", "");
        MemberRechargeTypeActivity types = start(MemberRechargeTypeActivity.class, i);
        types.findViewById(R.id.send_recharge).performClick();
        Intent send = AppDriver.nextStarted();
        // The send-recharge entry asks the record screen for type "2". AppDriver.open builds the
        // screen from that same intent, so the extras reach it unchanged.
        assertEquals("2", send.getStringExtra("type"));
        final MemberRechargeTypeRecordActivity a = AppDriver.open(send);
        final XListView list = find(root(a), XListView.class);
        assertTrue(AppDriver.waitFor(() -> count(list) == 1 && noData(list).contains("330.00")));
        // The header of the type screen shows the recharge total, 300.00 paid in, and a real
        // income of 330.00, each next to its label.
        assertTrue(noData(list).containsAll(java.util.Arrays.asList("充值总额", "300.00", "实际收入")));
        types.findViewById(R.id.activate_recharge).performClick();
        final MemberRechargeTypeRecordActivity b = AppDriver.open(AppDriver.nextStarted());
        final XListView list2 = find(root(b), XListView.class);
        // The activation breakdown header shows a different label set, here one item with 10.00 in
        // total.
        assertTrue(AppDriver.waitFor(() -> count(list2) == 1 && noData(list2).contains("推荐数目")));
        assertTrue(noData(list2).containsAll(java.util.Arrays.asList("1", "10.00")));
        assertEquals(null, lastCall("lifecricleMember/MemberRechargeList").get("stores"));
    }

    // ------------------------------------------------------------------ V8

    @Test
    public void consumptionRecordsWithTotalAndStoreFilter() {
        final MemberConsumeRecordActivity a = start(MemberConsumeRecordActivity.class);
        final XListView list = find(root(a), XListView.class);
        // The consumption total lives in its own header view, read by id. The two awaited records
        // add up to it.
        final TextView total = a.findViewById(R.id.member_consume_lv_header_value);
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 2 && total.getText().toString().equals("72.00")));
        assertTrue(records(list).get(0).startsWith("王芳|") && records(list).get(0).endsWith("|42.00"));
        // The picker's answer is prepared before the tap, in the shape the real picker would send
        // back.
        Intent picked = new Intent();
        picked.putExtra("selected", "12");
        a.rightClick(null);
        // rightClick opens the store picker for a result with type "2". The request is taken from
        // the shadow, and receiveResult then feeds the chosen store id back through
        // onActivityResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", req.intent.getStringExtra("type"));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
        // Store "12" has no consumption, so the total drops to 0.00 and the hint row appears once
        // the reload is done.
        assertTrue(AppDriver.waitFor(() -> total.getText().toString().equals("0.00") && noDataShown(list)));
        assertEquals(0, records(list).size());
    }

    // ------------------------------------------------------------------ V9

    static MemberSearchActivity orderSearch(int type) {
        // type is put as an int extra and picks which orders the search screen asks for. Type 2
        // searches consumption and type 3 searches recharges.
        Intent i = new Intent();
        i.putExtra("type", type);
        return start(MemberSearchActivity.class, i);
    }

    @Test
    public void searchConsumptionAndRechargeOrders() {
        MemberSearchActivity consume = orderSearch(2);
        final XListView list = consume.findViewById(R.id.transcation_manager_search_lv);
        search(consume, R.id.transcation_search_et, "王芳");
        // Searching consumption by a member name matches that member's single order of 42.00.
        assertTrue(AppDriver.waitFor(() -> count(list) == 1));
        assertTrue(rows(list).get(0).startsWith("王芳|") && rows(list).get(0).endsWith("|42.00"));
        MemberSearchActivity recharge = orderSearch(3);
        final XListView list2 = recharge.findViewById(R.id.transcation_manager_search_lv);
        search(recharge, R.id.transcation_search_et, "M000103");
        // Searching recharges by a card number lists that member's three recharges. The first
        // row's order number is passed on to the detail screen.
        assertTrue(AppDriver.waitFor(() -> count(list2) == 3));
        tapRow(list2, 0);
        assertEquals("RC200001", AppDriver.nextStarted().getStringExtra("orderNo"));
    }

    @Test
    public void orderSearchOfAnotherTypeSendsNothing() {
        // Type 1 is neither a consumption nor a recharge search. The fixed wait gives any request
        // time to be recorded before the two paths are counted as absent.
        MemberSearchActivity other = orderSearch(1);
        search(other, R.id.transcation_search_et, "LC1");
        settle();
        assertEquals(0, calls("LifeCircle/Order/MemberConsumeList") + calls("LifeCircle/Order/MemberRechargeList"));
    }

    // ------------------------------------------------------------------ V10, V11

    @Test
    public void activitiesListOpensTheDetailOfItsType() {
        final MemberActivityList a = start(MemberActivityList.class);
        final XListView list = find(root(a), XListView.class);
        // The first load asks for page "1" and shows the four activities of the data. Row 1 is the
        // activation gift, which is why the tap must lead to its own detail screen.
        assertTrue(AppDriver.waitFor(() -> count(list) == 4));
        assertEquals("1", lastCall("lifecricleMember/activityList").get("pages"));
        assertTrue(rows(list).get(1).contains("激活有礼"));
        tapRow(list, 1);
        Intent detail = AppDriver.nextStarted();
        assertEquals(MemberActivateSendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The activity id travels as a string extra, and the detail screen loads the activity from
        // it.
        assertEquals("303", detail.getStringExtra("activityId"));
        final MemberActivateSendDetailActivity d = AppDriver.open(detail);
        final ListViewItem stores = d.findViewById(R.id.activate_detail_stores);
        // The store count text is filled from the reply, so it is awaited before the content line
        // is read.
        assertTrue(AppDriver.waitFor(() -> "2家".equals(stores.getValueText())));
        assertEquals("激活会员卡送10元", ((ListViewItem) d.findViewById(R.id.activate_detail_content)).getValueText());
        stores.performClick();
        Intent storeList = AppDriver.nextStarted();
        assertEquals(MemberStoreListActivity.class.getName(), storeList.getComponent().getClassName());
        // The store names are passed on as one comma-joined string, and the store list shows one
        // row per name, two here.
        assertEquals("晨光小馆(人民路店),晨光小馆(解放路店)", storeList.getStringExtra("stores"));
        MemberStoreListActivity s = AppDriver.open(storeList);
        assertEquals(2, count(find(root(s), ListView.class)));
    }

    // ------------------------------------------------------------------ V14

    static JsonObject lastActivity() {
        // The newest activity is the last element of the data array. If the array were empty,
        // get(-1) would throw.
        com.google.gson.JsonArray all = StandInServer.data().getAsJsonArray("memberActivities");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void createAnActivationGift() {
        // The name and amount are set straight on the LeftRightItem values, and no editor action
        // fires.
        MemberActivateSendActivity a = start(MemberActivateSendActivity.class);
        ((LeftRightItem) a.findViewById(R.id.activate_activity_name)).setValueText("新会员礼");
        ((LeftRightItem) a.findViewById(R.id.activate_activity_content)).setValueText("15");
        a.findViewById(R.id.activate_detail_stores).performClick();
        // The store picker must be asked for type "3".
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("3", req.intent.getStringExtra("type"));
        Intent picked = new Intent();
        picked.putExtra("selected", "11,12");
        // Two selected ids turn into the "2家" display of the item, and the raw ids are what is
        // stored on submit.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
        assertEquals("2家", ((ListViewItem) a.findViewById(R.id.activate_detail_stores)).getValueText());
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        // On success the screen shows the toast and finishes. The stored activity keeps the typed
        // name, the amount as text and the raw store ids.
        assertTrue(a.isFinishing());
        JsonObject added = lastActivity();
        assertEquals("新会员礼", added.get("activityName").getAsString());
        assertEquals("15", added.get("presentMoney").getAsString());
        assertEquals("11,12", added.get("stores").getAsString());
    }

    @Test
    public void activationGiftRulesNeedStoresAndOneYuan() {
        // With no stores and an amount of 0, the store toast appears, so the store check runs
        // before the amount check.
        MemberActivateSendActivity a = start(MemberActivateSendActivity.class);
        ((LeftRightItem) a.findViewById(R.id.activate_activity_name)).setValueText("新会员礼");
        ((LeftRightItem) a.findViewById(R.id.activate_activity_content)).setValueText("0");
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertEquals("门店不能为空", ShadowToast.getTextOfLatestToast());
        ((ListViewItem) a.findViewById(R.id.activate_detail_stores)).setValueText("1家");
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertEquals("激活赠送金额至少一元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("lifecricleMember/addMemberActivity"));
        // An amount too long for an int is still checked, and sent as typed.
        ((LeftRightItem) a.findViewById(R.id.activate_activity_content)).setValueText("12345678901");
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> calls("lifecricleMember/addMemberActivity") == 1));
        assertEquals("12345678901", lastCall("lifecricleMember/addMemberActivity").get("presentMoney"));
    }

    // ------------------------------------------------------------------ V15

    @Test
    public void createAReferrerReward() {
        // The first-order minimum and the reward are plain EditTexts here, not LeftRightItems.
        MemberReferrerActivity a = start(MemberReferrerActivity.class);
        ((LeftRightItem) a.findViewById(R.id.referrer_activity_name)).setValueText("推荐有奖");
        ((EditText) a.findViewById(R.id.first_limit_moeny)).setText("0");
        ((EditText) a.findViewById(R.id.reward_moeny)).setText("25");
        // A minimum of 0 is refused with its own toast. Raising it to 200 lets the same form
        // submit.
        a.findViewById(R.id.referrer_activity_submit).performClick();
        assertEquals("奖励首单充值最低金额至少一元", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.first_limit_moeny)).setText("200");
        a.findViewById(R.id.referrer_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        JsonObject added = lastActivity();
        // Referrer rewards are stored with activityType 4. The detail request builds the content
        // sentence from both numbers, 200 and 25.
        assertEquals(4, added.get("activityType").getAsInt());
        assertEquals("首单充值满200元，推荐人与被推荐人各奖励25元",
                AppDriver.post("lifecricleMember/activityDetails", "activityId", added.get("activityId").getAsString())
                        .optJSONObject("data").optString("activityContent"));
    }

    // ------------------------------------------------------------------ V12, V13 helpers

    /** Opens the add-activity menu, taps the item and returns the form it starts. */
    static <T extends Activity> T fromAddMenu(int item) {
        // The menu activity is started only to click one of its items. The started intent is
        // opened and returned as T without a check, so a wrong T fails with a ClassCastException
        // where the result is assigned.
        start(AddMemberActivity.class).findViewById(item).performClick();
        return AppDriver.open(AppDriver.nextStarted());
    }

    /**
     * Sets the text directly, with no editor action, because these form fields are only read on
     * submit.
     */
    static void type(Activity a, int editId, String text) {
        ((EditText) a.findViewById(editId)).setText(text);
    }

    /** Types into the edit box of a LeftRightItem. */
    static void typeItem(Activity a, int itemId, String text) {
        ((LeftRightItem) a.findViewById(itemId)).getValueTv().setText(text);
    }

    /** Picks stores the way the store picker answers: its "selected" ids; checks the picker was asked for type 3. */
    static void pickStores(Activity a, String ids) {
        // Opens the store picker for a result and checks the request. It must ask for type "3" and
        // send isHasRecord false. Because the default passed here is true, a request without that
        // extra also fails.
        a.findViewById(R.id.member_activity_select_shop_et).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("3", req.intent.getStringExtra("type"));
        assertFalse(req.intent.getBooleanExtra("isHasRecord", true));
        Intent picked = new Intent();
        picked.putExtra("selected", ids);
        // Delivers the chosen ids, comma-joined such as "11,12", through onActivityResult as the
        // picker would.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
    }

    /** Opens the time picker from the value view, moves its year wheel by yearsAhead and confirms. */
    static void pickTime(Activity a, int valueId, int yearsAhead) {
        a.findViewById(valueId).performClick();
        // The latest dialog is taken as the time picker. The first child of the wheel container is
        // treated as the year wheel.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup wheels = d.findViewById(R.id.whellView_lin);
        ((kankan.wheel.widget.WheelView) wheels.getChildAt(0)).setCurrentItem(yearsAhead);
        // Confirming writes the time into the value item, which value() reads back.
        d.findViewById(R.id.dialog_time_right).performClick();
    }

    static String value(Activity a, int itemId) {
        return ((ListViewItem) a.findViewById(itemId)).getValueText();
    }

    /** The tier rows of a form's container (the first tier and the rows added after it). */
    static int tiers(Activity a, int containId) {
        // Subtracts the four children the container has besides the tier rows. A container with
        // six children holds two tiers.
        return ((ViewGroup) a.findViewById(containId)).getChildCount() - 4;
    }

    // ------------------------------------------------------------------ V12

    @Test
    public void createARechargeBonusWithTwoTiersAndATimeRange() {
        // The first tier uses the form's own amount and bonus fields. The add button appends a
        // second tier row, which sits at child index 5 of the container.
        MemberRechargeActivity a = fromAddMenu(R.id.add_recharge_send);
        typeItem(a, R.id.member_activity_name, "充值多送");
        type(a, R.id.member_recharge_amount, "100");
        type(a, R.id.member_recharge_send, "10");
        a.findViewById(R.id.add_recharge_item).performClick();
        ViewGroup contain = a.findViewById(R.id.add_charge_contain);
        View second = contain.getChildAt(5);
        ((EditText) second.findViewById(R.id.member_recharge_amount)).setText("300");
        ((EditText) second.findViewById(R.id.member_recharge_send)).setText("40.5");
        pickTime(a, R.id.member_activity_starttime_et, 0);
        pickTime(a, R.id.member_activity_endtime_et, 1);
        String start = value(a, R.id.member_activity_starttime);
        String end = value(a, R.id.member_activity_endtime);
        // The picked time must be full "yyyy-MM-dd HH:mm:ss" text. Wheel index 1 for the end year
        // gives a year one above the start year, for example 2024 and then 2025.
        assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Integer.parseInt(start.substring(0, 4)) + 1, Integer.parseInt(end.substring(0, 4)));
        pickStores(a, "11,12");
        assertEquals("2家", value(a, R.id.member_activity_select_shop));
        // The sync switch toggles the notice flag. After one tap it is stored as isNotice "1".
        a.findViewById(R.id.member_activity_issync_et).performClick();
        a.findViewById(R.id.member_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        JsonObject added = lastActivity();
        assertEquals(1, added.get("activityType").getAsInt());
        // Tiers are stored as comma-joined lists in tier order. A decimal bonus such as 40.5 is
        // kept as typed.
        assertEquals("100,300", added.get("rechargeMoney").getAsString());
        assertEquals("10,40.5", added.get("returnMoney").getAsString());
        assertEquals("1", added.get("isNotice").getAsString());
        assertEquals(start, added.get("startTime").getAsString());
        assertEquals(end, added.get("endTime").getAsString());
        final MemberActivityList list = start(MemberActivityList.class);
        final XListView lv = find(root(list), XListView.class);
        // The new activity makes five entries and must be the first row, so the list puts the
        // newest first.
        assertTrue(AppDriver.waitFor(() -> count(lv) == 5));
        assertTrue(rows(lv).get(0), rows(lv).get(0).contains("充值多送"));
    }

    // ------------------------------------------------------------------ V13

    @Test
    public void createATieredConsumptionCashbackWithALimit() {
        // The consumption path goes through a type chooser before the form. The no-limit option
        // leads to MemberConsumeNoLimitActivity.
        MemberConsumeTypeActivity types = fromAddMenu(R.id.add_consume_back);
        types.findViewById(R.id.add_consume_type_nolimit).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(MemberConsumeNoLimitActivity.class.getName(), next.getComponent().getClassName());
        MemberConsumeNoLimitActivity a = AppDriver.open(next);
        typeItem(a, R.id.member_activity_name, "消费阶梯返");
        type(a, R.id.member_consume_amount, "100");
        type(a, R.id.member_consume_return, "10");
        a.findViewById(R.id.add_consume_item).performClick();
        // The added tier row reuses the recharge field ids, so it is filled through
        // member_recharge_amount and member_recharge_send, while the first tier uses the
        // consumption ids.
        View second = ((ViewGroup) a.findViewById(R.id.add_consume_contain)).getChildAt(5);
        ((EditText) second.findViewById(R.id.member_recharge_amount)).setText("200");
        ((EditText) second.findViewById(R.id.member_recharge_send)).setText("30");
        // Choosing the forever option hides the start time, and the request then carries no
        // startTime key at all.
        a.findViewById(R.id.member_activity_hint_forever).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.member_activity_starttime).getVisibility());
        pickStores(a, "11");
        // The cash-back switch shows up as returnCash "1". The count field stays hidden until the
        // limit switch is tapped, and only then can a count be typed.
        a.findViewById(R.id.member_activity_isback_et).performClick();
        View count = a.findViewById(R.id.member_activity_backconu);
        assertEquals(View.GONE, count.getVisibility());
        a.findViewById(R.id.member_activity_isbackconu_et).performClick();
        assertEquals(View.VISIBLE, count.getVisibility());
        typeItem(a, R.id.member_activity_backconu, "2");
        a.findViewById(R.id.member_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        java.util.Map<String, String> sent = lastCall("lifecricleMember/addMemberActivity");
        assertFalse(sent.containsKey("startTime"));
        JsonObject added = lastActivity();
        // Consumption cash-back is stored with activityType 2. Both tier lists are joined by
        // commas, and the count limit is stored as "2".
        assertEquals(2, added.get("activityType").getAsInt());
        assertEquals("100,200", added.get("consumAmount").getAsString());
        assertEquals("10,30", added.get("consumReturn").getAsString());
        assertEquals("1", added.get("returnMode").getAsString());
        assertEquals("1", added.get("returnCash").getAsString());
        assertEquals("2", added.get("counts").getAsString());
        org.json.JSONObject detail = AppDriver.post("lifecricleMember/activityDetails", "activityId", added.get("activityId").getAsString())
                .optJSONObject("data");
        // The detail reply composes one sentence per tier, joined with "；". The count limit is
        // shown with its unit, "2次".
        assertEquals("消费满100元返10元；消费满200元返30元", detail.optString("activityContent"));
        assertEquals("2次", detail.optString("memberJoinLimit"));
    }

    // ------------------------------------------------------------------ V16

    @Test
    public void editAndPreviewTheMemberCardTemplate() {
        // The template fields are filled from the card info reply, so the name is awaited before
        // the phone and color are read.
        final MemberTemplateActivity a = start(MemberTemplateActivity.class);
        final LeftRightItem name = a.findViewById(R.id.member_template_name);
        assertTrue(AppDriver.waitFor(() -> "晨光小馆会员卡".equals(name.getValueText())));
        assertEquals("400-820-6688", ((LeftRightItem) a.findViewById(R.id.member_template_phone)).getValueText());
        // The color swatch shows the stored color as a ColorDrawable background. The limit count
        // field is hidden until stock is limited.
        assertEquals(0xFFE64B27, ((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.member_template_color_img).getBackground()).getColor());
        assertEquals(View.GONE, a.findViewById(R.id.member_activity_backconu).getVisibility());
        name.getValueTv().setText("晨光会员金卡");
        a.findViewById(R.id.member_template_limit_stock_img).performClick();
        typeItem(a, R.id.member_activity_backconu, "500");
        a.findViewById(R.id.member_template_color).performClick();
        final android.app.Dialog colors = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        final ViewGroup swatches = colors.findViewById(R.id.member_template_color_lin);
        // Swatches are added to the dialog after it opens, so the test waits for all twelve. Index
        // 3 is the one whose color 0xFF5885CF is checked after confirming.
        assertTrue(AppDriver.waitFor(() -> swatches.getChildCount() == 12));
        swatches.getChildAt(3).performClick();
        colors.findViewById(R.id.member_template_color_confirm).performClick();
        assertFalse(colors.isShowing());
        assertEquals(0xFF5885CF, ((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.member_template_color_img).getBackground()).getColor());
        // The right title text opens a preview dialog that must show the edited name and the
        // chosen color before anything is saved.
        a.findViewById(R.id.my_linearlayout_right_text).performClick();
        android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals("晨光会员金卡", ((TextView) preview.findViewById(R.id.carNameTextView)).getText().toString());
        assertEquals(0xFF5885CF, ((android.graphics.drawable.ColorDrawable) preview.findViewById(R.id.contentLayout).getBackground()).getColor());
        preview.dismiss();
        a.findViewById(R.id.submitButton).performClick();
        assertTrue(AppDriver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        // The saved card is read back from the server. The color is stored as "#5885CF", which is
        // the ARGB 0xFF5885CF with the FF alpha dropped, and the quantity is stored as the number
        // 500.
        org.json.JSONObject saved = AppDriver.post("LifeCircle/member/getUserMemberCardInfo").optJSONObject("data");
        assertEquals("晨光会员金卡", saved.optString("title"));
        assertEquals(500, saved.optInt("quantity"));
        assertEquals("#5885CF", saved.optString("color"));
    }
}
