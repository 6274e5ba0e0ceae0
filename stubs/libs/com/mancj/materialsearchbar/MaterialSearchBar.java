/*
 * Stand-in for MaterialSearchBar (com.mancj.materialsearchbar), which no registry here serves.
 * Written from how this app calls it (BlankFragment_t2, extends_searchbar/my_MaterialSearchBar):
 * built from a layout (Context, AttributeSet); setHint, setSpeechMode, setLastSuggestions /
 * getLastSuggestions, setOnSearchActionListener, inflateMenu / getMenu (an appcompat PopupMenu),
 * getText, closeSearch, and the overridable OnItemDeleteListener(int position, View v).
 * A vertical LinearLayout: a bar [search/back button, EditText, menu button] and below it the
 * suggestion rows (shown while the field has focus, filtered by the typed text).
 * Focusing the field turns search on (onSearchStateChanged(true)); the IME search action confirms
 * (the text goes to the front of the suggestions, then onSearchConfirmed); the back button or
 * closeSearch() turns it off (onSearchStateChanged(false)).
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class MaterialSearchBar extends LinearLayout {
    public static final int BUTTON_SPEECH = 1;
    public static final int BUTTON_BACK = 3;
    private static final int MAX_SUGGESTIONS = 5;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final ImageView navButton;
    private final EditText searchEdit;
    private final ImageView menuButton;
    private final LinearLayout suggestionsView;
    private final List<String> suggestions = new ArrayList<>();
    private OnSearchActionListener listener;
    private PopupMenu menu;
    private boolean searchEnabled;
    private boolean speechMode;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, 0, pad, 0);
        navButton = new ImageView(context);
        navButton.setPadding(pad, pad, pad, pad);
        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEnabled) {
                    closeSearch();
                    if (listener != null) listener.onButtonClicked(BUTTON_BACK);
                } else if (speechMode) {
                    if (listener != null) listener.onButtonClicked(BUTTON_SPEECH);
                } else {
                    searchEdit.requestFocus();
                }
            }
        });
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) confirm();
                return true;
            }
        });
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !searchEnabled) setSearchEnabled(true);
                showSuggestions(hasFocus);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                showSuggestions(searchEdit.hasFocus());
            }
        });
        menuButton = new ImageView(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_more);
        menuButton.setPadding(pad, pad, pad, pad);
        menuButton.setVisibility(GONE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null) menu.show();
            }
        });
        bar.addView(navButton);
        bar.addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(menuButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestionsView = new LinearLayout(context);
        suggestionsView.setOrientation(VERTICAL);
        suggestionsView.setVisibility(GONE);
        addView(suggestionsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateNavIcon();
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    /** In speech mode the idle button reports BUTTON_SPEECH instead of starting the search. */
    public void setSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
        updateNavIcon();
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setLastSuggestions(List<String> list) {
        suggestions.clear();
        suggestions.addAll(list);
        showSuggestions(searchEdit.hasFocus());
    }

    public List<String> getLastSuggestions() {
        return new ArrayList<>(suggestions);
    }

    public void inflateMenu(int menuRes) {
        menu = new PopupMenu(getContext(), menuButton);
        menu.inflate(menuRes);
        menuButton.setVisibility(VISIBLE);
    }

    public PopupMenu getMenu() {
        return menu;
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    /** Turns search off: clears the text, hides suggestions and keyboard, reports the new state. */
    public void closeSearch() {
        if (!searchEnabled) return;
        searchEdit.setText("");
        searchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        setSearchEnabled(false);
    }

    /** Called by a suggestion's delete button (its tag holds the suggestion); removes that suggestion. */
    public void OnItemDeleteListener(int position, View v) {
        if (position >= 0 && position < suggestions.size()) {
            suggestions.remove(position);
            showSuggestions(searchEdit.hasFocus());
        }
    }

    private void confirm() {
        String text = getText();
        if (text.trim().length() > 0) {
            suggestions.remove(text);
            suggestions.add(0, text);
            while (suggestions.size() > MAX_SUGGESTIONS) suggestions.remove(suggestions.size() - 1);
        }
        suggestionsView.setVisibility(GONE);
        if (listener != null) listener.onSearchConfirmed(text);
    }

    private void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
        updateNavIcon();
        if (listener != null) listener.onSearchStateChanged(enabled);
    }

    private void updateNavIcon() {
        navButton.setImageResource(searchEnabled ? android.R.drawable.ic_menu_close_clear_cancel
                : speechMode ? android.R.drawable.ic_btn_speak_now : android.R.drawable.ic_menu_search);
    }

    private void showSuggestions(boolean show) {
        suggestionsView.removeAllViews();
        String typed = getText();
        for (int i = 0; i < suggestions.size(); i++) {
            final String s = suggestions.get(i);
            if (!s.contains(typed)) continue;
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(getContext());
            text.setText(s);
            text.setPadding(dp(16), dp(10), dp(8), dp(10));
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(s);
                    searchEdit.setSelection(s.length());
                    confirm();
                }
            });
            ImageView delete = new ImageView(getContext());
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            delete.setTag(s);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemDeleteListener(position, v);
                }
            });
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(delete);
            suggestionsView.addView(row);
        }
        suggestionsView.setVisibility(show && suggestionsView.getChildCount() > 0 ? VISIBLE : GONE);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
