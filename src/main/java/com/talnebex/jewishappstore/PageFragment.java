/*
 * Shows one store tab: a progress bar until sections are present, then a vertical RecyclerView of
 * sections chosen by page number. The page number comes from the arguments set in newInstance; the
 * pager passes 1 to 5. setApps stores the sections and builds the list. Page 1 shows every
 * section, and page 2 picks four named sections plus a Radio section rebuilt without apps also
 * categorised as Music. Pages 3 to 5 go through setTab with fixed name lists. The context is
 * static, so all pages share the one from the latest newInstance call.
 */
package com.talnebex.jewishappstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Overwritten by every newInstance, so all PageFragment instances use the context passed most
     * recently.
     */
    public static Context context;
    /**
     * Null until setApps runs; onCreateView builds the list only when it is already set.
     */
    public List<AppSection> appSections;
    private int mPage;
    boolean connected = false;
    View view;
    ProgressBar pb;
    public static int showingItem;

    public static PageFragment newInstance(int page, Context context) {
        PageFragment.context = context;
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Present only when the fragment was built through newInstance, which sets the arguments
        // bundle.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    /**
     * Keeps sections whose name equals one of the given names, in the order of appSections, not of
     * the names. For example, sections [Kids, Seforim] with names {Seforim, Kids} give [Kids,
     * Seforim]. Repeating a name in the array would add the same section twice.
     */
    void setTab(String[] sections, View view) {
        List<AppSection> tabSections = new ArrayList<>();
        List<app> apps = new ArrayList<>();
        for (AppSection appSection : appSections) {
            for (String section : sections) {
                if (appSection.getSection().equals(section))
                    tabSections.add(appSection);
            }
        }
        RecyclerView masterRecycler = view.findViewById(R.id.mainrecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context);
        masterRecycler.setLayoutManager(linearLayoutManager);
        // The adapter is built before the page-5 Tools sections are appended below; they go into
        // the same tabSections list it was given.
        verticleRecyclerAdapter adapter = new verticleRecyclerAdapter(context, tabSections, mPage, masterRecycler);
        if (mPage == 5) {
            for (AppSection appSection : appSections) {
                if (appSection.getSection().equals("Tools"))
                    tabSections.add(appSection);
            }
            adapter.isTools = true;
        }
        masterRecycler.setAdapter(adapter);

    }

    /**
     * Reads the inflated view, so the list is built only once onCreateView has set the view field.
     */
    void setApps(List<AppSection> appSections) {
        this.appSections = appSections;
        // Page 1 shows every section unfiltered, in the order received.
        if (mPage == 1) {
            RecyclerView recyclerView = view.findViewById(R.id.mainrecycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            verticleRecyclerAdapter adapter = new verticleRecyclerAdapter(context, appSections, mPage, recyclerView);
            recyclerView.setAdapter(adapter);

        }
        if (mPage == 2) {
            List<app> radios = new ArrayList<>();
            List<AppSection> filteredAppSections = new ArrayList<>();
            for (AppSection appSection : appSections) {
                // Matching is exact and case-sensitive on the section name.
                if (appSection.getSection().equals("Music") || appSection.getSection().equals("Games") || appSection.getSection().equals("News") || appSection.getSection().equals("Entertainment")) {
                    filteredAppSections.add(appSection);
                }
                if (appSection.getSection().equals("Radio")) {

                    // A JSONException abandons the rest of this Radio section, including the add
                    // at the end, while other sections still go through.
                    try {
                        for (int a = 0; a < appSection.getApps().size(); a++) {
                            app radioApp = appSection.getApps().get(a);
                            // radio apps also listed under Music are left out
                            boolean realRadio = true;
                            // An app is dropped if any of its categories is "Music"; for example,
                            // ["Radio","Music"] is left out and ["Radio"] is kept.
                            for (int i = 0; i < radioApp.getCategory().length(); i++) {

                                if (radioApp.getCategory().getString(i).equals("Music"))
                                    realRadio = false;
                            }
                            if (realRadio)
                                radios.add(radioApp);
                        }
                        // The rebuilt Radio section is added only when at least one app is left,
                        // at the position where Radio occurred in appSections.
                        if (radios.size() > 0)
                            filteredAppSections.add(new AppSection(radios, "Radio"));
                    } catch (JSONException e) {

                    }
                }
            }


            RecyclerView recyclerView = view.findViewById(R.id.mainrecycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            verticleRecyclerAdapter adapter = new verticleRecyclerAdapter(context, filteredAppSections, mPage, recyclerView);
            adapter.isEntertainment = true;
            recyclerView.setAdapter(adapter);
        }
        if (mPage == 3) {
            setTab(new String[]{"Grocery", "Restaurant", "Kashrus", "Cooking"}, view);

        }
        if (mPage == 4) {
            // "Games" also appears on page 2, so that section shows in both tabs.
            setTab(new String[]{"Seforim", "Jewish Education", "Kids", "Brachos", "Halacha", "Games", "Learn Hebrew", "Institutions"}, view);

        }
        if (mPage == 5) {
            // The trailing comma is legal in an array initializer and adds no element; the list
            // has six names.
            setTab(new String[]{"Calanders", "Siddur", "Hebrew Keyboards", "Zmonim", "Travel", "Phone Books",}, view);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so that setApps can find the RecyclerView later.
        view = inflater.inflate(R.layout.fragment_page, container, false);
        pb = view.findViewById(R.id.pbLoading);
        // When appSections is still null, the bar stays visible and the list stays empty here.
        pb.setVisibility(View.VISIBLE);
        if (appSections != null) {
            setApps(appSections);
            pb.setVisibility(View.GONE);
            return view;
        }
        return view;
    }

}
