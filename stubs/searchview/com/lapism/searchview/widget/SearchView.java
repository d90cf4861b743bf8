/*
 * Stand-in for the search bar of the com.lapism:searchview library, which no registry here
 * serves: a logo button and a text field, with only the members that the app calls.
 */
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lapism.searchview.Search;

public class SearchView extends LinearLayout {
    private final TextView logo;
    private final EditText editText;
    private Search.OnQueryTextListener queryTextListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        logo = new TextView(context);
        logo.setText("Menu");
        logo.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(0x78, 0x90, 0x9C)));
        background.addState(new int[0], new ColorDrawable(Color.rgb(0x37, 0x47, 0x4F)));
        logo.setBackground(background);
        logo.setPadding(padding, padding, padding, padding);
        addView(logo);
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) queryTextListener.onQueryTextChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An enter key comes here when pressed and again when released: submit once.
                if (queryTextListener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
                    queryTextListener.onQueryTextSubmit(editText.getText().toString());
                return true;
            }
        });
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setShadow(boolean shadow) {
        setElevation(shadow ? 4 * getResources().getDisplayMetrics().density : 0);
    }

    public void setOnLogoClickListener(final Search.OnLogoClickListener listener) {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLogoClick();
            }
        });
    }

    public void setOnQueryTextListener(Search.OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public Editable getText() {
        return editText.getText();
    }
}
