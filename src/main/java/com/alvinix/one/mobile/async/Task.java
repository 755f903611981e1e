/*
 * Base for work run with AsyncTask: subclasses put their work in doIt, which runs on a background
 * thread. If doIt returns a C1ApiError with the invalid SSO token code, the stored user details
 * and password are used to log in again, the new Authority is saved, and doIt runs once more. If
 * that login can't be made, the result becomes a SessionExpiredException. The result and the
 * latest progress message are kept so that a tracker attached later still receives them.
 */
package com.alvinix.one.mobile.async;

import android.os.AsyncTask;
import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.C1ApiError;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.exception.SessionExpiredException;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.AuthClient;
import com.alvinix.one.mobile.network.c1.data.C1Response;

/**
 * Task will be executed in background thread
 */
public abstract class Task extends AsyncTask<Void, String, Object>
{
    protected static final String TAG = "Task";
    private IProgressTracker mProgressTracker;
    private Object mResult;
    /**
     * Latest message, kept so a newly attached tracker is shown current progress.
     */
    private String mProgressMessage;

    public Task(String progressMessage)
    {
        mProgressMessage = progressMessage;
    }

    public void setProgressTracker(IProgressTracker progressTracker)
    {
        mProgressTracker = progressTracker;
        if (mProgressTracker != null)
        {
            mProgressTracker.onProgress(mProgressMessage);
            // A non-null result means the task has finished; a task whose doIt returned null never
            // replays completion to a tracker attached late.
            if (mResult != null) mProgressTracker.onComplete();
        }
    }

    @Override
    protected void onCancelled()
    {
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        // Only the first published value is used.
        mProgressMessage = values[0];
        if (mProgressTracker != null) mProgressTracker.onProgress(mProgressMessage);
    }

    @Override
    protected void onPostExecute(Object o)
    {
        mResult = o;
        if (mProgressTracker != null) mProgressTracker.onComplete();
        // Cleared so completion is delivered at most once.
        mProgressTracker = null;
    }

    public Object getResult()
    {
        return mResult;
    }

    protected abstract Object doIt(Void... params);

    @Override
    protected final Object doInBackground(Void... voids)
    {
        Object result = doIt(voids);
        if (result instanceof C1ApiError && C1Response.CODE_SSO_TOKEN_INVALID.equals(((C1ApiError) result).getCode()))
        {
            Log.w(TAG, "User session expired, trying authenticate user using existing credentials...");
            if(restartSession())
            {
                // Retried only once; the second result is returned as it is, even if it is the
                // same error.
                result = doIt(voids);
            }
            else
            {
                result = new SessionExpiredException();
            }
        }
        return result;
    }

    private boolean restartSession()
    {
        Staff userDetails = Settings.fetchUserDetails();
        String password = Settings.fetchUserPassword();
        // Both the stored user details and the password are needed, since the login uses the
        // stored email.
        if(userDetails != null && password != null)
        {
            try
            {
                Authority newAuth = new AuthClient().login(userDetails.email, password);
                // The new authority is saved before doIt runs again, where fetchAuthority can read
                // it.
                Settings.saveAuthority(newAuth);
                Log.i(TAG, "User session renewed");
                return true;
            }
            catch(NetworkServiceException e)
            {
                // Only a network failure is caught here; it leads to a SessionExpiredException
                // result.
                Log.w(TAG, "Unable to authenticate user. Goto to login screen.", e);
                return false;
            }
        }
        return false;
    }
}
