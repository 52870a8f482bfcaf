/** Stand-in for the ruijin library's request callback: the steps of one background request. */
package com.ruijin.library.service;

/**
 * The callbacks of a request run by {@link MobileService#exeRequest(int, Object, Interactive)}.
 * {@code what} is the caller's request code.
 */
public interface Interactive {

    /** Called on the main thread before the work starts. */
    void onPreExecute(int what);

    /** Does the work on a worker thread; the return value goes to onPostExecute. */
    Object doInBackground(Object obj, int what);

    /** Called on the main thread with the result of doInBackground. */
    void onPostExecute(Object result, int what);

    /** Called on the main thread when doInBackground did not finish. */
    void onCancelled(int what);
}
