/*
 * Sets a result total on a PaginationPanel and clicks its first, previous, next and last buttons,
 * recording the page number each onSearch call asks for. A click that would leave the page range
 * asks for nothing. Each move remembers the page it left, and the result label shows the current
 * page and the page count.
 */
package com.alvinix.one.mobile.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alvinix.one.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Page count rounding and the buttons staying within the first and last page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaginationPanelTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PaginationPanel panel = new PaginationPanel(activity);
    /**
     * Page numbers passed to onSearch, in click order.
     */
    private final List<Integer> requested = new ArrayList<>();

    private void click(int id) {
        panel.findViewById(id).performClick();
    }

    @Test
    public void totalRoundsUpToWholePages() {
        panel.setTotal(25);
        // 25 results need three pages while 20 fill exactly two, so a partly filled last page
        // still counts as a page.
        assertEquals(3, panel.getTotalPage());
        panel.setTotal(20);
        assertEquals(2, panel.getTotalPage());

        // Zero results show the nothing-found text instead of a page label.
        panel.setTotal(0);
        panel.setResultTextView();
        assertEquals(activity.getString(R.string.label_result_nothing_found),
                ((TextView) panel.findViewById(R.id.resultTextView)).getText().toString());
    }

    @Test
    public void buttonsMoveWithinRangeAndRememberThePageLeft() {
        panel.setTotal(25);
        panel.setOnPaginationListener(new OnPaginationListener() {
            @Override
            public void onSearch(PaginationData paginationData) {
                requested.add(paginationData.getPageNo());
            }
        });

        // Starting on page 1, previous asks for nothing. The next two clicks ask for 2 and then 3.
        // The third next and the last click ask for nothing, because page 3 is the last page.
        click(R.id.previous_pg_btn);
        click(R.id.next_pg_btn);
        click(R.id.next_pg_btn);
        click(R.id.next_pg_btn);
        click(R.id.last_pg_btn);
        // The previous page is 2 because the last real move was from 2 to 3. The refused clicks
        // did not change it.
        assertEquals(2, panel.getPreviousPageNo());
        click(R.id.first_pg_btn);

        // first moves from 3 to 1, which ends the list with 1 and makes 3 the previous page.
        assertEquals(Arrays.asList(2, 3, 1), requested);
        assertEquals(3, panel.getPreviousPageNo());
        panel.setResultTextView();
        // The label is formatted with the current page 1 and the page count 3.
        assertEquals(activity.getString(R.string.label_result_page, 1, 3),
                ((TextView) panel.findViewById(R.id.resultTextView)).getText().toString());
    }
}
