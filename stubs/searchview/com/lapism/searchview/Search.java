/*
 * Stand-in for the listener interfaces of the com.lapism:searchview library, which no registry
 * here serves. Only the members that the app calls.
 */
package com.lapism.searchview;

public class Search {

    public interface OnLogoClickListener {
        void onLogoClick();
    }

    public interface OnQueryTextListener {
        void onQueryTextChange(CharSequence newText);

        boolean onQueryTextSubmit(CharSequence query);
    }
}
