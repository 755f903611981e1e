/*
 * Keeps the paging state for a search list shown in pages of DEFAULT_PAGE_SIZE results. The first,
 * previous, next and last buttons each change currentPageNo and record the old page in
 * previousPageNo. They then call the OnPaginationListener with the panel itself as PaginationData,
 * so the listener can read getPageNo. Callers pass the result count to setTotal, which fixes the
 * last page, and then call setResultTextView to show either the page text or the nothing-found
 * text. All three page numbers survive view state saving through SavedState.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;

public class PaginationPanel extends LinearLayout implements PaginationData {
    /**
     * Fixed page size that setTotal divides by.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int FIRST_PAGE_NO = 1;
    public static final String CURRENT_PAGE = "current page";
    /**
     * Pages are numbered from FIRST_PAGE_NO (1). lastPageNo stays 0 until setTotal is called.
     */
    private int currentPageNo = FIRST_PAGE_NO;
    /**
     * The page shown before the most recent button move; setPageNo does not update it.
     */
    private int previousPageNo = FIRST_PAGE_NO;
    /**
     * Upper bound for the next button; 0 also makes setResultTextView show the nothing-found
     * state.
     */
    private int lastPageNo;
    private ImageButton firstPageButton;
    private ImageButton previousPageButton;
    private ImageButton nextPageButton;
    private ImageButton lastPageButton;
    private TextView resultTextView;
    /**
     * Every button move calls this listener directly, so it has to be set before the user can
     * press a button.
     */
    private OnPaginationListener onPaginationListener;

    public PaginationPanel(Context context) {
        super(context);
        init(context);
    }

    public PaginationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaginationPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Android saves a view's state only when saving is enabled and the view has an id.
        setSaveEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated buttons and text become children of this panel and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.pagionation_panel, this, true);
        resultTextView = findViewById(R.id.resultTextView);
        firstPageButton = findViewById(R.id.first_pg_btn);
        firstPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when already on page 1.
                if(currentPageNo != FIRST_PAGE_NO){
                    setPreviousPageNo(currentPageNo);
                    currentPageNo = FIRST_PAGE_NO;
                    onPaginationListener.onSearch(PaginationPanel.this);
                }
            }
        });
        previousPageButton = findViewById(R.id.previous_pg_btn);
        previousPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at page 1.
                if(currentPageNo > FIRST_PAGE_NO){
                    setPreviousPageNo(currentPageNo);
                    currentPageNo = currentPageNo - 1;
                    onPaginationListener.onSearch(PaginationPanel.this);
                }
            }
        });
        nextPageButton = findViewById(R.id.next_pg_btn);
        nextPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at lastPageNo; while lastPageNo is 0, before setTotal has been called,
                // next does nothing.
                if(currentPageNo < lastPageNo){
                    setPreviousPageNo(currentPageNo);
                    currentPageNo = currentPageNo + 1;
                    onPaginationListener.onSearch(PaginationPanel.this);
                }
            }
        });
        lastPageButton = findViewById(R.id.last_pg_btn);
        lastPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to lastPageNo unless the current page is already the last one.
                if(currentPageNo != lastPageNo){
                    setPreviousPageNo(currentPageNo);
                    currentPageNo = lastPageNo;
                    onPaginationListener.onSearch(PaginationPanel.this);
                }
            }
        });
    }

    public void setTotal(int total){
        // Rounds the page count up: 25 results give 25/10 + 1 = 3 pages, 20 give exactly 2, and 0
        // gives 0.
        if(total % DEFAULT_PAGE_SIZE > 0){
            lastPageNo = (total / DEFAULT_PAGE_SIZE) + 1;
        }else{
            lastPageNo = total / DEFAULT_PAGE_SIZE;
        }
    }

    public int getTotalPage(){
        return lastPageNo;
    }

    public void setOnPaginationListener(OnPaginationListener paginationListener){
        onPaginationListener = paginationListener;
    }

    /**
     * Makes the panel visible and refreshes the buttons and text from lastPageNo and
     * currentPageNo, so it reflects the latest setTotal and page change.
     */
    public void setResultTextView(){
        setVisibility(View.VISIBLE);
        if(lastPageNo != 0){
            firstPageButton.setVisibility(View.VISIBLE);
            previousPageButton.setVisibility(View.VISIBLE);
            nextPageButton.setVisibility(View.VISIBLE);
            lastPageButton.setVisibility(View.VISIBLE);
            // Formats the page label with the current page and the last page, for example 2 and 3.
            resultTextView.setText(getResources().getString(R.string.label_result_page, currentPageNo, lastPageNo));
        }else{
            // First and last become INVISIBLE and keep their layout space, while previous and next
            // are GONE.
            firstPageButton.setVisibility(View.INVISIBLE);
            previousPageButton.setVisibility(View.GONE);
            nextPageButton.setVisibility(View.GONE);
            lastPageButton.setVisibility(View.INVISIBLE);
            resultTextView.setText(R.string.label_result_nothing_found);
        }
    }

    private void setPreviousPageNo(int pageNo){
        previousPageNo = pageNo;
    }

    public int getPreviousPageNo(){
        return previousPageNo;
    }

    @Override
    public int getPageNo() {
        return currentPageNo;
    }

    @Override
    public void setPageNo(int currentPageNo) {
        // Sets the current page without checking it against lastPageNo, updating previousPageNo or
        // calling the listener.
        this.currentPageNo = currentPageNo;
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state so LinearLayout still restores its own part.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.currentPageNo = currentPageNo;
        ss.previousPageNo = previousPageNo;
        ss.lastPageNo = lastPageNo;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.superState);
        currentPageNo = ss.currentPageNo;
        previousPageNo = ss.previousPageNo;
        lastPageNo = ss.lastPageNo;
    }

    public static class SavedState implements Parcelable {
        Parcelable superState;
        int currentPageNo;
        int previousPageNo;
        int lastPageNo;

        SavedState(Parcelable superState) {
            this.superState = superState;
        }

        /**
         * Reads the values in the same order writeToParcel writes them; changing one order without
         * the other mixes up the page numbers.
         */
        private SavedState(Parcel in, ClassLoader loader) {
            this.superState = in.readParcelable(loader);
            this.currentPageNo = in.readInt();
            this.previousPageNo = in.readInt();
            this.lastPageNo = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(this.superState, flags);
            out.writeInt(currentPageNo);
            out.writeInt(previousPageNo);
            out.writeInt(lastPageNo);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                // Uses this class's loader to read the nested superclass Parcelable.
                return new SavedState(source, SavedState.class.getClassLoader());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
