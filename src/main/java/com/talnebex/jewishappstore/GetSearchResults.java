/*
 * Fetches search results as text in the background, then parses them as a JSON array of app
 * records and shows them in the activity's search RecyclerView through a SearchResultAdapter.
 * Image addresses without an https scheme are given an "https:" prefix, and titles are trimmed. A
 * failed download, invalid JSON or bad records only shrink the list, so the view is always bound,
 * with an empty list at worst.
 */
package com.talnebex.jewishappstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchResults extends AsyncTask<String, Integer, String> {

    Context context = null;

    /**
     * Null until onPostExecute runs, so getApps returns null before the task completes.
     */
    private List<app> apps;
    public GetSearchResults(Context context){
        this.context = context;

    }

    @Override
    protected String doInBackground(String... urls) {
        URL url = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream stream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                buffer.append(line+"\n");
                Log.d("Response: ", "> " + line);
            }
            return buffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
        // A null result is not parsed, so an empty list is shown.
        return null;
    }

    public List<app> getApps() {
        return apps;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Created on every run, so a failed or empty result binds an empty list, not a stale one.
        apps = new ArrayList<>();

        JSONArray jsonArray = null;

        try {
            if(result != null){
                jsonArray = new JSONArray(result);
            }
        } catch (JSONException e) {
            // Invalid JSON leaves jsonArray null, so the loop is skipped.
            e.printStackTrace();
        }
        if(jsonArray != null){
            int count = 0;
            while (count < jsonArray.length()){
                String appString = null;
                try {
                    // getString also returns the JSON text of an object element, so elements may
                    // be objects or strings that hold JSON.
                    appString = jsonArray.getString(count);
                    JSONObject jsonObject = new JSONObject(appString);
                    String img = jsonObject.getString("img");
                    if(!img.startsWith("https")) {
                        img = "https:" + img;
                    }

                    String title = jsonObject.getString("title").trim();

                    app app = new app(title, jsonObject.getString("subtitle"),jsonObject.getString("link"),img,jsonObject.getDouble("stars"),jsonObject.getString("price"),jsonObject.getJSONArray("category"));

                    apps.add(app);
                } catch (JSONException e) {
                    // Only this record is dropped, and the loop goes on with the next one.
                    e.printStackTrace();
                }
                // Kept outside the try so the loop advances even when a record fails.
                count ++;
            }
        }

        // context must be an Activity whose layout contains search_recycler_view.
        RecyclerView recyclerView= ((Activity)context).findViewById(R.id.search_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        SearchResultAdapter adapter = new SearchResultAdapter(context, apps);
        recyclerView.setAdapter(adapter);
        // Decorations add up on the view, one more for each run of this task.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

    }



}
