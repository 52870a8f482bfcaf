/** Stand-in for the ruijin library's MobileService: runs Interactive requests on a worker thread. */
package com.ruijin.library.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests: onPreExecute on the calling thread, doInBackground on a worker thread,
 * then onPostExecute (or onCancelled when doInBackground threw) on the main looper.
 */
public class MobileService {

    private static final String TAG = "MobileService";

    private static MobileService instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MobileService() {
    }

    public static synchronized MobileService getInstance() {
        if (instance == null) {
            instance = new MobileService();
        }
        return instance;
    }

    /**
     * Runs one request.
     *
     * @param what the request code handed to every callback
     * @param obj  the argument handed to doInBackground
     * @param i    the callbacks
     */
    public void exeRequest(final int what, final Object obj, final Interactive i) {
        i.onPreExecute(what);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = i.doInBackground(obj, what);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            i.onPostExecute(result, what);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e(TAG, "request " + what + " failed", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            i.onCancelled(what);
                        }
                    });
                }
            }
        });
    }
}
