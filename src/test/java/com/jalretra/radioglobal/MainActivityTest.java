/*
 * Drives MainActivity under Robolectric against a RadioServer that is started once for the class,
 * so every test loads countries and stations over real HTTP. Before each test, the app's static
 * server address is pointed at that server and the static station list is cleared, because both
 * outlive each activity. Tests wait on the paused main looper with RunApp.waitFor and read lists
 * with RunApp.names. Helpers open a row's popup, fire the swipe listener and count Volley's
 * network threads.
 */
package com.jalretra.radioglobal;

import static com.jalretra.radioglobal.RunApp.names;
import static com.jalretra.radioglobal.RunApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.jalretra.radioglobal.activities.MainActivity;
import com.jalretra.radioglobal.fragments.FragmentHome;
import com.jalretra.radioglobal.fragments.FragmentLocal;
import com.jalretra.radioglobal.fragments.FragmentMusicPlayer;
import com.jalretra.radioglobal.fragments.FragmentSearch;
import com.jalretra.radioglobal.utils.Constant;
import com.jalretra.radioglobal.utils.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected names in the order the server lists them; the assertEquals checks compare order as
     * well as content.
     */
    private static final List<String> VIETNAM = Arrays.asList("VOV1 Hanoi", "Saigon Beat", "Hue Classic FM");
    private static final List<String> UNITED_STATES = Arrays.asList("Boston Talk", "Austin Country");

    private static HttpServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the OS for a free port, and pointAtServer reads the chosen one back. The
        // path is relative, so the tests must run from the project root.
        server = RadioServer.start(0, Paths.get("stubs/stations.tsv"));
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        // Reset before each test because some tests point the static address at a port where
        // nothing listens, and that value would otherwise carry into later tests.
        Constant.server_url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Cleared so that each test's first load starts from an empty shared list; the player-bar
        // test expects it to hold only the first list loaded.
        Constant.item_radio.clear();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity through create, start and resume. The stations arrive later
        // from Volley, hence the wait.
        waitFor(() -> !names(stations()).isEmpty());
    }

    private Fragment home() {
        // Index 0 is the first fragment the activity added; index 1 is the music player, as the
        // first test checks.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private RecyclerView stations() {
        return activity.findViewById(R.id.local_recyclerView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void saveCountry(String country) {
        // Writes the preference file and key from which the app then loads the selected country.
        // commit() stores the value before it returns, so the next load sees it.
        activity.getSharedPreferences("sh_latlng", Context.MODE_PRIVATE).edit().putString("con", country).commit();
    }

    private PopupMenu openPopup() {
        // Binds position 0 into a new holder, so the popup belongs to "VOV1 Hanoi", which the
        // favourite and share tests rely on.
        RecyclerView.ViewHolder holder = stations().getAdapter().createViewHolder(stations(), 0);
        stations().getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btn_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.local_swipeRefreshLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so reflection reads the
        // private mListener field and calls onRefresh directly, without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
    }

    private static long networkThreads() {
        // Counts live Volley NetworkDispatcher threads across the JVM. A RequestQueue starts four
        // by default, which is the +4 in the shared-queue test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void click(PopupMenu popup, int id) {
        // Goes through the item listener the app registered, as a tap on that menu item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void startShowsHomeWithStationsOfSavedCountry() {
        start();
        assertTrue(home() instanceof FragmentHome);
        // FragmentLocal is a child of FragmentHome, so it is found in the home fragment's child
        // manager, not the activity's.
        assertTrue(home().getChildFragmentManager().getFragments().get(0) instanceof FragmentLocal);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof FragmentMusicPlayer);
        // No country has been saved in this fresh run, so "Vietnam" is what the app shows without
        // a stored choice.
        assertEquals("Vietnam", text(R.id.local_select_btn));
        assertEquals(VIETNAM, names(stations()));
        // Once stations arrive, both the shimmer placeholder and the empty layout are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.local_shimmer_view_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.local_lyt_empty).getVisibility());
    }

    @Test
    public void playerBarShowsFirstStationOfFirstListOnly() {
        start();
        // The bar shows the first station of the first list loaded, and the shared list holds that
        // list's three stations.
        assertEquals("VOV1 Hanoi", text(R.id.music_title));
        assertEquals(VIETNAM.size(), Constant.item_radio.size());
        saveCountry("United States");
        // performClick fires the retry listener even while its layout is hidden, and this reload
        // uses the newly saved country.
        activity.findViewById(R.id.btn_failed_retry).performClick();
        waitFor(() -> names(stations()).equals(UNITED_STATES));
        // The second list moves neither the bar nor the shared list; both still reflect Vietnam.
        assertEquals("VOV1 Hanoi", text(R.id.music_title));
        assertEquals(VIETNAM.size(), Constant.item_radio.size());
    }

    @Test
    public void serverErrorShowsEmptyLayoutAndRetryLoads() {
        // Nothing listens on port 1 here, so the first load fails and the empty layout appears.
        Constant.server_url = "http://127.0.0.1:1";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = activity.findViewById(R.id.local_lyt_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Calling the @Before method again restores the real port and clears the shared list
        // before the retry.
        pointAtServer();
        activity.findViewById(R.id.btn_empty_retry).performClick();
        waitFor(() -> names(stations()).equals(VIETNAM));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void countryPickerFiltersChoosesAndSavesCountry() {
        start();
        View picker = activity.findViewById(R.id.relative_select_country);
        activity.findViewById(R.id.local_select_btn).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        ListView countries = activity.findViewById(R.id.local_listview);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) {
            shown.add(countries.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Germany", "United States", "Vietnam", "other"), shown);
        ((EditText) activity.findViewById(R.id.text)).setText("unit");
        // The wait lets the list's filter finish before the count is checked. For example, "unit"
        // leaves only "United States".
        waitFor(() -> countries.getAdapter().getCount() == 1);
        // A null view is enough here, because the selection only needs the position.
        countries.performItemClick(null, 0, 0);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("United States", text(R.id.local_select_btn));
        waitFor(() -> names(stations()).equals(UNITED_STATES));

        activity.findViewById(R.id.local_select_btn).performClick();
        // btn_clear closes the picker without changing the saved country, which the restart below
        // confirms.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals(View.GONE, picker.getVisibility());

        // A second activity in the same test reads the country from preferences, which proves that
        // the choice was stored and not only shown.
        start();
        assertEquals("United States", text(R.id.local_select_btn));
        assertEquals(UNITED_STATES, names(stations()));
    }

    @Test
    public void pullToRefreshAndRetryButtonReload() throws Exception {
        start();
        saveCountry("Germany");
        activity.findViewById(R.id.btn_failed_retry).performClick();
        waitFor(() -> names(stations()).equals(Arrays.asList("Berlin Jazz")));

        saveCountry("United States");
        // The shimmer placeholder must be visible while the refresh is pending, before the looper
        // runs.
        pullToRefresh();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_shimmer_view_container).getVisibility());
        // Advancing the looper clock by 2 s lets any delayed work posted by the refresh run; the
        // list then switches to the United States stations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> names(stations()).equals(UNITED_STATES));
    }

    @Test
    public void pullToRefreshAfterFailedFirstLoadReloads() throws Exception {
        // Earlier tests in the same JVM leave this static set, so it is cleared to start as if no
        // list had ever loaded. The refresh then has to build the list from nothing.
        FragmentLocal.adapterRadio = null;
        Constant.server_url = "http://127.0.0.1:1";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.local_lyt_empty).getVisibility() == View.VISIBLE);
        pointAtServer();
        pullToRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> names(stations()).equals(VIETNAM));
    }

    @Test
    public void loadsShareOneRequestQueueThatStopsWithTheScreen() {
        long before = networkThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> !names(stations()).isEmpty());
        activity.findViewById(R.id.btn_failed_retry).performClick();
        waitFor(() -> !names(stations()).isEmpty());
        // Two loads on one screen add only four dispatcher threads, one RequestQueue's worth, so
        // both loads share one queue.
        assertEquals(before + 4, networkThreads());
        controller.pause().stop().destroy();
        // Destroying the screen must stop that queue, bringing the thread count back to where it
        // started.
        waitFor(() -> networkThreads() == before);
    }

    @Test
    public void favouriteIsAddedThenRemoved() {
        start();
        DatabaseHandler db = new DatabaseHandler(activity);
        PopupMenu popup = openPopup();
        // Before the add, the item offers to set the favourite; after the add, the same item
        // offers to unset it.
        assertEquals(activity.getString(R.string.option_set_favorite),
                popup.getMenu().findItem(R.id.menu_context_favorite).getTitle());
        click(popup, R.id.menu_context_favorite);
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        // "vn-1" is the id that the stations file gives "VOV1 Hanoi", so the row is found only if
        // the add stored the station's id.
        assertEquals("VOV1 Hanoi", db.getFavRow("vn-1").get(0).getRadio_name());

        popup = openPopup();
        assertEquals(activity.getString(R.string.option_unset_favorite),
                popup.getMenu().findItem(R.id.menu_context_favorite).getTitle());
        click(popup, R.id.menu_context_favorite);
        assertEquals(activity.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        // An empty result means no stored row has that id any more.
        assertTrue(db.getFavRow("vn-1").isEmpty());
    }

    @Test
    public void shareSendsStationNameAndStoreLink() {
        start();
        click(openPopup(), R.id.menu_context_share);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The shared text is the station name, a blank line, the share_content string, a blank
        // line and the app's store page link.
        assertEquals("VOV1 Hanoi\n\n" + activity.getString(R.string.share_content)
                        + "\n\nhttps://play.google.com/store/apps/details?id=com.jalretra.radioglobal",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchListsMatchingStationsAndBackReturns() {
        start();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.search).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.search));
        // The fragment transaction started by the menu click is posted, so idling runs it before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The search fragment is tagged with the menu_search string.
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.menu_search));
        assertTrue(search instanceof FragmentSearch);
        // Home is hidden under the search screen, not removed.
        assertTrue(home().isHidden());
        RecyclerView found = search.getView().findViewById(R.id.search_recyclerView);
        // With the empty query, all three Vietnam stations from the shared list show.
        assertEquals(VIETNAM, names(found));
        ((EditText) search.getView().findViewById(R.id.search_text)).setText("SAIGON");
        // No wait is needed, because the text watcher rebuilds the adapter synchronously on
        // setText.
        assertEquals(Arrays.asList("Saigon Beat"), names(found));

        // Back pops the search transaction, which removes the fragment and shows home again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.menu_search)));
        assertFalse(home().isHidden());
    }

    @Test
    public void sleepTimerFinishesActivityWhenTimeHasPassed() {
        start();
        activity.openTimeDialog();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 0 h 1 min schedules finish() 60 000 ms after the dialog is confirmed.
        dialog.updateTime(0, 1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // These are looper-clock seconds: after 59 s the delayed finish() has not run, and one
        // more second reaches the 60 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
