package com.talnebex.jewishappstore;

import static com.talnebex.jewishappstore.AppHost.decline;
import static com.talnebex.jewishappstore.AppHost.draw;
import static com.talnebex.jewishappstore.AppHost.launch;
import static com.talnebex.jewishappstore.AppHost.loaded;
import static com.talnebex.jewishappstore.AppHost.page;
import static com.talnebex.jewishappstore.AppHost.shown;
import static com.talnebex.jewishappstore.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lapism.searchview.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stopCatalog() throws Exception {
        new AppHost().stopCatalog();
    }

    /** The section titles that a tab's list shows, binding each row as the list does. */
    static List<String> titles(MainActivity activity, int position) {
        // Only a page the pager has already created is registered, so position must be a tab that
        // has been reached.
        RecyclerView recycler = page(activity, position).view.findViewById(R.id.mainrecycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder instead of the one on screen, so rows scrolled out of
            // view are read too. Only verticleRecyclerAdapter holders carry a title; any other
            // view type is reported as the ad footer.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            if (holder instanceof verticleRecyclerAdapter.ViewHolder) {
                adapter.bindViewHolder(holder, i);
                titles.add(((verticleRecyclerAdapter.ViewHolder) holder).titleTv.getText().toString());
            } else {
                titles.add("ad footer");
            }
        }
        return titles;
    }

    /**
     * Keeps the order of the list given, so assertions compare order as well as content.
     */
    static List<String> appTitles(List<app> apps) {
        List<String> titles = new ArrayList<>();
        for (app app : apps) titles.add(app.getTitle());
        return titles;
    }

    static RecyclerView home(MainActivity activity) {
        // The HOME tab's outer list, one row per section.
        return page(activity, 0).view.findViewById(R.id.mainrecycler);
    }

    static Intent next(MainActivity activity) {
        // Pops the oldest intent the activity started and has not yet handed out, or gives null
        // when none is left, so successive calls check the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types a word into the search bar and sends it with the keyboard's search action. */
    static void search(MainActivity activity, String word) {
        // In the stub bar the logo is added first and the text field second, so child 1 is the
        // field. onEditorAction with the search action calls the bar's listener with a null key
        // event, which the stub submits once.
        EditText field = (EditText) ((SearchView) activity.findViewById(R.id.searchBar)).getChildAt(1);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView results(Intent intent) throws Exception {
        // A fresh SearchResultsActivity is built from the intent. waitFor then turns the main
        // looper until the list gets an adapter, so callers read the results only after one is
        // set.
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.search_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void opensWithTabsSearchBarAndDrawer() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("HOME", "ENTERTAINMENT", "KOSHER", "EDUCATION", "TOOLS"), titles);

        SearchView searchBar = (SearchView) activity.findViewById(R.id.searchBar);
        assertEquals("Search apps", ((EditText) searchBar.getChildAt(1)).getHint().toString());
        // Child 0 is the stub's logo. waitFor draws the screen on every check, because the
        // drawer's slide moves on only while it is drawn; draw never gives null, so the open
        // drawer alone decides when the wait ends.
        searchBar.getChildAt(0).performClick();
        waitFor(() -> draw(activity) != null && activity.drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = activity.navigationView.getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Grocery", "Music", "Seforim", "Restaurant", "Siddur", "Contact"), items);
    }

    @Test
    public void homeListsTheFeedThenTheAdFooter() throws Exception {
        MainActivity activity = loaded();
        // HOME's section titles in the order the feed gives them, then one row that is not a
        // section, which titles reports as the ad footer.
        assertEquals(Arrays.asList("Music", "News", "Games", "Kids", "Learn Hebrew", "Entertainment", "Radio",
                "Grocery", "Kashrus", "Restaurant", "Travel", "Cooking", "Seforim", "Jewish Education", "Halacha",
                "Brachos", "Institutions", "Calanders", "Zmonim", "Siddur", "Hebrew Keyboards", "Tools",
                "Phone Books", "ad footer"), titles(activity, 0));
        // Position 0 is Music. Its own recycler_view holds the apps, and the stars text is the
        // rating with a U+2605 star appended, so 4.2 shows as 4.2★.
        View music = home(activity).findViewHolderForAdapterPosition(0).itemView;
        View first = ((RecyclerView) music.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Chazzanut Stream", ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("4.2\u2605", ((TextView) first.findViewById(R.id.stars_tv)).getText().toString());
        assertEquals("Free", ((TextView) first.findViewById(R.id.price_tv)).getText().toString());
    }

    @Test
    public void otherTabsShowTheirSections() throws Exception {
        MainActivity activity = loaded();
        // A tab's page may not exist until the pager reaches it, so positions 1 to 4 are visited
        // in turn. Each wait lasts until that page is registered and holds its sections, and only
        // then are titles read.
        for (int position = 1; position < 5; position++) {
            activity.viewPager.setCurrentItem(position);
            // A copy of the loop counter, because the lambda can capture only effectively final
            // locals.
            final int shownPage = position;
            waitFor(() -> page(activity, shownPage) != null && page(activity, shownPage).appSections != null);
        }
        assertEquals(Arrays.asList("Music", "News", "Games", "More Entertainment", "Radio"), titles(activity, 1));
        RecyclerView entertainment = page(activity, 1).view.findViewById(R.id.mainrecycler);
        // getItem(4) is ENTERTAINMENT's fifth section, Radio, read from the adapter's data rather
        // than from bound views.
        assertEquals(Arrays.asList("Torah Talk Radio", "Community News Radio"),
                appTitles(((verticleRecyclerAdapter) entertainment.getAdapter()).getItem(4)));
        assertEquals(Arrays.asList("Grocery", "Kashrus", "Restaurant", "Cooking"), titles(activity, 2));
        assertEquals(Arrays.asList("Games", "Kids", "Learn Hebrew", "Seforim", "Jewish Education", "Halacha",
                "Brachos", "Institutions"), titles(activity, 3));
        assertEquals(Arrays.asList("Travel", "Calanders", "Zmonim", "Siddur", "Hebrew Keyboards", "Phone Books",
                "More Tools"), titles(activity, 4));
    }

    @Test
    public void tappingAnAppOpensItsLink() throws Exception {
        MainActivity activity = loaded();
        // The Music row's inner list: child 0 links to a page on the catalogue host and child 1 to
        // a Play Store page, and both open as a view intent.
        RecyclerView music = home(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        music.getChildAt(0).performClick();
        Intent full = next(activity);
        assertEquals(Intent.ACTION_VIEW, full.getAction());
        assertEquals("https://apps.catalog.example/chazzanut", full.getDataString());
        music.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=example.kosherradio", next(activity).getDataString());
    }

    @Test
    public void tappingASectionTitleOpensItsGrid() throws Exception {
        MainActivity activity = loaded();
        verticleRecyclerAdapter.ViewHolder music = (verticleRecyclerAdapter.ViewHolder) home(activity).findViewHolderForAdapterPosition(0);
        // Tapping the title area starts singleCategoryActivity. The intent is then run in a real
        // instance of it, to check that the grid shows the three Music apps, the third read back
        // through getItem.
        music.titleLayout.performClick();
        Intent intent = next(activity);
        assertEquals(singleCategoryActivity.class.getName(), intent.getComponent().getClassName());
        singleCategoryActivity category = Robolectric.buildActivity(singleCategoryActivity.class, intent).setup().get();
        assertEquals("Music", category.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.single_category_recycler_view);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        MyRecyclerAdapter apps = (MyRecyclerAdapter) grid.getAdapter();
        assertEquals(3, apps.getItemCount());
        assertEquals("Simcha Beats", apps.getItem(2).getTitle());
        assertEquals("3.9", apps.getItem(2).getStars());
        assertEquals("Free", apps.getItem(2).getPrice());
    }

    @Test
    public void drawerOpensSectionsAndContact() throws Exception {
        MainActivity activity = loaded();
        Menu menu = activity.navigationView.getMenu();
        // Paired by index with items: the category each drawer item should send and the first app
        // title expected in its apps extra.
        String[][] sections = {{"Grocery", "Kosher Grocer"}, {"Music", "Chazzanut Stream"},
                {"Seforim", "Seforim Library"}, {"Restaurant", "Eat Kosher Nearby"}, {"Siddur", "Siddur Complete"}};
        int[] items = {R.id.nav_grocery, R.id.nav_music, R.id.nav_sefarim, R.id.nav_restaurant, R.id.nav_siddur};
        for (int i = 0; i < items.length; i++) {
            // Runs the item's selection handler as a tap in the drawer would, without opening the
            // drawer first.
            menu.performIdentifierAction(items[i], 0);
            Intent intent = next(activity);
            assertEquals(singleCategoryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(sections[i][0], intent.getStringExtra("category"));
            ArrayList<app> apps = intent.getParcelableArrayListExtra("apps");
            assertEquals(sections[i][1], apps.get(0).getTitle());
        }
        menu.performIdentifierAction(R.id.contact, 0);
        // Contact starts a chooser whose EXTRA_INTENT is a SENDTO intent with a mailto address.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@appstore.example", email.getDataString());
    }

    @Test
    public void adFooterOpensTheAdsAndTheShop() throws Exception {
        MainActivity activity = loaded();
        RecyclerView home = home(activity);
        // The footer is the adapter's last row. It is laid out only once scrolled into view, hence
        // the scroll and the wait for its holder, and the wait for pager children lets the ad
        // pages attach.
        int last = home.getAdapter().getItemCount() - 1;
        home.scrollToPosition(last);
        waitFor(() -> home.findViewHolderForAdapterPosition(last) != null);
        View footer = home.findViewHolderForAdapterPosition(last).itemView;
        ViewPager pager = (ViewPager) footer.findViewById(R.id.vpPager);
        assertTrue(pager.getAdapter() instanceof AdPageAdapter);
        waitFor(() -> pager.getChildCount() > 0);
        adFrag ad = null;
        // The ad fragments sit in the activity's fragment manager. The loop keeps the last one
        // with a view, and its second picture must open the link2 it was made with.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof adFrag && fragment.getView() != null) ad = (adFrag) fragment;
        }
        ad.getView().findViewById(R.id.ad_image2).performClick();
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ad.getArguments().getString("link2"), intent.getDataString());
        // The footer row's own click opens the shop's link.
        footer.performClick();
        assertEquals("https://www.shop.example/new-releases?p=1&acc=YOUR_ACC_ID", next(activity).getDataString());
    }

    @Test
    public void searchListsTheMatchesAndOpensTheirLinks() throws Exception {
        MainActivity activity = loaded();
        // After the submit, the bar's text must be empty and the started intent must be for
        // SearchResultsActivity.
        search(activity, "radio");
        Intent intent = next(activity);
        assertEquals(SearchResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", ((SearchView) activity.findViewById(R.id.searchBar)).getText().toString());
        RecyclerView list = results(intent);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        List<app> found = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) found.add(adapter.getItem(i));
        assertEquals(Arrays.asList("Kosher Radio Live", "Simcha Beats", "Torah Talk Radio", "Community News Radio"), appTitles(found));
        // Rows are laid out after the adapter is set, so the test waits for at least two children
        // before tapping them.
        waitFor(() -> list.getChildCount() > 1);
        View first = list.getChildAt(0);
        assertEquals("Kosher Radio Live", ((TextView) first.findViewById(R.id.search_results_title_text_view)).getText().toString());
        assertEquals("Jewish music stations around the clock", ((TextView) first.findViewById(R.id.search_results_subtitle_text_view)).getText().toString());
        assertEquals("4.5\u2605", ((TextView) first.findViewById(R.id.search_result_stars_tv)).getText().toString());
        assertEquals("Free", ((TextView) first.findViewById(R.id.search_result_price_tv)).getText().toString());
        first.performClick();
        // The rows belong to the results activity, so its own start queue is read, not the main
        // activity's.
        Activity results = (Activity) list.getContext();
        assertEquals("https://play.google.com/store/apps/details?id=example.kosherradio", shadowOf(results).getNextStartedActivity().getDataString());
        list.getChildAt(1).performClick();
        assertEquals("https://apps.catalog.example/simchabeats", shadowOf(results).getNextStartedActivity().getDataString());

        assertEquals(0, results(new Intent(activity, SearchResultsActivity.class).putExtra("search", "zzz")).getAdapter().getItemCount());
        RecyclerView twoWords = results(new Intent(activity, SearchResultsActivity.class).putExtra("search", "radio live"));
        assertEquals(1, twoWords.getAdapter().getItemCount());
        assertEquals("Kosher Radio Live", ((SearchResultAdapter) twoWords.getAdapter()).getItem(0).getTitle());

        stopCatalog();
        assertEquals(0, results(new Intent(activity, SearchResultsActivity.class).putExtra("search", "radio")).getAdapter().getItemCount());
    }

    @Test
    public void offlineOffersRetryThatLoadsOnceOnline() throws Exception {
        // The current network is kept so it can be restored once the offline part is done.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        // Clears whatever launch started, so next sees only what the search starts, which must be
        // nothing while offline.
        shadowOf(activity).clearNextStartedActivities();
        search(activity, "radio");
        assertNull(next(activity));
        // The snackbar that the search shows: those of the start are held weakly until shown, and a
        // garbage collection while this JVM loads the app may drop them.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("You're offline. Check your connection.",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        AppHost.startCatalog();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> shown(activity));
        assertEquals("Music", titles(activity, 1).get(0));
    }

    @Test
    public void failedLoadIsAskedAgainUntilTheCatalogueAnswers() throws Exception {
        MainActivity activity = launch();
        decline(activity);
        GetApps first = activity.getApps;
        waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(first.success);
        assertFalse(shown(activity));

        AppHost.startCatalog();
        waitFor(() -> shown(activity));
        // The retry sends the location, so it goes over TLS.
        assertTrue(activity.getApps.address.startsWith("https://catalog.example/getApps.php?longitude="));
    }
}
