/*
 * Builds the initial-response part of a ticket form: a response text, an attachment picker, a
 * close-on-response switch and an optional canned response picker. Editing the response text
 * decides whether the attachment and close fields are shown and saved. Picking a canned response
 * copies its text and attachments into the form. All lookups and listeners are set up in
 * onViewCreated, so the fields are null before the view is built.
 */
package com.alvinix.one.mobile.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;

public class TicketResponseFragment extends BaseFragment {

    private static final String TAG = "TicketResponseFragment";

    private TextField initialResponseField;
    private FilePickerField attachmentsField;
    private SwitchField closeOnResponseField;

    /**
     * Basic constructor
     */
    public TicketResponseFragment() {
        super();
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        /*---inflate layout for this fragment---*/
        return inflater.inflate( R.layout.fragment_ticket_response, container, false );
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        attachmentsField = (FilePickerField) findFieldById( R.id.t_response_attachment );
        closeOnResponseField = (SwitchField) findFieldById( R.id.t_response_close_on_response );
        initialResponseField = (TextField) findFieldById( R.id.t_response_initial_response );
        initialResponseField.setOnFieldChangeListener( new OnFieldChangeListener() {
            public void onFieldChange( InputField inputField, What what ) {
                if( what == What.VALUE ) {
                    // An empty response hides both extra fields and leaves them out of saving.
                    // Attachments also need Settings.isAllowAttachments(). Example: the text "ok"
                    // with attachments disallowed shows and saves the close switch, while
                    // attachments stay hidden and unsaved.
                    final boolean hasResponse = !initialResponseField.getValue().isEmpty();
                    attachmentsField.setVisible( hasResponse && Settings.isAllowAttachments() );
                    closeOnResponseField.setVisible( hasResponse );
                    attachmentsField.setSaveResult( hasResponse && Settings.isAllowAttachments() );
                    closeOnResponseField.setSaveResult( hasResponse );
                }

            }
        } );

        final DictionaryField cannedResponse = (DictionaryField) findFieldById( R.id.t_response_canned_response );
        // The layout may lack a canned response field, in which case no listener is attached.
        if( cannedResponse != null ) {
            cannedResponse.setOnFieldChangeListener( new OnFieldChangeListener() {

                @Override
                public void onFieldChange( InputField inputField, What what ) {
                    if( what == What.VALUE ) {

                        DictionaryEntry cannedRespItem = ( (DictionaryField) inputField ).getValue();
                        // Replaces the current response text rather than appending to it. The
                        // canned attachments are added to those already picked.
                        initialResponseField.setValue( cannedRespItem.getEntryExtraAsString() );
                        attachmentsField.addAttachments( cannedRespItem.getEntryAttachments() );
                    }
                }
            } );
        }

        // Same id as attachmentsField, so this registers the fragment as the file-pick listener of
        // that same field.
        final FilePickerField attachFilesField = (FilePickerField) findFieldById( R.id.t_response_attachment );
        if( attachFilesField != null ) {
            attachFilesField.setOnPickFileListener( this );
        }
    }

}
