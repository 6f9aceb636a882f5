/*
 * Robolectric tests that start BaseActivity, drive the LocationsFragment it shows, and check the
 * rows, checks, button text and screen changes. reset clears the static billing answer and
 * BaseFragment state before each test, and start() then builds the activity, which reloads
 * AllServers from the asset and so undoes edits made by earlier tests. Several tests edit
 * AllServers in place and replace the fragment with a new LocationsFragment so that it reads the
 * changed array. Preferences written before start() set the saved recent server and the upgrade
 * flow.
 */
package com.prirovio.securevpo.activities;

import static com.prirovio.securevpo.activities.LocationsFragment.COUNTRY_CODE;
import static com.prirovio.securevpo.activities.LocationsFragment.MyPREFERENCES;
import static com.prirovio.securevpo.activities.LocationsFragment.PREFS_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.prirovio.HelperClass;
import com.prirovio.securevpo.R;
import com.prirovio.securevpo.billing.BillingService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationsFragmentTest {
    /**
     * Activity of the latest start(); the helpers reach views and the fragment manager through it.
     */
    private BaseActivity activity;

    @Before
    public void reset() {
        // Statics outlive a test in the same process. The billing answer must be set before
        // start(), since BaseActivity asks for it in onCreate.
        BillingService.setSubscribedForTest(false);
        BaseFragment.country_selected = null;
        BaseFragment.server_changed = false;
    }

    private LocationsFragment start() {
        // setup() takes the activity through create, start and resume, so the first
        // LocationsFragment is committed.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        return shown(LocationsFragment.class);
    }

    private <T> T shown(Class<T> type) {
        // Fragment commits run on the main looper, so idling lets pending transactions land. The
        // cast throws if another type is in the container, so shown() also checks the screen's
        // type.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(fragments().findFragmentById(R.id.fragment_container));
    }

    private FragmentManager fragments() {
        return activity.getSupportFragmentManager();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void click(int id) {
        // performClick runs the listener at once; the idle lets any transaction it commits finish.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int flag(ImageView view) {
        // Robolectric records the resource id a drawable came from, so flags compare directly with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static JSONObject server(int index) throws Exception {
        return HelperClass.AllServers.getJSONObject(index);
    }

    private static void scroll(LocationsFragment list, int dy, int steps) {
        for (int i = 0; i < steps; i++) {
            // An idle after each step lets the RecyclerView lay out and recycle rows, so later
            // rows are bound from reused holders.
            list.recyclerView.scrollBy(0, dy);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Checks that only the row at checkedRow (-1 for none) and the header checks given show. */
    private static void assertChecks(LocationsFragment list, int checkedRow, boolean auto, boolean recent) {
        // getChildCount covers only laid-out rows; with checkedRow -1 every one must be INVISIBLE.
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            assertEquals("row " + i, i == checkedRow ? View.VISIBLE : View.INVISIBLE,
                    list.recyclerView.getChildAt(i).findViewById(R.id.viCheck).getVisibility());
        }
        assertEquals(auto ? View.VISIBLE : View.INVISIBLE, list.viCheckAutoLoc.getVisibility());
        assertEquals(recent ? View.VISIBLE : View.INVISIBLE, list.viCheckRecentLoc.getVisibility());
    }

    /** Rows show AllServers from last to first, and the auto row shows the last server. */
    private static void assertReversedList(LocationsFragment list) throws Exception {
        int n = HelperClass.AllServers.length();
        assertEquals(n, list.recyclerView.getChildCount());
        for (int i = 0; i < n; i++) {
            View row = list.recyclerView.getChildAt(i);
            // Child i shows server n-1-i: with three servers, child 0 shows index 2 and child 2
            // shows index 0.
            JSONObject server = server(n - 1 - i);
            assertEquals(server.getString("CountryLong"), text(row, R.id.country));
            // optString gives "" for a missing LogType, so such a server expects an empty state
            // line.
            assertEquals(server.optString("LogType"), text(row, R.id.states));
            int drawable = row.getResources().getIdentifier(server.getString("img"), "drawable",
                    row.getContext().getPackageName());
            // A nonzero id proves the img name resolves, so the next check cannot pass as 0
            // against 0.
            assertTrue(drawable != 0);
            assertEquals(drawable, flag(row.findViewById(R.id.flag)));
        }
        // The auto row shows the same server as the first list row.
        assertEquals(server(n - 1).getString("CountryLong"), list.country_auto_location.getText().toString());
    }

    @Test
    public void startShowsTheListWithTheFirstDrawerItemCheckedAndTheActionBarHidden() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().getItem(0).isChecked());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertFalse(BaseActivity.premiumServers);
        // No FLOW was stored beforehand, so either random pick is accepted.
        assertTrue(Arrays.asList("A", "B").contains(prefs(PREFS_NAME).getString("FLOW", null)));
    }

    @Test
    public void listShowsEveryServerReversedWithItsStateLineAndFlag() throws Exception {
        LocationsFragment list = start();
        // More than two servers, so tests using child 2 or server(2) have a row to work with.
        assertTrue(HelperClass.AllServers.length() > 2);
        assertReversedList(list);
    }

    @Test
    public void aServerWithoutItsFlagGetsPantherFlag() throws Exception {
        start();
        // The fragment already shown was bound before this edit, so a new fragment must read the
        // changed server; its name resolves to no drawable, and the expected result is
        // panther_flag.
        server(HelperClass.AllServers.length() - 1).put("img", "nowhere");
        fragments().beginTransaction().replace(R.id.fragment_container, new LocationsFragment()).commit();
        assertEquals(R.drawable.panther_flag, flag(shown(LocationsFragment.class).flag_auto_location));
    }

    @Test
    public void aPickStaysTheOnlyCheckedRowWhileScrolling() throws Exception {
        // Subscribed, so a row click picks the server instead of leading to an upgrade screen.
        BillingService.setSubscribedForTest(true);
        start();
        // Appends 25 copies of the first five servers, copied through toString so the new objects
        // are separate, making the list long enough to scroll.
        for (int i = 0; i < 25; i++) HelperClass.AllServers.put(new JSONObject(server(i % 5).toString()));
        fragments().beginTransaction().replace(R.id.fragment_container, new LocationsFragment()).commit();
        LocationsFragment list = shown(LocationsFragment.class);
        scroll(list, 60, 4);
        // Child 5 after scrolling down; the following scrolls move rows past it and back so
        // holders are reused around the pick.
        list.recyclerView.getChildAt(5).performClick();
        scroll(list, 60, 8);
        scroll(list, -60, 3);
        // The picked row is back at the top, among rows bound from reused holders.
        assertChecks(list, 0, false, false);
    }

    @Test
    public void aServerMissingAFieldEndsTheListBeforeIt() throws Exception {
        start();
        // Only the two servers before index 2 become rows, and the auto row shows the last of
        // those, not the last of AllServers.
        server(2).remove("Operator");
        fragments().beginTransaction().replace(R.id.fragment_container, new LocationsFragment()).commit();
        LocationsFragment list = shown(LocationsFragment.class);
        assertEquals(2, list.recyclerView.getChildCount());
        assertEquals("USA", list.country_auto_location.getText().toString());
    }

    @Test
    public void recentRowShowsTheSavedServerAndAnUnknownCodeLeavesIt() {
        BillingService.setSubscribedForTest(true);
        // commit() writes at once, so the code is stored before start() reads it.
        prefs(MyPREFERENCES).edit().putString(COUNTRY_CODE, "US").commit();
        LocationsFragment list = start();
        // The placeholder hides when the saved code matches a server.
        assertEquals(View.GONE, list.desRecentLocation.getVisibility());
        assertEquals("USA", list.country_recent_location.getText().toString());
        assertEquals("New York", list.states_recent_location.getText().toString());
        assertEquals(R.drawable.us, flag(list.flag_recent_location));

        // A code that matches no server leaves the placeholder shown and hides the country and
        // state.
        prefs(MyPREFERENCES).edit().putString(COUNTRY_CODE, "ZZ").commit();
        list = start();
        assertEquals(View.VISIBLE, list.desRecentLocation.getVisibility());
        assertEquals(View.GONE, list.country_recent_location.getVisibility());
        assertEquals(View.GONE, list.states_recent_location.getVisibility());
    }

    @Test
    public void eachPickChecksItAloneAndNamesItOnTheButton() throws Exception {
        BillingService.setSubscribedForTest(true);
        // JP is saved so the recent row has a server to pick at the end.
        prefs(MyPREFERENCES).edit().putString(COUNTRY_CODE, "JP").commit();
        LocationsFragment list = start();
        TextView button = activity.findViewById(R.id.seven_dayBut);
        assertEquals("Connect", button.getText().toString());

        // Each pick clears the others: auto, then a row, then recent, each leaving one check and
        // the button naming that server.
        click(R.id.autoLocationTextInfo);
        assertChecks(list, -1, true, false);
        assertEquals("Connect to " + server(HelperClass.AllServers.length() - 1).getString("CountryLong"),
                button.getText().toString());

        // Rows have no fixed id, so the click and idle are done here instead of through click().
        list.recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertChecks(list, 1, false, false);
        assertEquals("Connect to " + text(list.recyclerView.getChildAt(1), R.id.country), button.getText().toString());

        click(R.id.relativeLayoutRecentLocation);
        assertChecks(list, -1, false, true);
        assertEquals("Connect to Japan", button.getText().toString());
    }

    @Test
    public void connectSavesThePickShowsItAsRecentAndPopsTheList() {
        BillingService.setSubscribedForTest(true);
        start();
        LocationsFragment list = new LocationsFragment();
        // Pushed on the back stack over the first list so that Connect has an entry to pop; a
        // count of 0 afterwards shows the pop.
        fragments().beginTransaction().replace(R.id.fragment_container, list).addToBackStack(null).commit();
        shown(LocationsFragment.class);
        // Child 2 shows server n-3 because rows are reversed.
        View japan = list.recyclerView.getChildAt(2);
        assertEquals("Japan", text(japan, R.id.country));
        japan.performClick();
        // Connect stores the pick's short code, sets server_changed and shows the pick as recent
        // in this list, whose views the test still holds after the pop.
        click(R.id.seven_dayBut);
        assertEquals("JP", prefs(MyPREFERENCES).getString(COUNTRY_CODE, null));
        assertTrue(BaseFragment.server_changed);
        assertEquals("Japan", list.country_recent_location.getText().toString());
        assertEquals(0, fragments().getBackStackEntryCount());
    }

    @Test
    public void withoutSubscriptionFlowAOpensUpgradeFromARowAndTheListComesBackUnchanged() throws Exception {
        // Stored before start(), so BaseActivity keeps it instead of picking at random.
        prefs(PREFS_NAME).edit().putString("FLOW", "A").commit();
        LocationsFragment list = start();
        // Without a subscription, a row click opens UpgradeFragment and shows the action bar.
        list.recyclerView.getChildAt(0).performClick();
        UpgradeFragment upgrade = shown(UpgradeFragment.class);
        assertEquals("from location frag", upgrade.getArguments().getString("message"));
        assertTrue(activity.getSupportActionBar().isShowing());

        // popBackStack is asynchronous; shown() idles until the list returns with the same rows
        // and the action bar hidden again.
        fragments().popBackStack();
        assertReversedList(shown(LocationsFragment.class));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void flowBOpensOnboardingFromTheButtonAndAnyOtherFlowLeavesTheList() {
        prefs(PREFS_NAME).edit().putString("FLOW", "B").commit();
        start();
        // Under FLOW "B" the Connect button, not a row, leads to onboarding.
        click(R.id.seven_dayBut);
        assertEquals("from location frag", shown(onBoardingAndUpgrade.class).getArguments().getString("message"));

        // Under a flow other than "A" or "B", picking auto and pressing Connect leaves the same
        // list instance in the container.
        prefs(PREFS_NAME).edit().putString("FLOW", "C").commit();
        LocationsFragment list = start();
        click(R.id.autoLocationTextInfo);
        click(R.id.seven_dayBut);
        assertEquals(list, shown(LocationsFragment.class));
    }

    @Test
    public void backArrowPopsAListOpenedOverAnotherScreen() {
        LocationsFragment first = start();
        LocationsFragment top = new LocationsFragment();
        fragments().beginTransaction().replace(R.id.fragment_container, top).addToBackStack(null).commit();
        shown(LocationsFragment.class);
        // Popping the top list brings back the instance start() showed, not the one that was
        // pushed.
        click(R.id.arrow_back);
        assertEquals(0, fragments().getBackStackEntryCount());
        assertEquals(first, shown(LocationsFragment.class));
        assertNotSame(top, first);
    }
}
