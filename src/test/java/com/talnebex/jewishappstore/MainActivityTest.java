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

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lapism.searchview.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stopCatalog() {
        new AppHost().stopCatalog();
    }

    /** The section titles that a tab's list shows, binding each row as the list does. */
    static List<String> titles(MainActivity activity, int position) {
        RecyclerView recycler = page(activity, position).view.findViewById(R.id.mainrecycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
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

    static List<String> appTitles(List<app> apps) {
        List<String> titles = new ArrayList<>();
        for (app app : apps) titles.add(app.getTitle());
        return titles;
    }

    static RecyclerView home(MainActivity activity) {
        return page(activity, 0).view.findViewById(R.id.mainrecycler);
    }

    static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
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
        searchBar.getChildAt(0).performClick();
        waitFor(() -> draw(activity) != null && activity.drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = activity.navigationView.getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Grocery", "Music", "Seforim", "Restaurant", "Siddur", "Contact"), items);
    }
}
