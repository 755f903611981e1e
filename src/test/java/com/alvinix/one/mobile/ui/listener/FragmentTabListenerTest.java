/*
 * Builds a minimal activity with two action-bar tabs, A and B, and checks fragment visibility
 * through tab selection and recreation. Each tab uses FragmentTabListener to place a TabFragment
 * into one FrameLayout. Each listener gets the tab's tag and the container id, so the test finds
 * fragments by tag and counts the container's children.
 */
package com.alvinix.one.mobile.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every tab's fragment and view exist from the start; selecting a tab shows its fragment and
 * hides the others, and a recreated screen reuses the fragments instead of adding new ones.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabListenerTest {

    /**
     * Its view is a bare TextView, enough for the fragment to have a view and a visibility.
     */
    public static class TabFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    public static class TabsActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The same id is given to each listener, so both fragments go into this one layout.
            container.setId(android.R.id.custom);
            setContentView(container);
            ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // The tab text is also the fragment tag, which lets the test look each fragment up by
            // A or B.
            for (String tag : new String[]{"A", "B"}) {
                actionBar.addTab(actionBar.newTab().setText(tag).setTabListener(
                        new FragmentTabListener<Fragment>(this, tag, TabFragment.class, android.R.id.custom)));
            }
        }
    }

    @Test
    public void allTabsExistAtOnceAndSelectionShowsOnlyItsFragment() {
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        Activity activity = controller.get();
        Fragment a = activity.getFragmentManager().findFragmentByTag("A");
        Fragment b = activity.getFragmentManager().findFragmentByTag("B");

        // B has a view although it was never selected, so its fragment was created along with A's.
        assertNotNull(b.getView());
        // The first tab is selected on setup, so A shows and B is hidden.
        assertTrue(a.isVisible());
        assertFalse(b.isVisible());

        activity.getActionBar().setSelectedNavigationItem(1);
        // Idling runs the fragment transaction the tab switch started.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isVisible());
        assertTrue(b.isVisible());

        controller.recreate();
        ViewGroup container = controller.get().findViewById(android.R.id.custom);
        // Two children, one per tab, show that recreation reused the fragments rather than adding
        // a second pair.
        assertEquals(2, container.getChildCount());
    }
}
