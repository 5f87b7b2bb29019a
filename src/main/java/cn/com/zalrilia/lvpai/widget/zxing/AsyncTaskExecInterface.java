/*
 * Abstracts starting an AsyncTask with its arguments, so implementations choose how it runs.
 */
package cn.com.zalrilia.lvpai.widget.zxing;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
