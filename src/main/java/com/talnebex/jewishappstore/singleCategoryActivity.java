/*
 * Shows the apps of one category in a grid, taking the parcelled list from the "apps" extra and
 * the title from "category", with column count and cell width derived from the screen width in dp.
 */
package com.talnebex.jewishappstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.ArrayList;

public class singleCategoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_category);

        Intent intent = getIntent();
        ArrayList<app> categoryApps = intent.getParcelableArrayListExtra("apps");
        String catName = intent.getStringExtra("category");

        getSupportActionBar().setTitle(catName);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Screen width in dp; for example, 1080 px at density 3 gives 360.
        float width= outMetrics.widthPixels/density;
        // The cast applies to (width - 70) before integer division, so 360 dp gives 290 / 90 = 3
        // columns, capped at 5.
        int howManyCol = (int)(width - 70)/90;
        if(howManyCol > 5)
            howManyCol = 5;
        // A leftover above 50 dp adds a column below the cap: 411 dp leaves 341 % 90 = 71, raising
        // 3 columns to 4.
        if(((width -70)%90)>50 && howManyCol<5)
            howManyCol = howManyCol + 1;
        // Cell width in pixels: 290 dp over 3 columns at density 3 gives 290 px.
        int itemWidth = (int)((((width -70)/howManyCol))*density);

        RecyclerView singleCategoryRecyclerView = (RecyclerView)findViewById(R.id.single_category_recycler_view);
        singleCategoryRecyclerView.setLayoutManager(new GridLayoutManager(this, howManyCol));
        MyRecyclerAdapter categoryRecyclerAdapter = new MyRecyclerAdapter(this, categoryApps, itemWidth);
        singleCategoryRecyclerView.setAdapter(categoryRecyclerAdapter);
    }
}
