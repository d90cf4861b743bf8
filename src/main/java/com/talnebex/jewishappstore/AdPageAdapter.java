/*
 * Builds ad pages for a pager that always reports a hundred pages, each an adFrag made from two
 * image addresses and two page addresses. The requested position is never read. Instead a static
 * counter, shared by every instance, rotates through three fixed sets of addresses, so the set a
 * page gets depends on how many getItem calls came before it, not on its index.
 */
package com.talnebex.jewishappstore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AdPageAdapter extends FragmentPagerAdapter {

    /**
     * Fixed page count, returned by getCount whatever the number of distinct ad sets.
     */
    private static int NUM_ITEMS = 100;
    /**
     * Rotation state: 0 selects the first set, 1 the second, and any other value the third. Being
     * public and static, code outside this class can change the next set chosen.
     */
    public static int number = 0;

    public AdPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the next fragment in the rotation of ad pages
    @Override
    public Fragment getItem(int position) {
        // Trace from 0: the first call returns set one and stores 1, the second returns set two
        // and stores 2, and the third falls through to set three and stores 0 again.
        if (number == 0) {
            number = 1;
            return adFrag.newInstance("https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/6/7695.jpg",
                    "https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/6/7653.jpg",
                    "https://www.books.example/kashrut-in-the-kitchen-sephardic-edition.html?acc=ACC_ID_PLACEHOLDER",
                    "https://www.books.example/how-could-i-not-have-known.html?acc=ACC_ID_PLACEHOLDER");
        }
        else if (number == 1) {
            number = 2;
            return adFrag.newInstance("https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/5/7530.jpg",
                    "https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/6/7615.jpg",
                    "https://www.books.example/confident-parents-competent-children.html?acc=ACC_ID_PLACEHOLDER",
                    "https://www.books.example/rising-above.html?acc=ACC_ID_PLACEHOLDER");
        }
        // Reached for any value other than 0 or 1, and resets the cycle.
        number = 0;
        return adFrag.newInstance("https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/6/7614.jpg",
                "https://www.books.example/media/catalog/product/cache/1/image/9df78eab33525d08d6e5fb8d27136e95/7/6/7689.jpg",
                "https://www.books.example/my-name-is-isaiah.html?acc=ACC_ID_PLACEHOLDER",
                "https://www.books.example/thinking-of-you.html?acc=ACC_ID_PLACEHOLDER");
    }
}
