/*
 * Binds a list of app entries to app_layout rows showing title, rating, price and an icon loaded
 * through Picasso. The three-argument constructor makes the icon a square of imageSize pixels and
 * gives the title the same width; the default 0 keeps the layout's sizes. Tapping a row first
 * notifies the optional ItemClickListener, then opens the entry's link with an ACTION_VIEW intent,
 * adding the Play Store host when the link does not start with "https".
 */
package com.talnebex.jewishappstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {

    private List<app> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
/**
 * 0 means no override; only a positive value resizes, and it is applied when each ViewHolder is
 * created, not on every bind.
 */
private int imageSize=0;
    // data is passed into the constructor
    MyRecyclerAdapter(Context context, List<app> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }  MyRecyclerAdapter(Context context, List<app> data,int imageSize) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.imageSize = imageSize;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.app_layout, parent, false);
        return new ViewHolder(view);
    }


    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        app app = mData.get(position);
        holder.title.setText(app.getTitle());
        // The rating string is parsed as a double. A rating of "4.5" shows "4.5" followed by the
        // suffix character, while null or "0" shows nothing. Text that is not numeric throws
        // NumberFormatException here.
        if (app.getStars() != null && Double.parseDouble(app.getStars()) > 0) {
            // Character.toChars turns the code point into the suffix string appended after the
            // rating.
            String str = new String(Character.toChars(9733));
            holder.stars.setText(app.getStars() + str);
        } else {
            holder.stars.setText("");
        }
        holder.price.setText(app.getPrice());
        // A recycled holder may still have a pending load for an earlier row; cancelling it keeps
        // that image from landing after this bind.
        Picasso.get().cancelRequest(holder.imageView);
        Picasso
                .get()
                .load(app.getImg())
                .fit()
                .into(holder.imageView);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView imageView;
        TextView stars;
        TextView price;


        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            stars = itemView.findViewById(R.id.stars_tv);
            price = itemView.findViewById(R.id.price_tv);
            imageView = itemView.findViewById(R.id.app_icon_iv);
            // Layout params are in pixels, so imageSize 120 gives a 120×120 icon and a title 120
            // pixels wide.
            if(imageSize>0) {
                imageView.getLayoutParams().width = imageSize;
                imageView.getLayoutParams().height = imageSize;
                title.getLayoutParams().width=imageSize;

            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener runs before the link opens, and it cannot stop the launch.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            String url = mData.get(getAdapterPosition()).getLink();
            if (!url.startsWith("https"))
                url = "https://play.google.com" + mData.get(getAdapterPosition()).getLink();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    // convenience method for getting data at click position
    app getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
