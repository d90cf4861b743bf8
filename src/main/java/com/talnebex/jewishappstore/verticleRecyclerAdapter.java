/*
 * Fills a vertical list where each row shows an AppSection title above a horizontal strip of its
 * apps, and on page 1 adds a final footer row holding an ad ViewPager. Tapping a row title opens
 * singleCategoryActivity with that section's apps. The first footer bind starts a single-thread
 * timer that every three seconds hops to the UI thread and, while the footer is fully visible in
 * the outer RecyclerView, advances the pager one page, wrapping after 99. The pager's scroller is
 * swapped by reflection for a FixedSpeedScroller.
 */
package com.talnebex.jewishappstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class verticleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<AppSection> sections;
    /**
     * Apps of the row bound most recently; overwritten on every bind, so getSection returns
     * whichever row the RecyclerView last bound.
     */
    List<app> section;
    /**
     * Current footer page index, stepping 1 to 99 and then back to 0.
     */
    int frag = 0;
    private ItemClickListener mClickListener;
    /**
     * When set, the "Tools" or "Entertainment" row is titled "More Tools" or "More Entertainment".
     */
    boolean isTools = false;
    boolean isEntertainment = false;
    FragmentPagerAdapter adapterViewPager = null;
    /**
     * Lets setFrag schedule the timer only once, however often the footer is bound.
     */
    boolean started = false;
    ScheduledFuture<?> future;
    /**
     * Single worker thread for the paging task; UI changes are posted back with runOnUiThread.
     */
    ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);
    private Context context;
    /**
     * When 1, getItemCount and getItemViewType add a footer after all sections.
     */
    int page;
    /**
     * The outer list this adapter fills; the timer reads its layout manager to test whether the
     * footer is fully visible.
     */
    RecyclerView recyclerView;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;

    verticleRecyclerAdapter(Context context, List<AppSection> sections, int page, RecyclerView recyclerView) {
        this.mInflater = LayoutInflater.from(context);
        this.sections = sections;
        this.context = context;
        this.page = page;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last section and exists only on page 1; with 4 sections,
        // position 4 is the footer.
        if (position == sections.size() && page == 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override // ---------Inflates the row-----------
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.recyclerview, parent, false);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_footer, parent, false);
            // Tapping anywhere on the footer opens a fixed web address in whatever app handles
            // ACTION_VIEW.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent (Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://www.shop.example/new-releases?p=1&acc=YOUR_ACC_ID"));
                    context.startActivity(i);
                }
            });
            return new FooterViewHolder(view);
        }
    }

    List<app> getSection() {
        return section;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder myHolder = (ViewHolder) holder;
            section = sections.get(position).getApps();
            if (isEntertainment && sections.get(position).getSection().equals("Entertainment"))
                myHolder.titleTv.setText("More Entertainment");
            else if (isTools && sections.get(position).getSection().equals("Tools"))
                myHolder.titleTv.setText("More Tools");
            else
                myHolder.titleTv.setText(sections.get(position).getSection());
            // Clips the row card to a rounded rectangle with a 20 px radius.
            myHolder.layout.setOutlineProvider(new outline(20));
            myHolder.layout.setClipToOutline(true);
            // context must be an Activity for this cast, and an AppCompatActivity for the footer
            // branch below.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = context.getResources().getDisplayMetrics().density;
            float width = outMetrics.widthPixels / density;
            // Screens wider than 800 dp show 7.5 items instead of 3.5 and drop a further 70 dp
            // before the 32 dp margin. At 360 dp and density 3 a cell is (328 / 3.5) * 3 = 281 px;
            // at 1600 dp and density 1 it is 1498 / 7.5 = 199 px.
            float numOfApps = 3.5F;
            if (width > 800) {
                numOfApps += 4;
                width = width - 70;
            }
            int itemWidth = (int) (((width - 32) / numOfApps) * density);
            // Each bind creates a fresh horizontal adapter and layout manager, so a recycled row
            // never keeps another section's apps.
            MyRecyclerAdapter horizontalAdapter = new MyRecyclerAdapter(context, section, itemWidth);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            myHolder.recyclerView.setLayoutManager(horizontalLayoutManager);
            myHolder.recyclerView.setAdapter(horizontalAdapter);
        } else {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            adapterViewPager = new AdPageAdapter(((AppCompatActivity) context).getSupportFragmentManager());
            // Here width is raw pixels, not dp: at 1080 px the pager is 1080 / 2.5 * 1.56 = 673.92
            // px, plus 30, truncated to 703.
            float width = context.getResources().getDisplayMetrics().widthPixels;
            double height = width / 2.5 * 1.56;
            footerHolder.vpPager.getLayoutParams().height=(int)(height + 30);
            footerHolder.vpPager.setAdapter(adapterViewPager);
            // Later footer binds set a new pager adapter but start no timer, because the running
            // timer keeps the pager it captured on the first call.
            setFrag(footerHolder.vpPager);
        }
    }

    public void setFrag(final ViewPager vpPager){
        if(!started) {
            vpPager.beginFakeDrag();
            // Each animated page change takes 500 ms, whatever duration the caller asks for.
            setScrollSpeedCustomViewPager(vpPager, 500);
            // Starts from page 0 without animation before the timer takes over.
            vpPager.setCurrentItem(0,false);
            final Runnable r = new Runnable() {
                public void run() {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The outer layout manager must be a LinearLayoutManager or a
                            // subclass, or this cast fails.
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // Advances only while the footer, at index sections.size(), is
                            // completely on screen; otherwise the tick is skipped and frag keeps
                            // its value.
                            if (manager.findLastCompletelyVisibleItemPosition() == sections.size()) {
                                if (frag < 99)
                                    frag++;
                                else
                                    frag = 0;
                                // The wrap from 99 back to 0 jumps without animation; every other
                                // step animates.
                                if (frag == 0)
                                    vpPager.setCurrentItem(frag, false);
                                else
                                    vpPager.setCurrentItem(frag, true);
                            }
                        }
                    });
                }
            };
            // Runs at once, then every 3 seconds measured from the start of each run.
            future = scheduler.scheduleAtFixedRate(r, 0, 3, TimeUnit.SECONDS);
            started = true;
        }
    }

    private void setScrollSpeedCustomViewPager(ViewPager viewPager, int time) {
        try {
            // mScroller is a private ViewPager field; if it cannot be found or set, the exception
            // is swallowed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller newScroller = new FixedSpeedScroller(viewPager.getContext(),new LinearInterpolator(), time, true);
            scroller.set(viewPager, newScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) { }
    }

    // ---------------------Total number of rows---------------------------
    @Override
    public int getItemCount() {
        // Page 1 reserves one extra position for the footer.
        if (page == 1) {
            return sections.size() + 1;
        }
        return sections.size();
    }

    /**
     * The id must be below sections.size(), so the footer position is not valid here.
     */
    List<app> getItem(int id) {return sections.get(id).getApps();}

    // ------------------------- Holds the views-------------------------
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecyclerView recyclerView;
        TextView titleTv;
        LinearLayout layout ;
        String TAG = "top";
        RelativeLayout titleLayout;

        ViewHolder(View itemView) {
            super(itemView);
            recyclerView =  itemView.findViewById(R.id.recycler_view);
            titleTv = itemView.findViewById(R.id.section_title_tv);
            layout = itemView.findViewById(R.id.recycler_linear_layout);
            layout.setOnClickListener(this);
            titleLayout = itemView.findViewById(R.id.section_title_layout);

            // The holder is not yet bound while it is being built, so this logs
            // RecyclerView.NO_POSITION (-1).
            Log.d(TAG,"ViewHolder: " + getAdapterPosition());
            Log.d(TAG,"ViewHolder: " );

            TitleListener titleListener = new TitleListener();
            titleLayout.setOnClickListener(titleListener);

        }
        @Override
        public void onClick(View view) {
            // Passes the holder's current position to the listener from setClickListener; with
            // none set, the click does nothing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public class TitleListener implements View.OnClickListener {
            String TAG = "onclick";
            @Override
            public void onClick(View view) {
                // Uses the displayed text, so a renamed row sends "More Tools" rather than "Tools"
                // as the category title.
                String catName = titleTv.getText().toString();
                    Log.d(TAG, "onClick: ");
                    // getApps must return an actual ArrayList for this cast. Each app is parcelled
                    // into the intent and arrives without its category fields.
                    ArrayList<app> categoryApps = (ArrayList<app>) sections.get(getAdapterPosition()).getApps();
                    Intent intent = new Intent(context, singleCategoryActivity.class);
                    intent.putParcelableArrayListExtra("apps", categoryApps);
                    intent.putExtra("category", catName);
                    view.getContext().startActivity(intent);
                }
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adPanel1;
        ViewPager vpPager = null;

        public FooterViewHolder(View view) {
            super(view);
            this.vpPager = view.findViewById(R.id.vpPager);
        }
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    /**
     * Click listener tied to one app list: the position indexes that list, and the app's link is
     * opened with ACTION_VIEW.
     */
    class listener implements ItemClickListener{
        List<app> section;
        public listener( List<app> section){
            this.section = section;
        }
        @Override
        public void onItemClick(View view, int position) {
            String link = section.get(position).getLink();
            Intent launchActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(launchActivity);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public  class FixedSpeedScroller extends Scroller {
    /**
     * The 2000 ms default applies only with the two shorter constructors.
     */
    private int mDuration = 2000;
        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator, int duration, boolean flywheel) {
            super(context, interpolator, flywheel);
            mDuration = duration;
        }
        /**
         * With the four-argument constructor used by setScrollSpeedCustomViewPager, mDuration is
         * the time passed in, so both overloads below run each scroll for that time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

}
