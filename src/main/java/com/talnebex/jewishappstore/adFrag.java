/*
 * newInstance stores the two picture addresses and two links in the fragment's arguments, and
 * onCreateView reads them back and hands each picture-and-link pair to setAd. setAd loads the
 * picture with Picasso and gives its view a click that starts a view intent for the link. Keeping
 * the values in the arguments bundle, not in fields, lets them come back when the system recreates
 * the fragment.
 */
package com.talnebex.jewishappstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One page of the ad footer: two pictures side by side, each opening its own link in a browser.
 */
public class adFrag extends Fragment {
    private static final String ARG_IMAGE1 = "image1";
    private static final String ARG_IMAGE2 = "image2";
    private static final String ARG_LINK1 = "link1";
    private static final String ARG_LINK2 = "link2";

    /**
     * Create the fragment only through here: onCreateView reads getArguments without a null check,
     * so a fragment built with the bare constructor has no bundle to read.
     */
    public static adFrag newInstance(String image1, String image2, String link1, String link2) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMAGE1, image1);
        bundle.putString(ARG_IMAGE2, image2);
        bundle.putString(ARG_LINK1, link1);
        bundle.putString(ARG_LINK2, link2);
        adFrag fragment = new adFrag();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        Bundle args = getArguments();
        setAd(view.findViewById(R.id.ad_image1), args.getString(ARG_IMAGE1), args.getString(ARG_LINK1));
        setAd(view.findViewById(R.id.ad_image2), args.getString(ARG_IMAGE2), args.getString(ARG_LINK2));
        return view;
    }

    /**
     * fit waits until the ImageView has been measured and then scales the picture to its bounds.
     * startActivity throws if no installed activity handles the parsed link.
     */
    void setAd(ImageView imageView, String image, final String link) {
        Picasso.get().load(image).fit().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // link is final so that the anonymous listener can capture it; each click reads
                // the value given when the ad was set.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
