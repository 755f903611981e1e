/*
 * Lets the user pick several contacts and keeps their ids as the field value. Tapping the input
 * loads the contact list once through a subclass-supplied fetch task run by AsyncTaskManager.
 * onTaskComplete caches the list and calls back into fetchContactsAndShowDialog, which then opens
 * a dialog of checkable rows. OK copies the checked ids into the value, and the input shows a
 * count text, or nothing for zero. The dialog field blocks a second dialog until the first is
 * confirmed or cancelled.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Contact;
import com.alvinix.one.mobile.ui.adapter.ContactMultiChoiceAdapter;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Base class for multi-choice selector of contacts.
 * Uses a custom layout and {@link android.app.Dialog} to show full list.
 * Needs an implementation of {@link ContactsFetchTask} for fetching the list itself.
 *
 */
public abstract class ContactMultiChoiceField<T extends Contact> extends InputField<List<Integer>> implements
        OnTaskCompleteListener, Hintable {
    protected static final String TAG = "ContactMultiChoiceField";

    private AsyncTaskManager asyncTaskManager = null;

    /**
     * Never null; setValue replaces its contents in place, and getValue returns this same list
     * rather than a copy.
     */
    private List<Integer> value = new LinkedList<>();

    private EditText inputField;

    Dialog dialog;
    private ContactMultiChoiceAdapter adapter;
    /**
     * Null means not fetched yet and empty means fetched with no results; the two take different
     * branches in fetchContactsAndShowDialog.
     */
    private List<T> contacts = null;

    public ContactMultiChoiceField(Context context) {
        super(context);
        // The task manager is created only outside the layout editor and reports results back to
        // this field's onTaskComplete.
        if (!isInEditMode()) {
            asyncTaskManager = new AsyncTaskManager(getContext(), this);
        }
        setClear(true);
    }

    public ContactMultiChoiceField(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            asyncTaskManager = new AsyncTaskManager(getContext(), this);
        }
        setClear(true);
    }

    public ContactMultiChoiceField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            asyncTaskManager = new AsyncTaskManager(getContext(), this);
        }
        setClear(true);
    }

    private void showMultiChoiceDialog() {
        // A non-null dialog means one is open; it is reset to null on OK or cancel, so taps while
        // it is open do nothing.
        if(dialog != null) {
            return;
        }
        dialog = new Dialog(getContext());
        dialog.setTitle(getDialogTitle());
        // Limit title to single line
        TextView dialogTitle = dialog.findViewById(android.R.id.title);
        if(dialogTitle != null) {
            dialogTitle.setEllipsize(TextUtils.TruncateAt.END);
            dialogTitle.setLines(1);
            dialogTitle.setHorizontallyScrolling(true);
        }
        dialog.setContentView(R.layout.dialog_contact_multichoice);
        dialog.setCancelable(true);
        Button okButton = dialog.findViewById(R.id.button_ok);
        adapter = new ContactMultiChoiceAdapter(getContext());
        ListView listView = dialog.findViewById(R.id.list_view_items);
        adapter.clear();
        //noinspection unchecked
        adapter.addAll(contacts);
        // The dialog opens with the current value already checked.
        adapter.setSelectedIds(value);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = view.findViewById(R.id.check_box);
                // Each tap flips the row's checkbox and adds or removes that contact id in the
                // adapter's selection, so the selection follows the boxes.
                cb.setChecked(!cb.isChecked());
                Integer contactId = adapter.getItem(position).getContactId();
                if(cb.isChecked()) {
                    adapter.getSelectedIds().add(contactId);
                } else {
                    adapter.getSelectedIds().remove(contactId);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only OK commits; cancelling leaves the value as it was.
                ContactMultiChoiceField.this.setValue(adapter.getSelectedIds());
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ContactMultiChoiceField.this.dialog = null;
            }
        });
        dialog.show();
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.new_autocomplete_input_field;
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View v = super.initView(context, attrs);
        inputField = (EditText) getInputView();
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                fetchContactsAndShowDialog();
            }
        });
        if (clearButton == null) {
            throw new IllegalStateException("No clear button found in layout. " +
                    "Define ImageButton with id=" + "id=\"@+id/f_clear\" in layout xml file");
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing passes null, which setValue treats as an empty selection.
                setValue(null);
            }
        });
        return v;
    }

    protected String getDialogTitle() {
        return getLabel();
    }

    @Override
    public List<Integer> getValue() {
        return value;
    }

    @Override
    public void setValue(List<Integer> list) {
        // Null and an empty list both clear the value; for example, three ids give the
        // R.string.selected text formatted with 3.
        value.clear();
        if(list != null) {
            value.addAll(list);
        }
        inputField.setText(formatValue(value.size()));
        this.fieldChanged(OnFieldChangeListener.What.VALUE);
    }

    private String formatValue(int size) {
        // Zero returns null, so the text is emptied and the hint shows.
        if (size > 0) {
            return getContext().getString(R.string.selected, size);
        } else {
            return null;
        }
    }

    public void fetchContactsAndShowDialog() {
        // The first call starts the fetch, and onTaskComplete stores the contacts and calls this
        // method again. Later calls reuse the cached list without fetching again.
        if(contacts == null) {
            asyncTaskManager.setupTask(getContactsFetchTask());
        } else if(contacts.size() > 0) {
            showMultiChoiceDialog();
        } else {
            // An empty fetch result clears the value and shows a warning instead of opening an
            // empty dialog.
            setValue(null);
            Utils.alert(getContext(), R.string.title_dlg_warning, R.string.contacts_not_found, false, true, null, null);
        }
    }

    @Override
    public boolean onTaskComplete(Task result) {
        if (!result.isCancelled()) {
            try {
                Object resultObject = result.getResult();
                // The result is either an exception, shown as an alert with its message, or the
                // contact list; anything else trips the assertion, whose exception is caught and
                // logged below like any other failure here.
                if (resultObject instanceof Exception) {
                    Utils.alert(getContext(), getContext().getString(R.string.title_unable_fetch_contacts),
                            ((Exception)resultObject).getMessage(), false, true, null, null);
                } else if (resultObject instanceof List) {
                    //noinspection unchecked
                    contacts = (List<T>) resultObject;
                    fetchContactsAndShowDialog();
                } else {
                    //noinspection ThrowableResultOfMethodCallIgnored,ConstantConditions
                    Assert.isTrue(false, "should never be here");
                }
            } catch (Exception e) {
                Log.e("ContactMultiChoiceField", "Unable to fetch users", e);
            }
        } else {
            // A cancelled task leaves contacts null, so the next tap fetches again.
            Utils.toast(getContext(), getContext().getString(R.string.operation_canceled));
        }
        return true;
    }

    /**
     * Supplies a new task for each fetch; its result must be a List of T or an Exception.
     */
    protected abstract ContactsFetchTask getContactsFetchTask();

    @Override
    public void setHint(CharSequence pHint) {
        inputField.setHint(pHint);
    }

    @Nullable
    public List<T> getContacts() {
        return contacts;
    }

    protected abstract class ContactsFetchTask extends Task {

        /**
         * Gives the base Task the progress_getting_contacts string.
         */
        public ContactsFetchTask() {
            super(ContactMultiChoiceField.this.getContext().getString(R.string.progress_getting_contacts));
        }
    }

}
