/*
 * An auto-complete text box that waits for typing to pause before filtering. Each filter request
 * cancels the pending one and is re-posted after autoCompleteDelay milliseconds, so only the last
 * one reaches the normal filtering. A caller-supplied progress bar is shown when a request is
 * queued and hidden when filtering completes. Selected DictionaryEntry items are written back as
 * their names, and showAllValues lets filtering run below the typed-length threshold.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.alvinix.one.mobile.model.DictionaryEntry;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    public static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private int autoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar loadingIndicator;
    private boolean showAllValues;

    /**
     * Bound to the looper of the thread that builds the view. arg1 is 0 here because
     * performFiltering does not store the key code in the message.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_TEXT_CHANGED) {
                DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
                return true;
            }
            return false;
        }
    });

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // make dropdown words-width
        setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setImeActionLabel(context.getString(android.R.string.cancel), EditorInfo.IME_ACTION_DONE);

        setSingleLine();
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }

    public boolean isShowAllValues() {
        return showAllValues;
    }

    public void setShowAllValues(boolean showAllValues) {
        this.showAllValues = showAllValues;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping the queued message before posting restarts the wait. With the 750 ms default,
        // keys at 0, 300 and 600 ms lead to a single filter run at 1350 ms, using the latest text.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, text), autoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Puts the entry's name in the text box instead of the object's default string form.
        if ( selectedItem instanceof DictionaryEntry ) {
            return ((DictionaryEntry)selectedItem).getEntryName();
        }

        return super.convertSelectionToString(selectedItem);
    }

    @Override
    public boolean enoughToFilter() {
        if ( showAllValues ) {
            return true;
        }

        // With a threshold of 2, for example, one typed character is not enough.
        return getText() != null && getText().toString().length() >= getThreshold();
    }
}
