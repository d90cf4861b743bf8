/*
 * Downloads the app catalogue as text on a background thread, then on the main thread parses it as
 * a JSON object whose keys are section names and whose values are arrays of app objects. The
 * sections go into appSections, which is also published through a static field on
 * SampleFragmentPagerAdapter and handed to the fragments registered at pager positions 0 and 1.
 * The positions of five named sections are recorded while parsing. The same object also listens to
 * the navigation drawer, and those menu actions read appSections, so they do nothing until a
 * download has been parsed.
 */
package com.talnebex.jewishappstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetApps extends AsyncTask<String, Integer, String> implements NavigationView.OnNavigationItemSelectedListener {

    public final String TAG = " main activity";

    SampleFragmentPagerAdapter adapter;
    CustomViewPager viewPager;
    List<app> apps;
    Context context;
    PageFragment pageFragment;

    Boolean fromSearch = false;

    JSONObject allApps = null;
    String address;

    Boolean success = false;


    /**
     * Positions in appSections of the named keys. A key missing from the response leaves its index
     * at its old value, zero on the first load, which points at the first section.
     */
    int groceryIndex,musicIndex,sefarimIndex,restaurantIndex,prayerIndex;

    List<AppSection> appSections;
    public GetApps(Context context, SampleFragmentPagerAdapter adapter, CustomViewPager viewPager){
        this.adapter = adapter;
        this.viewPager = viewPager;
        this.context = context;
    }

    /**
     * Sets only the flag, so context, adapter and viewPager stay null with this constructor.
     */
    public GetApps(boolean fromSearch){
        this.fromSearch = fromSearch;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... urls) {
        // Kept so the same address can be fetched again later.
        address = urls[0];
        Log.d("url", "doInBackground:url is " + address);
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // For HTTP error statuses this throws IOException, so the task ends with a null
            // result.
            InputStream stream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuffer buffer = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                // Line breaks are put back after each line. JSON parsing ignores this whitespace.
                buffer.append(line+"\n");
                Log.d("Response: ", "> " + line);

            }

            return buffer.toString();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the return above as well, so the connection and reader are released on
            // success and on failure.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null stands for any network or URL failure, and onPostExecute handles it through the
        // retry branch.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
            try {
                if(result != null){
                    success = true;
                    allApps = new JSONObject(result);
                    appSections = new ArrayList<>();
                    int i = 0;
                    // i counts keys in the order keys() yields them, so each recorded index equals
                    // that section's position in appSections.
                    Iterator<String> keys = allApps.keys();

                    while( keys.hasNext() ) {
                        String key = keys.next();

                        JSONArray j = allApps.getJSONArray(key);

                        // A fresh list for each key, so sections do not share apps. After the loop
                        // the field holds the last section's list.
                        apps = new ArrayList<>();
                        for (int it = 0; it < j.length(); ++it) {
                            JSONObject item = j.getJSONObject(it);

                            // Any missing or mistyped field throws JSONException, which ends the
                            // whole parse at the outer catch, so later sections and the fragment
                            // updates are skipped.
                            app currentApp = new app(item.getString("title"), item.getString("subtitle"),
                                    item.getString("link"), item.getString("img"), item.getDouble("stars"),
                                    item.getString("price"), item.getJSONArray("category"));

                            apps.add(currentApp);

                        }

                        appSections.add(new AppSection(apps, key));

                        if(key.equals("Grocery")){
                           groceryIndex = i;
                        }
                        if(key.equals("Music")){
                            musicIndex = i;
                        }
                        if(key.equals("Seforim")){
                            sefarimIndex = i;
                        }
                        if(key.equals("Restaurant")){
                            restaurantIndex = i;
                        }

                        if(key.equals("Siddur")){
                            prayerIndex = i;
                        }


                        i++;

                    }
                // Shares the sections with any code that reads the static field on
                // SampleFragmentPagerAdapter.
                SampleFragmentPagerAdapter.appSections = appSections;

                // Requires the fragments at positions 0 and 1 to be registered by now. Each gets
                // the full section list and has its pb view hidden.
                pageFragment = (PageFragment)adapter.returnRegisteredFragment(0);
                pageFragment.setApps(appSections);
                pageFragment.pb.setVisibility(View.GONE);

                pageFragment = (PageFragment)adapter.returnRegisteredFragment(1);
                if(appSections != null){
                        pageFragment.setApps(appSections);
                    pageFragment.pb.setVisibility(View.GONE);
                }else{

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

                    if(!isConnected){
                        final Snackbar snackbar = Snackbar.make(((Activity)context).findViewById(android.R.id.content), "You're offline. Check your connection.", Snackbar.LENGTH_INDEFINITE);
                        // isConnected is false inside the offline branch, so the Retry action never
                        // re-runs the task.
                        snackbar.setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isConnected){
                                    GetApps.this.execute(address);
                                    snackbar.dismiss();
                                }
                            }
                        });
                        snackbar.show();


                    }

                    if(isConnected){
                        execute(address);
                    }


                }

            } else{
                // Marks the load as failed and asks the activity to retry, so context must be a
                // MainActivity here.
                success = false;
                ((MainActivity)context).retry();
            }

            } catch (JSONException e) {
                // On a parse failure, success stays true and the fragments keep their earlier
                // state.
                e.printStackTrace();
            }



    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Every menu action, contact included, needs a parsed catalogue.
        int id = item.getItemId();

        if(appSections == null){
            success =false;
        }

        if(appSections != null){
            if (id == R.id.nav_grocery) {
                startActivity("Grocery", groceryIndex);
            }else if(id == R.id.nav_music){
                startActivity("Music", musicIndex);

            }else if(id == R.id.nav_sefarim){
                startActivity("Seforim", sefarimIndex);

            }else if(id == R.id.nav_restaurant){
                startActivity("Restaurant", restaurantIndex);

            }else if(id == R.id.nav_siddur){
                startActivity("Siddur", prayerIndex);

            }else if(id == R.id.contact) {
                // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@appstore.example"));
                context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        }

        // Returning false tells NavigationView not to show the item as selected.
        return false;
    }


    /**
     * Opens the category screen with the apps of the section at index, passed as a Parcelable list
     * extra, and then closes the drawer. Any exception, such as an index outside appSections or a
     * context that is not a MainActivity, is only printed, and the drawer stays open if it happens
     * before the close.
     */
    void startActivity(String category, int index){
        try {
            Intent intent = new Intent(context, singleCategoryActivity.class);
            // The cast holds because onPostExecute built each section's list as an ArrayList.
            intent.putParcelableArrayListExtra("apps", (ArrayList<? extends Parcelable>) appSections.get(index).getApps());
            intent.putExtra("menu", true);
            intent.putExtra("category", category);
            context.startActivity(intent);
            ((MainActivity)context).drawer.closeDrawer(Gravity.LEFT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
