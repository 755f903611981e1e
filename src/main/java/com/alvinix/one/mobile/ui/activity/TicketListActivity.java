/*
 * Shows one page of tickets for a range passed in the launching intent. Staff can search by text
 * or by advanced options, page through results and open a ticket for editing. Every fetch goes
 * through doRefresh, which hands a TicketsTask to the inherited asyncTaskManager. The task reads
 * the search and pagination panels when it runs. onTaskComplete then fills the list and pagination
 * panel, or opens the editor when the result is a ticket. The current page and the advanced
 * options survive recreation through the saved-instance bundle, and results coming back from other
 * screens trigger a refresh.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.AdvTicketSearchOptions;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.alvinix.one.mobile.ui.activity.advanced_search.AdvancedSearchActivity;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TicketEditActivity;
import com.alvinix.one.mobile.ui.adapter.TicketsAdapter;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.OnPaginationListener;
import com.alvinix.one.mobile.ui.widget.OnSearchListener;
import com.alvinix.one.mobile.ui.widget.PaginationData;
import com.alvinix.one.mobile.ui.widget.PaginationPanel;
import com.alvinix.one.mobile.ui.widget.SearchData;
import com.alvinix.one.mobile.ui.widget.SearchPanel;

public class TicketListActivity extends BackgroundTaskActivity {

    private static final String TAG = "MyTickets";
    private static final int EDIT_TICKET_ACTION = 2;
    /**
     * onActivityResult matches this request code to read the advanced search options that come
     * back.
     */
    private static final int ADVANCED_SEARCH_ACTION = 3;

    /**
     * Background fetch of one ticket page. As an inner class it also reads the activity's
     * rangeRefId. Results, including exceptions, are returned rather than thrown, so
     * onTaskComplete can sort them by type.
     */
    public class TicketsTask extends Task {
        private final int staffId;
        /**
         * doRefresh passes the live search and pagination panels here. The query text and page
         * number are therefore the ones current when doIt runs, not when the task was built.
         */
        private final SearchData searchData;
        private final PaginationData paginationData;
        private final ServiceDeskApi.TicketRange ticketRange;
        private final AdvTicketSearchOptions advTicketSearchOptions;

        public TicketsTask( final int staffId,
                            final SearchData searchData,
                            final PaginationData paginationData,
                            final ServiceDeskApi.TicketRange ticketRange,
                            final AdvTicketSearchOptions advTicketSearchOptions ) {

            super( ServiceDeskApp.getStringById( R.string.progress_search_tickets ) );
            this.staffId = staffId;
            this.searchData = searchData;
            this.paginationData = paginationData;
            this.ticketRange = ticketRange;
            this.advTicketSearchOptions = advTicketSearchOptions;
        }

        @SuppressWarnings( "ThrowableResultOfMethodCallIgnored" )
        @Override
        public Object doIt( Void... params ) {
            try {
                StringBuilder sb = new StringBuilder( "Search tickets: staffId=" )
                        .append( staffId ).append( ", query='" ).append( searchData.getText() ).append( "'" );

                // Advanced options apply only while the free-text query is empty. Any typed text
                // takes the plain range search, even when options are set. Example: options set
                // and empty text on page 3 gives advTicketSearch for page 3 with
                // DEFAULT_PAGE_SIZE.
                if ( advTicketSearchOptions != null && TextUtils.isEmpty( searchData.getText() ) ) {
                    return ServiceDeskClientFactory.getClient()
                            .advTicketSearch( staffId, advTicketSearchOptions, paginationData.getPageNo(),
                                    PaginationPanel.DEFAULT_PAGE_SIZE );
                } else {
                    // rangeRefId is the activity's intent value, which is 0 when the extra was
                    // missing.
                    return ServiceDeskClientFactory.getClient()
                            .getTickets( staffId, ticketRange, searchData.getText(), paginationData.getPageNo(),
                                    PaginationPanel.DEFAULT_PAGE_SIZE, rangeRefId );
                }
            } catch( final Exception e ) {
                // Any failure becomes the task result, and onTaskComplete shows its message in a
                // toast.
                Log.e( "Task", "Failed to fetch tickets", e );
                return e;
            }
        }
    }//TicketsTask

    private ListView listView;
    private TicketsAdapter ticketsAdapter;
    private SearchPanel searchPanel;
    private PaginationPanel paginationPanel;
    /**
     * Read from the intent extra "range". It chooses the action bar title, hides advanced search
     * for the user and organization ranges, and is sent with every plain search.
     */
    private ServiceDeskApi.TicketRange ticketRange;

    /**
     * Non-null while advanced search is active. A plain search clears it. It is saved across
     * recreation and drives the search panel animation in onResume and onPause.
     */
    private AdvTicketSearchOptions advTicketSearchOptions;
    /**
     * When set, getTicketsTask returns this same instance for every refresh instead of building a
     * new task.
     */
    private TicketsTask fakeTicketsTask;
    private LabelTextField nameField;

    /**
     * Intent value, 0 when absent. It is sent with plain searches and is used as the user id for a
     * new ticket in the user range.
     */
    private Integer rangeRefId;
    /**
     * Together with ticketsOrgName, shown in nameField for the user and organization ranges and
     * used to prefill a new ticket's user.
     */
    private String ticketsUserName;
    private String ticketsOrgName;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Lets a running fetch be cancelled. onTaskComplete then moves the pagination panel back
        // to its previous page.
        asyncTaskManager.setCancelable( true );

        setContentView( R.layout.activity_ticket_list );

        ticketRange = (ServiceDeskApi.TicketRange) this.getIntent().getSerializableExtra( "range" );
        rangeRefId = getIntent().getIntExtra( "rangeRefId", 0 );
        ticketsUserName = getIntent().getStringExtra( "ticketsUserName" );
        ticketsOrgName = getIntent().getStringExtra( "ticketsOrgName" );

        // Options are restored before the first doRefresh below, so that fetch already uses them.
        if( savedInstanceState != null ) {
            this.advTicketSearchOptions = (AdvTicketSearchOptions) savedInstanceState.getSerializable( "ADVANCED_SEARCH_OPTIONS" );
        }

        nameField = findViewById( R.id.name_field );

        ActionBar actionBar = getActionBar();
        if( actionBar != null ) {
            setActionBar( actionBar, ticketRange );
        }

        searchPanel = findViewById( R.id.searchPanel );
        // The options button is disabled for the user and organization ranges, matching the menu
        // item hidden in onCreateOptionsMenu.
        searchPanel.enableOptionsButton( !( ServiceDeskApi.TicketRange.user.equals( ticketRange )
                                            || ServiceDeskApi.TicketRange.organization.equals( ticketRange ) ) );
        searchPanel.setOnSearchListener( new OnSearchListener() {

            public void onSearch( final SearchData searchData ) {
                // A plain search starts over at the first page and drops the advanced options, so
                // doIt takes the text path.
                paginationPanel.setPageNo( PaginationPanel.FIRST_PAGE_NO );
                advTicketSearchOptions = null;
                searchPanel.setHint( R.string.hint_search );
                // Stops the indicator that onResume starts while advanced options are active.
                searchPanel.endAnimation();
                doRefresh();
            }
        } );
        searchPanel.setOnClickOptionsListener( new View.OnClickListener() {

            public void onClick( final View v ) {
                startAdvancedSearchActivity();
            }
        } );


        paginationPanel = findViewById( R.id.paginationPanel );
        paginationPanel.setOnPaginationListener( new OnPaginationListener() {

            public void onSearch( final PaginationData paginationData ) {
                // The panel already holds the newly chosen page, which the task reads when it
                // runs.
                doRefresh();
            }
        } );

        ticketsAdapter = new TicketsAdapter( this );
        listView = findViewById( R.id.listView );
        listView.setAdapter( ticketsAdapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( final AdapterView<?> parent,
                                     final View view,
                                     final int position,
                                     final long id ) {
                // Fetches the full ticket in the background. onTaskComplete opens the editor when
                // a task's result is a TicketInfo.
                final TicketInfo ticket = ticketsAdapter.getItem( position );
                asyncTaskManager.setupTask(
                        new GetTicketTask( ticket.ticketId, getString( R.string.progress_get_ticket ) ) );
            }
        } );

        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( final AdapterView<?> parent,
                                            final View view,
                                            final int position,
                                            final long id ) {

                // Shows a summary without any fetch. Returning true consumes the long press, so
                // the item click does not also fire.
                Utils.showTicketSummary( ticketsAdapter.getItem( position ), TicketListActivity.this );
                return true;
            }
        } );

        // The first fetch asks for the restored page, the one the panel will show.
        if( savedInstanceState != null ) {
            paginationPanel.setPageNo( savedInstanceState.getInt( "current page" ) );
        }
        doRefresh();
    }//onCreate


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The animation signals that advanced options filter the list. It is resumed here and
        // stopped again in onPause.
        if( this.advTicketSearchOptions != null ) {
            searchPanel.beginAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( this.advTicketSearchOptions != null ) {
            searchPanel.endAnimation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_ticket_list, menu );

        // Advanced search is not aplicable for specific user or organization tickets list,
        if( ServiceDeskApi.TicketRange.user.equals( ticketRange )
            || ServiceDeskApi.TicketRange.organization.equals( ticketRange ) ) {

            MenuItem advancedSearchAction = menu.findItem( R.id.action_advanced_search );
            advancedSearchAction.setVisible( false );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if( id == android.R.id.home ) {
            // The branch does not return true, so the result of super is returned after finishing.
            finish();

        } else if( id == R.id.action_advanced_search ) {
            startAdvancedSearchActivity();
            return true;

        } else if( id == R.id.action_new_ticket ) {

            // In the user range, the new ticket is prefilled with a User built from the intent's
            // id and names. Other ranges, including a null range, get a blank form.
            if( ticketRange != null && ticketRange.equals( ServiceDeskApi.TicketRange.user ) ) {
                doActionNewTicket( new User( rangeRefId, ticketsUserName, ticketsOrgName ) );
            } else {
                doActionNewTicket();
            }

            return true;
        } else if( id == R.id.action_refresh ) {

            doRefresh();

            return true;
        }

        return super.onOptionsItemSelected( item );
    }//onOptionsItemSelected

    /**
     * Factory used by doRefresh. The arguments are ignored whenever a fake task has been set.
     */
    public TicketsTask getTicketsTask( final int staffId,
                                       final SearchData searchData,
                                       final PaginationData paginationData,
                                       final ServiceDeskApi.TicketRange ticketRange,
                                       final AdvTicketSearchOptions advTicketSearchOptions ) {

        // returns the fake task if one was set
        if( fakeTicketsTask != null ) {
            return fakeTicketsTask;
        }

        return new TicketsTask( staffId, searchData, paginationData, ticketRange, advTicketSearchOptions );
    }


    /**
     * Starts the activity for setting up the Advanced Search options.
     */
    private void startAdvancedSearchActivity() {
        Intent searchIntent = new Intent();
        searchIntent.setClass( this, AdvancedSearchActivity.class );
        // Passes the current options so the search screen starts from them. The value is null when
        // none are active.
        searchIntent.putExtra( "ADVANCED_SEARCH_OPTIONS", this.advTicketSearchOptions );
        startActivityForResult( searchIntent, ADVANCED_SEARCH_ACTION );
    }

    public void setFakeTicketsTask( TicketsTask fakeTicketsTask ) {
        // A task whose class is declared directly inside this activity's runtime class, such as a
        // plain TicketsTask, is refused with a log entry and the stored task is kept. A subclass
        // declared elsewhere is accepted.
        if( fakeTicketsTask.getClass().getEnclosingClass().equals( getClass() ) ) {
            Log.e( TAG, "don't call setFakeTicketsTask from TicketListActivity" );
            return;
        }

        this.fakeTicketsTask = fakeTicketsTask;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only a RESULT_OK answer to the advanced search request replaces the options. A null
        // value coming back turns advanced search off.
        if( ( requestCode == ADVANCED_SEARCH_ACTION ) && ( resultCode == Activity.RESULT_OK ) ) {
            advTicketSearchOptions = (AdvTicketSearchOptions) data.getSerializableExtra( "ADVANCED_SEARCH_OPTIONS" );

            if( advTicketSearchOptions != null ) {
                // The text is emptied because doIt uses the options only when the query is empty.
                searchPanel.setText( null );
                searchPanel.setHint( R.string.hint_advanced_search_active );
            } else {
                searchPanel.setHint( R.string.hint_search );
            }

            doRefresh();

        } else if( resultCode == 3
                        || resultCode == 4
                        || resultCode == 2
                        || resultCode == 5 ) {
            // Any of these result codes, whatever request they answer, only refreshes the list.
            doRefresh();   // refresh tickets list
        }
    }

    @Override
    public boolean onTaskComplete( Task task ) {
        // No page was loaded, so the panel goes back to the page shown before. Example: moving
        // from page 2 to 3 and cancelling returns the panel to 2.
        if( task == null || task.isCancelled() ) {
            Utils.toast( this, getString( R.string.operation_canceled ) );
            paginationPanel.setPageNo( paginationPanel.getPreviousPageNo() );
            return true;
        }

        try {
            final Object result = task.getResult();

            if( result instanceof Exception ) {
                Utils.toast( this, ( (Exception) result ).getMessage() );

            } else if( result instanceof Page ) {
                // The total and the list are both replaced with the new page, not appended.
                paginationPanel.setTotal( ( (Page) result ).getTotal() );
                paginationPanel.setResultTextView();

                ticketsAdapter.clear();
                ticketsAdapter.addAll( ( (Page) result ).getItems() );
                ticketsAdapter.notifyDataSetChanged();

            } else if( result instanceof TicketInfo ) {
                final TicketInfo ticket = (TicketInfo) result;
                // A ticket with userId 0 is not opened and is reported as a server error instead.
                if( ticket.userId != 0 ) {
                    Intent editIntent = new Intent( this, TicketEditActivity.class );
                    editIntent.putExtra( "ticketInfo", ticket );
                    startActivityForResult( editIntent, EDIT_TICKET_ACTION );
                } else {
                    Utils.toast( this, getString( R.string.server_error ) );
                }
            }

        } catch( final Exception e ) {
            // Errors while handling the result are only logged, and the method still returns true.
            Log.e( TAG, "Failed fetch staffTicketStatistics", e );
        }
        return true;
    }//onTaskComplete

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // onCreate and onRestoreInstanceState read the page and options back from these keys.
        outState.putInt( "current page", this.paginationPanel.getPageNo() );
        outState.putSerializable( "ADVANCED_SEARCH_OPTIONS", this.advTicketSearchOptions );

        super.onSaveInstanceState( outState );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        // onCreate has already asked the first fetch for this page; later refreshes keep it.
        this.paginationPanel.setPageNo( savedInstanceState.getInt( "current page" ) );

        super.onRestoreInstanceState( savedInstanceState );
    }

    /**
     * Start search
     */
    private void doRefresh() {
        // A request made while a task is running is dropped, not queued, so tapping refresh during
        // a fetch does nothing.
        if( !asyncTaskManager.isWorking() ) {
            asyncTaskManager.setupTask( getTicketsTask(
                    getCurrentStaff().staffId, searchPanel, paginationPanel,
                    ticketRange, advTicketSearchOptions ) );
        }
    }


    /**
     * Set action bar parameters based on tickets range
     */
    private void setActionBar( final ActionBar actionBar, final ServiceDeskApi.TicketRange ticketRange ) {
        actionBar.setDisplayShowHomeEnabled( true );
        actionBar.setDisplayHomeAsUpEnabled( true );
        // Only the user and organization ranges show nameField, each with its own name and label.
        // The other ranges leave it as laid out.
        switch( ticketRange ) {
            case open: actionBar.setTitle( R.string.open_tickets ); break;
            case my: actionBar.setTitle( R.string.my_tickets ); break;
            case overdue: actionBar.setTitle( R.string.overdue_tickets ); break;
            case unassigned: actionBar.setTitle( R.string.unassigned_tickets ); break;
            case closed: actionBar.setTitle( R.string.closed_tickets ); break;
            case user:
                actionBar.setTitle( R.string.label_tickets );
                nameField.setVisibility( View.VISIBLE );
                nameField.setValue( ticketsUserName );
                nameField.setLabel( getString( R.string.user ) );
                break;
            case organization:
                actionBar.setTitle( R.string.label_tickets );
                nameField.setVisibility( View.VISIBLE );
                nameField.setValue( ticketsOrgName );
                nameField.setLabel( getString( R.string.customer ) );
                break;
        }
    }
}
