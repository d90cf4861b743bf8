/*
 * Reads the query placed under the "search" extra by the main screen's search bar and gives
 * GetSearchResults a catalog URL carrying that query.
 */
package com.talnebex.jewishappstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SearchResultsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        Intent i = getIntent();
        String search = i.getStringExtra("search");
        GetSearchResults getSearchResults = new GetSearchResults(this);
        // Uri.encode escapes the query for the URL, so "kosher food" is sent as
        // "search=kosher%20food".
        getSearchResults.execute("http://catalog.example/getMainData.php?search=" + Uri.encode(search));
    }
}
