/*
 * Panel with a time label, a play/pause button and a reset button, whose clicks are forwarded to a
 * StopwatchManager set after construction. Until setStopwatchManager is called, both buttons do
 * nothing. The views are returned by getters for other code to update.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.stopwatch.StopwatchManager;

public class StopwatchPanel extends LinearLayout {

	private StopwatchManager stopwatchManager;

	private TextView timeIndicator;
	private Button playPauseBtn;
	private Button resetBtn;

	private boolean visible = false;

	public StopwatchPanel(final Context context) {
		super(context);
		init(context);
	}

	public StopwatchPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StopwatchPanel(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.stopwatch_panel, this, true);
            // Gives the panel itself this id after inflation, replacing any id that super applied
            // from an XML attribute.
            setId(R.id.stopwatch_panel);

		timeIndicator = findViewById(R.id.sw_time_value);
		playPauseBtn = findViewById(R.id.sw_play_pause_btn);
		resetBtn = findViewById(R.id.sw_reset_btn);

		playPauseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action depends on the stopwatch's current state: a paused stopwatch is
				// resumed and a running one is paused. With no manager or no stopwatch yet, the
				// click is ignored.
				if(stopwatchManager != null && stopwatchManager.getStopwatch() != null){
					if (stopwatchManager.getStopwatch().isPaused()) {
						stopwatchManager.resumeTicket();
					} else {
						stopwatchManager.pauseTicket();
					}
				}
			}
		});

		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset needs only the manager, not an existing stopwatch.
				if(stopwatchManager != null){
					stopwatchManager.resetStopwatch();
				}
			}
		});
	}

	public void setStopwatchManager(StopwatchManager stopwatchManager) {
		this.stopwatchManager = stopwatchManager;
	}

	public StopwatchManager getStopwatchManager() {
		return stopwatchManager;
	}

	public TextView getTimeIndicator() {
		return timeIndicator;
	}

	public Button getPlayPauseBtn() {
		return playPauseBtn;
	}

	public Button getResetBtn() {
		return resetBtn;
	}
}
