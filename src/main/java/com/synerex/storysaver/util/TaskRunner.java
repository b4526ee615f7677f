/*
 * Generic wrapper that starts an AsyncTask with the given parameters on its default executor.
 */
package com.synerex.storysaver.util;

import android.os.AsyncTask;

public class TaskRunner {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.execute(params);
    }
}
