/*
 * Drives one Task at a time and acts as its progress tracker. Messages from the task show and
 * update a progress dialog, and a null message dismisses it. On completion it clears the task and
 * either shows a session-expired alert that logs out, or passes the task to the listener.
 * retainTask and handleRetainedTask detach a running task and attach it to another manager. A
 * stopwatch context is frozen while the dialog is visible.
 */
package com.alvinix.one.mobile.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.exception.SessionExpiredException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.stopwatch.StopwatchManager;

/**
 * Runs a task and shows its progress dialog.
 */
public final class AsyncTaskManager implements View.OnClickListener, IProgressTracker
{
    private static final String TAG = "AsyncTaskManager";
    private final OnTaskCompleteListener mTaskCompleteListener;
    private Context mContext;
    private AlertDialog mProgressDialog;
    private Task mAsyncTask;
    /**
     * Set only when the context implements StopwatchManager.
     */
    private StopwatchManager stopwatchManager;

    public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener)
    {
        this(context, taskCompleteListener, false);
    }

    public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener, boolean isCancelable)
    {
        mContext = context;
        mTaskCompleteListener = taskCompleteListener;
        // Passing this as the click listener routes a cancel click on the dialog to onClick.
        mProgressDialog = Utils.createProgress(mContext, "", isCancelable, this);

        if (context instanceof StopwatchManager)
        {
            stopwatchManager = (StopwatchManager) context;
        }
    }

    public final void cleanup()
    {
        dismissProgress();
    }

    public final synchronized void setupTask(Task asyncTask)
    {
        mAsyncTask = asyncTask;
        mAsyncTask.setProgressTracker(this);
        // The tracker is attached before execute, and setProgressTracker reports the task's
        // initial message at once, so the dialog appears immediately when that message is
        // non-null.
        mAsyncTask.execute();
    }

    private void showProgress()
    {
        // The isShowing guard keeps freeze and unfreeze calls paired even when progress is
        // reported repeatedly.
        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();

            if (stopwatchManager != null)
            {
                stopwatchManager.freezeStopwatch();
            }
        }
    }

    private void dismissProgress()
    {
        if (mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();

            if (stopwatchManager != null)
            {
                stopwatchManager.unfreezeStopwatch();
            }
        }
    }

    @Override
    public final void onProgress(String message)
    {
        if (message != null)
        {
            showProgress();
            ((TextView) mProgressDialog.findViewById(R.id.dialog_message)).setText(message);
        }
        else
        {
            dismissProgress();
        }
    }

    @Override
    public final synchronized void onComplete()
    {
        dismissProgress();
        // The field is cleared before the listener runs, so isWorking already returns false inside
        // the callback.
        Task asyncTask = mAsyncTask;
        mAsyncTask = null;

        if(asyncTask != null)
        {
            // Task.doInBackground returns this exception when logging in again with stored
            // credentials fails.
            if(asyncTask.getResult() instanceof SessionExpiredException)
            {
                Utils.alert(mContext,
                        R.string.title_dlg_warning, R.string.error_session_expired,
                        false, true, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServiceDeskApp.doLogout();
                            }
                        });
            }
            else
            {
                mTaskCompleteListener.onTaskComplete(asyncTask);
            }
        }
    }

    public final synchronized Object retainTask()
    {
        if(mAsyncTask != null)
        {
            // Detaching stops the task's callbacks reaching this manager; the task keeps its
            // message and result and replays them when a tracker is attached again.
            mAsyncTask.setProgressTracker(null);
        }
        return mAsyncTask;
    }

    public final synchronized void handleRetainedTask(Object task)
    {
        if (task instanceof Task)
        {
            mAsyncTask = (Task) task;
            // setProgressTracker replays the current message and, if the task already has a
            // result, calls onComplete right away.
            mAsyncTask.setProgressTracker(this);
        }
    }

    public final boolean isWorking()
    {
        return mAsyncTask != null;
    }

    public final void setCancelable(boolean isCancelable)
    {
        // The new dialog is used from the next showProgress.
        mProgressDialog = Utils.createProgress(mContext, "", isCancelable, this);
    }

    @Override
    public final synchronized void onClick(View v)
    {
        // A cancelled task gets onCancelled instead of onPostExecute, so it drops its tracker, and
        // the listener receives it with a null result.
        mAsyncTask.cancel(true);
        mTaskCompleteListener.onTaskComplete(mAsyncTask); // On cancel current task.
        mAsyncTask = null;
        
        dismissProgress();
    }
  
}
