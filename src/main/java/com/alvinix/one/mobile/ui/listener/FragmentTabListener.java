package com.alvinix.one.mobile.ui.listener;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Tab listener that puts one fragment per tab into a container. Every tab's fragment is added
 * at once, hidden, when the listener is made in onCreate (or the one the fragment manager restored
 * under the tag is reused), so from onStart on the screen can read any tab's fragment and view
 * before that tab is opened.
 * Selecting a tab shows its fragment and leaving it hides it again.
 */
public class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {

    private final T fragment;

    @SuppressWarnings("unchecked")
    public FragmentTabListener(Activity activity, String tag, Class<? extends T> clz, int containerId) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        T found = (T) fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (found == null) {
            found = (T) Fragment.instantiate(activity, clz.getName());
            ft.add(containerId, found, tag);
        }
        fragment = found;
        // Runs once the activity's onCreate is over, so the fragment gets its view at once; the
        // selected tab is shown again by onTabSelected.
        ft.hide(fragment).commit();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.show(fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.hide(fragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
