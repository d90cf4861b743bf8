/*
 * Runs the main screen: a search bar, a navigation drawer and a five-tab pager, and starts loading
 * the catalog once network state and location permission are known. Both onCreate and onStart
 * check coarse-location permission. When it is granted, getLastLocation asks the fused provider
 * for a last fix and gives a new GetApps either a URL carrying longitude and latitude or, when no
 * fix comes back, the plain URL. A refusal, through the rationale path or in
 * onRequestPermissionsResult, also uses the plain URL. Each load first passes isNetworkAvailable,
 * and each new GetApps replaces the field and becomes the drawer's item listener.
 */
package com.talnebex.jewishappstore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lapism.searchview.Search;
import com.lapism.searchview.widget.SearchView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, adFrag.OnFragmentInteractionListener {
    private static final String TAG = "MainActivity";
    /**
     * Opened from the search bar's logo; it is assigned in onCreate, so the logo listener relies
     * on onCreate having run first.
     */
    public DrawerLayout drawer;
    /**
     * Holds the last result of isNetworkAvailable taken in onCreate or on a search submit.
     */
    boolean connected;

    // Provides access to the Fused Location Provider API.
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Sent with the permission request and matched in onRequestPermissionsResult; results with any
     * other code are ignored there.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    // The geographical location where the device is currently located. That is, the last-known
    // location retrieved by the Fused Location Provider.
    protected Location mLastLocation;

    NavigationView navigationView;
    SampleFragmentPagerAdapter adapter;
    /**
     * Stays 0.0 until getLastLocation receives a fix, so retry() before any fix sends
     * longitude=0.0&latitude=0.0.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * Replaced by every load; onStart reads its pageFragment.appSections to decide whether data is
     * already present.
     */
    GetApps getApps;
    boolean failed = false;


    /**
     * Called from both onCreate and onStart, so on first launch the same view gets its hint and
     * listeners set twice.
     */
    void setSearchView() {
        final SearchView searchBar = (SearchView) findViewById(R.id.searchBar);
        searchBar.setHint(R.string.hint);
        searchBar.setShadow(false);
        searchBar.setOnLogoClickListener(new Search.OnLogoClickListener() {
            @Override
            public void onLogoClick() {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        searchBar.setOnQueryTextListener(new Search.OnQueryTextListener() {
            @Override
            public void onQueryTextChange(CharSequence newText) {

            }

            @Override
            public boolean onQueryTextSubmit(CharSequence query) {
                // Connectivity is checked at submit time; when offline the query stays in the bar
                // and isNetworkAvailable has already shown the offline snackbar.
                connected = isNetworkAvailable();
                if (connected) {
                    Intent i = new Intent(MainActivity.this, SearchResultsActivity.class);
                    i.putExtra("search", query);
                    // The bar is cleared before the results screen opens, so returning here shows
                    // an empty field.
                    searchBar.getText().clear();
                    startActivity(i);
                } else {
                    failed = true;
                }
                return false;
            }


        });
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Looked up only when still null, because onStart and requestPermissions repeat the same
        // guard.
        if (navigationView == null) navigationView = (NavigationView) findViewById(R.id.nav_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must be created before getLastLocation can run at the end of this method.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        setSupportActionBar(toolbar);
        setSearchView();


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // This adapter and viewPager are the ones passed to every GetApps created below.
        adapter = new SampleFragmentPagerAdapter
                (getSupportFragmentManager(), this);

        viewPager.setAdapter(adapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Tab labels come from the adapter's getPageTitle, one per page.
        tabLayout.setupWithViewPager(viewPager);


        // Location and loading start only when online; offline leaves failed set, and the
        // snackbar's Retry performs the plain load.
        connected = isNetworkAvailable();
        if (connected) {

            if (!checkPermissions()) {
                requestPermissions();
            } else {
                getLastLocation();
            }
        } else {
            failed = true;
        }
    }

    /**
     * A null NetworkInfo, meaning no active network, counts as offline.
     */
    boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns isConnected's result. When offline, it also shows an indefinite snackbar whose Retry
     * re-runs this check. While the device is still offline, the nested call shows a fresh
     * snackbar. Only an online result starts the plain load, sets the drawer listener and
     * dismisses the snackbar.
     */
    private boolean isNetworkAvailable() {
        boolean connected = isConnected();
        if (!connected) {
            final Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "You're offline. Check your connection.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isNetworkAvailable()) {
                                getApps = new GetApps(MainActivity.this, adapter, viewPager);
                                getApps.execute("http://catalog.example/getApps.php");
                                navigationView.setNavigationItemSelectedListener(getApps);
                                snackbar.dismiss();
                            }
                        }
                    });
            snackbar.show();
        }
        return connected;

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and does nothing else; only with the drawer closed does
        // the default back behaviour run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only closes the drawer and reports the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs right after onCreate on first launch, so the permission check and
        // getLastLocation below can run twice in a row.
        if (navigationView == null) navigationView = (NavigationView) findViewById(R.id.nav_view);
        setSearchView();
        // Unlike onCreate, this path does not check the network first; the loads inside each
        // branch do their own isNetworkAvailable check.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }
        // When a loader already holds sections, nothing more happens. Otherwise isNetworkAvailable
        // runs only to show the offline snackbar, and its result is discarded.
        if (getApps != null && getApps.pageFragment != null && getApps.pageFragment.appSections != null) {
        } else {
            isNetworkAvailable();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Provides a simple way of getting a device's location and is well suited for
     * applications that do not require a fine-grained location and that do not need location
     * updates. Gets the best and most recent location currently available, which may be null
     * in rare cases when a location is not available.
     * <p>
     * Note: this method should be called after location permission has been granted.
     */
    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // The listener is tied to this activity, so Play services drops it when the activity
        // stops. A fix that arrives later is not delivered.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // With a fix, the URL carries the coordinates; a null location falls back
                        // to the plain URL.
                        if (location != null) {
                            mLastLocation = location;
                            mLongitude = mLastLocation.getLongitude();
                            mLatitude = mLastLocation.getLatitude();
                            if (isNetworkAvailable()) {
                                getApps = new GetApps(MainActivity.this, adapter, viewPager);
                                // Doubles concatenate through Double.toString; for example,
                                // longitude 34.78 and latitude 32.08 give
                                // "...getApps.php?longitude=34.78&latitude=32.08".
                                getApps.execute("https://catalog.example/getApps.php?longitude=" + mLongitude + "&latitude=" + mLatitude);
                                navigationView.setNavigationItemSelectedListener(getApps);
                            }
                            Log.d("lat inside method", "onComplete: " + mLastLocation.getLatitude());
                        } else {
                            if (isNetworkAvailable()) {
                                getApps = new GetApps(MainActivity.this, adapter, viewPager);
                                getApps.execute("http://catalog.example/getApps.php");
                                navigationView.setNavigationItemSelectedListener(getApps);
                            }
                            Log.w(TAG, "getLastLocation:exception  flunk");
                        }
                    }
                });


    }


    /**
     * Shows a {@link Snackbar}.
     *
     * @param text The Snackbar text.
     */
    private void showSnackbar(final String text) {
        View container = findViewById(R.id.tab_container);
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a {@link Snackbar} with an action.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only coarse location is checked, the same permission that startLocationPermissionRequest
        // asks for.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // The rationale flag is true after an earlier denial without "Never ask again"; this code
        // treats that as a refusal and loads without coordinates.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        // The user denied the request previously: load the apps without a location.
        if (shouldProvideRationale) {
            if (isNetworkAvailable()) {
                if (navigationView == null)
                    navigationView = (NavigationView) findViewById(R.id.nav_view);
                getApps = new GetApps(MainActivity.this, adapter, viewPager);
                getApps.execute("http://catalog.example/getApps.php");

                navigationView.setNavigationItemSelectedListener(getApps);


            }
        } else {
            // The system dialog answers asynchronously in onRequestPermissionsResult, which either
            // fetches the location or loads without it.
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }

    /**
     * Public entry point that reloads with the stored coordinates, which are zero before any fix
     * has arrived.
     */
    public void retry() {
        if (isNetworkAvailable()) {
            getApps = new GetApps(this, adapter, viewPager);
            getApps.execute("https://catalog.example/getApps.php?longitude=" + mLongitude + "&latitude=" + mLatitude);
            navigationView.setNavigationItemSelectedListener(getApps);
        }

    }

    private void startLocationPermissionRequest() {
        // A one-element array, so grantResults[0] in the callback refers to coarse location.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result loads nothing here; the next onStart asks again.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                getLastLocation();
            } else {
                // Permission denied: load the apps without a location.
                if (isNetworkAvailable()) {
                    // A denial loads the plain URL, like the rationale branch of
                    // requestPermissions.
                    getApps = new GetApps(MainActivity.this, adapter, viewPager);
                    getApps.execute("http://catalog.example/getApps.php");
                    navigationView.setNavigationItemSelectedListener(getApps);
                }
            }
        }
    }
}
