/*
 * Makes a compound view save and restore its children's state inside its own saved-state object
 * instead of the window-wide container keyed by view id. Saving bundles the superclass state with
 * a private SparseArray filled by each child, and restoring unpacks both in the same order.
 * Because the dispatch overrides freeze and thaw only this view, children are not written to the
 * shared container directly, so two instances whose children share ids keep separate state.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;

/**
 * Base class for custom compound view. Custom views derived from this
 * class preserve their state between screen orientation change
 */
public abstract class BaseCompoundView extends RelativeLayout {


    private static final String TAG = "BaseCompoundView";

    public BaseCompoundView(Context context) {
        super(context);
    }

    public BaseCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        CompoundSavedState savedState = new CompoundSavedState(parcelable);
        // Each child writes into the private array under its own id, so ids only need to be unique
        // within this view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(savedState.childrenStates);
        }
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        CompoundSavedState savedState = (CompoundSavedState) state;
        super.onRestoreInstanceState(savedState.superState);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(savedState.childrenStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saving only this view's own entry keeps the framework from also storing the children in
        // the shared container.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * A {@link Parcelable} with children in it.
     */
    public static class CompoundSavedState implements Parcelable {

        public static final Parcelable.Creator<CompoundSavedState> CREATOR = new Parcelable.Creator<CompoundSavedState>() {

            @Override
            public CompoundSavedState createFromParcel(Parcel source) {
                // The class's own loader is passed so nested child states of app classes can be
                // unmarshalled.
                return new CompoundSavedState(source, CompoundSavedState.class.getClassLoader());
            }

            @Override
            public CompoundSavedState[] newArray(int size) {
                return new CompoundSavedState[size];
            }
        };

        Parcelable superState;
        android.util.SparseArray childrenStates;

        CompoundSavedState(Parcelable superState) {
            this.superState = superState;
            this.childrenStates = new android.util.SparseArray();
        }

        private CompoundSavedState(Parcel in, ClassLoader loader) {
            this.superState = in.readParcelable(loader);
            this.childrenStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, super state then children, must match the read order in the parcel
            // constructor.
            dest.writeParcelable(this.superState, flags);
            dest.writeSparseArray(this.childrenStates);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
