/*
 * Wraps a search box whose layout has three children, found by position after inflation: an
 * options button, a text input and a clear button. The clear button shows only while the input has
 * focus. The keyboard's search action hides the keyboard and hands this panel, as SearchData, to
 * the registered OnSearchListener. The options button starts disabled and grayed. beginAnimation
 * makes it pulse by chaining its fade-out and fade-in animations through two listeners, and
 * endAnimation breaks that chain.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;

/**
 * Panel that takes the user's search input and starts the search.
 */
public class SearchPanel extends LinearLayout implements SearchData {
	
	private ImageButton optionsButton;
	
	private EditText query;
	
	private ImageButton clearButton;
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	private OnSearchListener onSearchListener;
	
	private Context context;

	/**
	 * Each listener starts the opposite fade when its own animation ends. Once beginAnimation
	 * attaches them, the button alternates out, in, out until endAnimation detaches them.
	 */
	private Animation.AnimationListener fadeInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(final Animation animation) {
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			optionsButton.startAnimation(fadeOutAnimation);
		}
	};

	private Animation.AnimationListener fadeOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(final Animation animation) {
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			optionsButton.startAnimation(fadeInAnimation);
		}
	};

	public SearchPanel(final Context context) {
		super(context);
		init(context);
	}

	public SearchPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchPanel(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		// Attaching to this LinearLayout makes the inflated children become children 0, 1 and 2
		// below, so reordering them in the layout breaks the casts.
		LayoutInflater.from(context).inflate(R.layout.search_panel, this, true);
		optionsButton = (ImageButton) getChildAt(0);
		// The button stays gray and ignores clicks until enableOptionsButton(true) is called.
		enableOptionsButton(false);
		query = (EditText) getChildAt(1);
		query.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// clearButton is assigned later in init, which works because focus changes arrive
				// only after construction.
				clearButton.setVisibility(hasFocus ? VISIBLE : GONE);
				onInputFocusChange(v, hasFocus);
			}
		});

		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false leaves other actions to
				// default handling. With no listener set, a search only hides the keyboard.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					Utils.hideSoftKeyboard(SearchPanel.this.context, query, true);
					if (SearchPanel.this.onSearchListener != null) {
						SearchPanel.this.onSearchListener.onSearch(SearchPanel.this);
					}
					return true;
				}
				return false;
			}
		});
		
		clearButton = (ImageButton) getChildAt(2);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				query.setText(null);
			}
		});
		
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	}
	
	/**
	 * A subclass that overrides this loses the keyboard hiding on focus loss unless it calls
	 * super.
	 */
	protected void onInputFocusChange(View v, boolean hasFocus){
		if(!hasFocus){
			Utils.hideSoftKeyboard(getContext(), v, false);
		}
	}
	
	public void setOnSearchListener(OnSearchListener onSearchListener){
		this.onSearchListener = onSearchListener;
	}
	
	public void setOnClickOptionsListener(final OnClickListener onClickListener){
		// A null listener is ignored, so this cannot remove a listener already set.
		if(optionsButton != null && onClickListener != null){
			optionsButton.setOnClickListener(onClickListener);
		}
	}
	
	@Override
	public String getText() {
		return query.getText().toString();
	}
	
	@Override
	public void setText(String text) {
		query.setText(text);
	}
	
	public void setHint(int id){
		query.setHint(id);
	}
	
	public void beginAnimation(){
		fadeInAnimation.setAnimationListener(fadeInAnimationListener);
		fadeOutAnimation.setAnimationListener(fadeOutAnimationListener);
		optionsButton.startAnimation(fadeOutAnimation);
	}

	public void endAnimation(){
		// With the listeners detached before clearing, no end callback can start the other fade
		// again.
		fadeInAnimation.setAnimationListener(null);
		fadeOutAnimation.setAnimationListener(null);
		optionsButton.clearAnimation();
	}

	public void enableOptionsButton(boolean enable){
		optionsButton.setEnabled(enable);
		// mutate gives this button its own drawable state, so the gray filter does not tint other
		// views that share the drawable resource.
		Drawable drawable = optionsButton.getDrawable().mutate();
		if(enable){
			drawable.setColorFilter(null);
		}
		else{
			drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
		}
	}
}
