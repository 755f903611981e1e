/*
 * Builds the ticket info form: it inflates the layout, fills the user field from a User given
 * through setUser, and preselects the help topic and department from the stored defaults. setUser
 * must be called before the view is created, because the user is copied into the field only at
 * that point.
 */
package com.alvinix.one.mobile.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.NewUserField;

public class TicketInfoFragment extends BaseFragment {

    private NewUserField userField;

    private User user;

    public TicketInfoFragment() {
        super();
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        /*---inflate layout for this fragment---*/
        final View view = inflater.inflate( R.layout.fragment_ticket_info, container, false );

        /*---found all fields---*/
        userField = view.findViewById( R.id.t_info_user );

        /*---set values for fields---*/
        if( user != null ) {
            // Without an earlier setUser call the user field stays empty.
            userField.setValue( user );
        }

        final DictionaryField topic = view.findViewById( R.id.t_info_topic );
        topic.setValue( new DictionaryEntryItem( Settings.fetchDefaultHelpTopicId() ) );
        // When the stored default topic id is non-zero, the entry at index 0 is deleted from the
        // topic field. When the id is 0, that entry stays.
        if( Settings.fetchDefaultHelpTopicId() != 0 ) {
            topic.deleteItem( 0 );
        }

        final DictionaryField department = view.findViewById( R.id.t_info_department );
        department.setValue( new DictionaryEntryItem( Settings.fetchDefaultDepartmentId() ) );

        return view;
    }

    /**
     * Set user object
     *
     * @param user object
     */
    public void setUser( final User user ) {
        // Only stores the reference. onCreateView reads it, so a call made after the view exists
        // leaves the field unchanged until the view is rebuilt.
        this.user = user;
    }
}
