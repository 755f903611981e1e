/*
 * An EditText that starts multi-line, but unless enter is enabled on a multi-line field it asks
 * the keyboard for its action key instead of a newline. The single-line and enter flags are kept
 * here so the input-connection hook can read them when a keyboard connects.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextEx extends EditText {
    private boolean enableEnter = false;
    private boolean singleLine = false;

    public EditTextEx(Context context) {
        super(context);
        // Calls the superclass directly; the singleLine flag already starts false to match.
        super.setSingleLine(false);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setSingleLine(false);
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setSingleLine(false);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        // Clearing the no-enter-action flag lets the keyboard show the action from the IME
        // options, which is Done after setEnableEnter(false). The flag survives only when enter is
        // enabled and the field is multi-line.
        if (!enableEnter || singleLine) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }


    @Override
    public void setSingleLine() {
        super.setSingleLine();
        // The superclass state is not read back, so the local flag mirrors each setSingleLine call
        // for the connection hook.
        singleLine = true;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    public boolean isEnableEnter() {
        return enableEnter;
    }

    public void setEnableEnter(boolean enableEnter) {
        this.enableEnter = enableEnter;
        if (!enableEnter) {
            // Only disabling sets an action; enabling leaves the IME options as they were.
            setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

    }


}
