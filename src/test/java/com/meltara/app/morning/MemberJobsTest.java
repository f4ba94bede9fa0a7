package com.meltara.app.morning;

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
    @Before
    public void server() {
        AppDriver.freshServer();
        logIn("chenguang", "cg123456");
    }

    /** Logs in through the login screen, as StartJobsTest.logIn does, and waits for home. */
    static void logIn(String username, String password) {
        LoadActivity login = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        AppDriver.nextStarted();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(AppDriver.app(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Texts of every data row of a list (headers left out), one joined string per row. */
    static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(String.join("|", AppDriver.texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** Texts of the list's shown header rows (the no-data hint among them). */
    static List<String> noData(ListView list) {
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
            java.lang.reflect.Field f = XListView.class.getDeclaredField("mNoDataContent");
            f.setAccessible(true);
            return ((View) f.get(list)).getVisibility() == View.VISIBLE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** Taps data row i of a list. */
    static void tapRow(ListView list, int i) {
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
    }

    static XListView.IXListViewListener listener(XListView list) {
        try {
            java.lang.reflect.Field f = XListView.class.getDeclaredField("mListViewListener");
            f.setAccessible(true);
            return (XListView.IXListViewListener) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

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

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static void search(Activity a, int editId, String text) {
        EditText et = a.findViewById(editId);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Lets pending work (and replies) run for about half a second. */
    static void settle() {
        final long end = System.currentTimeMillis() + 500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    static int calls(String path) {
        int n = 0;
        for (java.util.Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                n++;
            }
        }
        return n;
    }

    static java.util.Map<String, String> lastCall(String path) {
        java.util.Map<String, String> last = null;
        for (java.util.Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                last = c;
            }
        }
        return last;
    }

    // ------------------------------------------------------------------ V1

    @Test
    public void overviewShowsIncomeAndBalanceAndOpensSubScreens() {
        final MemberManager a = start(MemberManager.class);
        assertTrue(AppDriver.waitFor(() -> "728.00".equals(((TextView) a.findViewById(R.id.yueTextView)).getText().toString())));
        // recharges paid in: 200 + 300 + 300 (bonus recharge) + 100
        assertEquals("900.00", ((TextView) a.findViewById(R.id.leijiTextView)).getText().toString());
        a.findViewById(R.id.allCommonItem).performClick();
        assertEquals(MemberAllActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ V2

    @Test
    public void allMembersAndActivatedTabs() {
        final MemberAllActivity a = start(MemberAllActivity.class);
        final HorizontalView tabs = a.findViewById(R.id.member_all_list_top);
        ViewGroup contain = a.findViewById(R.id.member_all_contain);
        final XListView all = (XListView) contain.getChildAt(contain.getChildCount() - 2);
        final XListView active = (XListView) contain.getChildAt(contain.getChildCount() - 1);
        assertTrue(AppDriver.waitFor(() -> count(all) == 4 && tabs.getItemView(1) != null));
        assertTrue(AppDriver.texts(tabs).containsAll(java.util.Arrays.asList("4", "会员总数", "3", "激活会员")));
        tabs.getItemView(1).performClick();
        assertTrue(AppDriver.waitFor(() -> count(active) == 3));
        assertFalse(String.join(",", rows(active)).contains("赵敏"));
        assertEquals("1", lastCall("lifecricleMember/getMemberList").get("type"));
        tapRow(active, 0);
        Intent next = AppDriver.nextStarted();
        assertEquals(MemberPersonRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M000101", next.getStringExtra("memberNo"));
        assertEquals("158.00", next.getStringExtra("memberBalance"));
    }

    // ------------------------------------------------------------------ V3

    @Test
    public void searchMembersByNameOrCard() {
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
        final AllMemberSearchActivity a = start(AllMemberSearchActivity.class);
        search(a, R.id.transcation_search_et, "");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("lifecricleMember/getMemberList"));
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        search(a, R.id.transcation_search_et, "无此人");
        assertTrue(AppDriver.waitFor(() -> calls("lifecricleMember/getMemberList") == 1));
        assertTrue(AppDriver.waitFor(() -> noDataShown(list)));
        assertEquals(0, count(list));
    }

    // ------------------------------------------------------------------ V4

    static Intent memberIntent(String no, String name, String balance) {
        Intent i = new Intent();
        i.putExtra("memberNo", no);
        i.putExtra("memberName", name);
        i.putExtra("memberHead", "");
        i.putExtra("memberBalance", balance);
        return i;
    }

    @Test
    public void oneMembersCardTotalsAndHistory() {
        final MemberPersonRechargeActivity a = start(MemberPersonRechargeActivity.class, memberIntent("M000101", "王芳", "158.00"));
        final XListView list = find(root(a), XListView.class);
        assertTrue(AppDriver.waitFor(() -> count(list) == 3 && noData(list).contains("消费总额")));
        List<String> texts = noData(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("王芳", "卡号:M000101", "304.20", "158.00", "42.00")));
        assertTrue(rows(list).toString().contains("LC100004"));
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
        final MemberPersonSearchActivity a = start(MemberPersonSearchActivity.class, i);
        final XListView list = a.findViewById(R.id.transcation_manager_search_lv);
        search(a, R.id.transcation_search_et, "LC10001");
        assertTrue(AppDriver.waitFor(() -> count(list) == 1));
        assertTrue(rows(list).get(0).contains("300.00"));
        assertEquals("M000101", lastCall("lifecricleMember/getOrderListByMemberNo").get("memberNo"));
    }

    /** Record rows (month headers left out: a record row shows its weekday). */
    static List<String> records(ListView list) {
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
        final MemberRechargeRecordActivity a = start(MemberRechargeRecordActivity.class);
        final XListView list = find(root(a), XListView.class);
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 7 && noData(list).contains("964.20")));
        assertTrue(noData(list).contains("900.00"));
        assertTrue(records(list).toString().matches(".*张伟\\|[^,]*\\|330.00.*"));
        MemberRechargeObserverSubject.getInstance().notifyObserver("11");
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 3 && noData(list).contains("344.20")));
        assertEquals("11", lastCall("LifeCircle/Order/MemberRechargeList").get("stores"));
        ((HorizontalView) a.findViewById(R.id.member_total_money_view)).getItemView(0).performClick();
        Intent types = AppDriver.nextStarted();
        assertEquals(MemberRechargeTypeActivity.class.getName(), types.getComponent().getClassName());
        assertEquals("11", types.getStringExtra("stores"));
        int first = 0;
        while (!rows(list).get(first).contains("周")) {
            first++;
        }
        tapRow(list, first);
        Intent detail = AppDriver.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("RC200002", detail.getStringExtra("orderNo"));
    }

    // ------------------------------------------------------------------ V7

    @Test
    public void rechargeBreakdownByType() {
        Intent i = new Intent();
        i.putExtra("stores", "");
        MemberRechargeTypeActivity types = start(MemberRechargeTypeActivity.class, i);
        types.findViewById(R.id.send_recharge).performClick();
        Intent send = AppDriver.nextStarted();
        assertEquals("2", send.getStringExtra("type"));
        final MemberRechargeTypeRecordActivity a = AppDriver.open(send);
        final XListView list = find(root(a), XListView.class);
        assertTrue(AppDriver.waitFor(() -> count(list) == 1 && noData(list).contains("330.00")));
        assertTrue(noData(list).containsAll(java.util.Arrays.asList("充值总额", "300.00", "实际收入")));
        types.findViewById(R.id.activate_recharge).performClick();
        final MemberRechargeTypeRecordActivity b = AppDriver.open(AppDriver.nextStarted());
        final XListView list2 = find(root(b), XListView.class);
        assertTrue(AppDriver.waitFor(() -> count(list2) == 1 && noData(list2).contains("推荐数目")));
        assertTrue(noData(list2).containsAll(java.util.Arrays.asList("1", "10.00")));
        assertEquals(null, lastCall("lifecricleMember/MemberRechargeList").get("stores"));
    }

    // ------------------------------------------------------------------ V8

    @Test
    public void consumptionRecordsWithTotalAndStoreFilter() {
        final MemberConsumeRecordActivity a = start(MemberConsumeRecordActivity.class);
        final XListView list = find(root(a), XListView.class);
        final TextView total = a.findViewById(R.id.member_consume_lv_header_value);
        assertTrue(AppDriver.waitFor(() -> records(list).size() == 2 && total.getText().toString().equals("72.00")));
        assertTrue(records(list).get(0).startsWith("王芳|") && records(list).get(0).endsWith("|42.00"));
        Intent picked = new Intent();
        picked.putExtra("selected", "12");
        a.rightClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", req.intent.getStringExtra("type"));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
        assertTrue(AppDriver.waitFor(() -> total.getText().toString().equals("0.00") && noDataShown(list)));
        assertEquals(0, records(list).size());
    }

    // ------------------------------------------------------------------ V9

    static MemberSearchActivity orderSearch(int type) {
        Intent i = new Intent();
        i.putExtra("type", type);
        return start(MemberSearchActivity.class, i);
    }

    @Test
    public void searchConsumptionAndRechargeOrders() {
        MemberSearchActivity consume = orderSearch(2);
        final XListView list = consume.findViewById(R.id.transcation_manager_search_lv);
        search(consume, R.id.transcation_search_et, "王芳");
        assertTrue(AppDriver.waitFor(() -> count(list) == 1));
        assertTrue(rows(list).get(0).startsWith("王芳|") && rows(list).get(0).endsWith("|42.00"));
        MemberSearchActivity recharge = orderSearch(3);
        final XListView list2 = recharge.findViewById(R.id.transcation_manager_search_lv);
        search(recharge, R.id.transcation_search_et, "M000103");
        assertTrue(AppDriver.waitFor(() -> count(list2) == 3));
        tapRow(list2, 0);
        assertEquals("RC200001", AppDriver.nextStarted().getStringExtra("orderNo"));
    }

    @Test
    public void orderSearchOfAnotherTypeSendsNothing() {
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
        assertTrue(AppDriver.waitFor(() -> count(list) == 4));
        assertEquals("1", lastCall("lifecricleMember/activityList").get("pages"));
        assertTrue(rows(list).get(1).contains("激活有礼"));
        tapRow(list, 1);
        Intent detail = AppDriver.nextStarted();
        assertEquals(MemberActivateSendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("303", detail.getStringExtra("activityId"));
        final MemberActivateSendDetailActivity d = AppDriver.open(detail);
        final ListViewItem stores = d.findViewById(R.id.activate_detail_stores);
        assertTrue(AppDriver.waitFor(() -> "2家".equals(stores.getValueText())));
        assertEquals("激活会员卡送10元", ((ListViewItem) d.findViewById(R.id.activate_detail_content)).getValueText());
        stores.performClick();
        Intent storeList = AppDriver.nextStarted();
        assertEquals(MemberStoreListActivity.class.getName(), storeList.getComponent().getClassName());
        assertEquals("晨光小馆(人民路店),晨光小馆(解放路店)", storeList.getStringExtra("stores"));
        MemberStoreListActivity s = AppDriver.open(storeList);
        assertEquals(2, count(find(root(s), ListView.class)));
    }

    // ------------------------------------------------------------------ V14

    static JsonObject lastActivity() {
        com.google.gson.JsonArray all = StandInServer.data().getAsJsonArray("memberActivities");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void createAnActivationGift() {
        MemberActivateSendActivity a = start(MemberActivateSendActivity.class);
        ((LeftRightItem) a.findViewById(R.id.activate_activity_name)).setValueText("新会员礼");
        ((LeftRightItem) a.findViewById(R.id.activate_activity_content)).setValueText("15");
        a.findViewById(R.id.activate_detail_stores).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("3", req.intent.getStringExtra("type"));
        Intent picked = new Intent();
        picked.putExtra("selected", "11,12");
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
        assertEquals("2家", ((ListViewItem) a.findViewById(R.id.activate_detail_stores)).getValueText());
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        JsonObject added = lastActivity();
        assertEquals("新会员礼", added.get("activityName").getAsString());
        assertEquals("15", added.get("presentMoney").getAsString());
        assertEquals("11,12", added.get("stores").getAsString());
    }

    @Test
    public void activationGiftRulesNeedStoresAndOneYuan() {
        MemberActivateSendActivity a = start(MemberActivateSendActivity.class);
        ((LeftRightItem) a.findViewById(R.id.activate_activity_name)).setValueText("新会员礼");
        ((LeftRightItem) a.findViewById(R.id.activate_activity_content)).setValueText("0");
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertEquals("门店不能为空", ShadowToast.getTextOfLatestToast());
        ((ListViewItem) a.findViewById(R.id.activate_detail_stores)).setValueText("1家");
        a.findViewById(R.id.activate_activity_submit).performClick();
        assertEquals("激活赠送金额至少一元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("lifecricleMember/addMemberActivity"));
    }

    // ------------------------------------------------------------------ V15

    @Test
    public void createAReferrerReward() {
        MemberReferrerActivity a = start(MemberReferrerActivity.class);
        ((LeftRightItem) a.findViewById(R.id.referrer_activity_name)).setValueText("推荐有奖");
        ((EditText) a.findViewById(R.id.first_limit_moeny)).setText("0");
        ((EditText) a.findViewById(R.id.reward_moeny)).setText("25");
        a.findViewById(R.id.referrer_activity_submit).performClick();
        assertEquals("奖励首单充值最低金额至少一元", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.first_limit_moeny)).setText("200");
        a.findViewById(R.id.referrer_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        JsonObject added = lastActivity();
        assertEquals(4, added.get("activityType").getAsInt());
        assertEquals("首单充值满200元，推荐人与被推荐人各奖励25元",
                AppDriver.post("lifecricleMember/activityDetails", "activityId", added.get("activityId").getAsString())
                        .optJSONObject("data").optString("activityContent"));
    }
}
