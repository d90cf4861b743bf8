/*
 * Binds search result entries to search_result_item rows showing title, subtitle, rating, price
 * and an icon. Tapping a row notifies an optional ItemClickListener and then opens the entry's
 * link in a viewer, prefixing the Play Store host when the link does not start with "https".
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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private List<app> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    SearchResultAdapter(Context context,List<app> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.search_result_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        app app = mData.get(position);
        holder.title.setText(app.getTitle());
        holder.subTitle.setText(app.getSubtitle());
        // The rating is parsed as a double. "3" shows "3" followed by the suffix from the code
        // point, and null or "0" shows nothing. Text that is not numeric throws here.
        if (app.getStars() != null && Double.parseDouble(app.getStars()) > 0) {
            String str = new String(Character.toChars(9733));
            holder.stars.setText(app.getStars() + str);
        } else {
            holder.stars.setText("");
        }
        holder.price.setText(app.getPrice());
        // A cancelled pending load keeps a recycled row from showing an earlier result's icon.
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
        TextView subTitle;
        TextView stars;
        TextView price;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_results_title_text_view);
            imageView = itemView.findViewById(R.id.search_results_image_view);
            subTitle = itemView.findViewById(R.id.search_results_subtitle_text_view);
            stars = itemView.findViewById(R.id.search_result_stars_tv);
            price = itemView.findViewById(R.id.search_result_price_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            String url = mData.get(getAdapterPosition()).getLink();
            if (!url.startsWith("https"))
                url = "https://play.google.com" + url;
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
