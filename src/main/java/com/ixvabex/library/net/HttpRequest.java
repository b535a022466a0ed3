/*
 * Runs Request objects on AsyncTask workers through one process-wide instance, with separate
 * foreground and backstage lanes that each have their own pending FIFO and running count, capped
 * by maxConcurrent. execute() either starts a task at once or queues it. When a task ends,
 * dispatchNext() hands its slot to the next waiting request of the same lane or releases it.
 * Foreground tasks share a progress indicator that is shown once per burst and hidden when the
 * foreground count reaches zero, and cancel() can drop them.
 */
package com.ixvabex.library.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ixvabex.library.app.Config;
import com.ixvabex.library.utils.StringUtils;

import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Queue;

public class HttpRequest {
    private final String logTag = "HttpRequest";
    /**
     * The cap applies per lane, so newer systems can run up to 8 tasks at once (4 foreground plus
     * 4 backstage), and older ones 1 per lane.
     */
    private final int maxConcurrent = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 1 : 4;
    private Queue<Request> pendingQueue = new LinkedList<>();
    private Queue<Request> pendingBackstageQueue = new LinkedList<>();
    private int runningCount = 0;
    private int runningBackstageCount = 0;
    /**
     * This flag is shared by all foreground tasks, so showProgress fires once for overlapping
     * requests rather than once per task.
     */
    private boolean progressShown = false;
    private String currentTag;
    /**
     * Foreground tasks read this flag in onPreExecute, doInBackground and onPostExecute; backstage
     * tasks ignore it.
     */
    private boolean cancelled;

    private HttpRequest() {}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startTask(Request request) {
        // From Honeycomb on, plain execute() runs tasks one after another, so the thread pool is
        // named explicitly to let tasks run in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new RequestTask(request).execute();
        } else {
            new RequestTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static HttpRequest create() {
        // When Config.suit() is false, no instance exists and getInstance() returns null.
        if (Config.suit()) {
            return new HttpRequest();
        } else {
            return null;
        }
    }

    public static HttpRequest getInstance() {
        return InstanceHolder.instance;
    }

    public void cancel() {
        // Only foreground requests that have not started are dropped; the backstage queue is kept,
        // and running foreground tasks finish their call but their results are discarded.
        pendingQueue.clear();
        cancelled = true;
    }

    public void execute(Request request) {
        cancelled = false;
        if (request.backstage) {
            // A request starts at once only when the queue is empty, so it never overtakes one
            // already waiting. The count is raised before startTask because onPreExecute runs
            // inside that call and reads it.
            if (pendingBackstageQueue.isEmpty() && runningBackstageCount < maxConcurrent) {
                runningBackstageCount ++;
                startTask(request);
            } else {
                pendingBackstageQueue.offer(request);
            }
        } else {
            if (pendingQueue.isEmpty() && runningCount < maxConcurrent) {
                runningCount ++;
                startTask(request);
            } else {
                pendingQueue.offer(request);
            }
        }
    }

    public void setOnPostFormListener(OnPostFormListener postFormListener) {
        this.postFormListener = postFormListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setUrlConnectionListener(OnUrlConnectionListener urlConnectionListener) {
        this.urlConnectionListener = urlConnectionListener;
    }

    private OnProgressListener progressListener;
    private OnUrlConnectionListener urlConnectionListener;
    private OnPostFormListener postFormListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class RequestTask extends AsyncTask<String, String, Result> {
        private Request request;

        public RequestTask(Request request) {
            this.request = request;
        }

        private void dispatchNext() {
            Request next = null;
            if (request.backstage) {
                // The finished task's slot passes straight to the next waiting request of the same
                // lane, so the count is unchanged; it drops only when nothing is waiting.
                next = pendingBackstageQueue.poll();
            } else {
                next = pendingQueue.poll();
            }
            if (next != null) {
                startTask(next);
            } else {
                if (request.backstage) {
                    runningBackstageCount --;
                } else {
                    runningCount --;
                }
            }
            // Example: with three overlapping foreground requests, runningCount stays at 1 or more
            // until the last one ends, so progress hides once, after the third.
            if (!request.backstage && runningCount == 0) {
                hideProgressIfNeeded();
            }
        }

        private void showProgressIfNeeded() {
            if (!request.backstage && progressListener != null && !progressShown) {
                progressShown = true;
                progressListener.showProgress(request.context);
            }
        }

        private void hideProgressIfNeeded() {
            if (!request.backstage && progressListener != null && progressShown ) {
                progressShown = false;
                progressListener.hideProgress();
            }
        }

        @Override
        protected Result doInBackground(String... params) {
            // This catches a cancel() made after onPreExecute ran; onPostExecute then receives
            // null.
            if (cancelled && !request.backstage) return null;
            Result result = new Result();
            result.tag = request.requestId;
            try {
                // FORM is not an HTTP verb: it selects a multipart POST through Upload. GET puts
                // params in the query string, and any other method string becomes the verb of a
                // request with a body.
                if (Request.FORM.equals(request.method)) {
                    result = Upload.postForm(request.url, request.params, postFormListener, request.requestId);
                } else if (Request.GET.equals(request.method)) {
                    result = HttpUtils.httpGet(request.url, request.params, urlConnectionListener, request.requestId);
                } else {
                    result = HttpUtils.execute(request.url, request.method, request.params, urlConnectionListener, request.requestId);
                }
                // clazz takes precedence over type when choosing what to parse the reply into.
                result.data = StringUtils.fromJson(result.json, (request.clazz != null) ? request.clazz : request.type);
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // This runs instead of onPostExecute after cancel(true), including the cancels in
            // onPreExecute, so the slot is still passed on or released.
            dispatchNext();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A null result (the work was skipped after cancel(), or the request gave no Result)
            // has nothing for the listener, even when a later execute() has cleared the flag.
            if (result == null || (cancelled && !request.backstage)) {
                dispatchNext();
                return;
            }
            if (request.onRequestListener != null) {
                // Example: a 204 with null data counts as finished, a 500 with null data goes to
                // onNoResponse, and parsed data counts as finished whatever the code.
                if (result.data != null || (result.responseCode >= 200 && result.responseCode < 300)) {
                    request.onRequestListener.onRequestFinish(result);
                } else {
                    request.onRequestListener.onNoResponse(result);
                }
            }
            dispatchNext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (cancelled && !request.backstage) {
                cancel(true);
                return;
            }
            // This is true only when this task is the sole running one across both lanes, since
            // execute() has already counted it. Example: two foreground requests issued together
            // see counts 1 then 2, so the second copies the first one's id into activeTag.
            if ((runningCount == 1 && runningBackstageCount == 0) || (runningCount == 0 && runningBackstageCount == 1)) {
                currentTag = request.requestId;
            }
            request.activeTag = currentTag;
            if (!HttpUtils.checkConnection(request.context)) {
                // Only the request that opened the burst shows the toast asking the user to check
                // the network, so a burst of failures shows it once.
                if (!request.backstage && request.requestId.equals(request.activeTag)) {
                    Toast.makeText(request.context, "请检查网络！", Toast.LENGTH_LONG).show();
                }
                cancel(true);
                return;
            }
            showProgressIfNeeded();
        }
    }

    public interface OnProgressListener {
        void showProgress(Context context);
        void hideProgress();
    }

    public interface OnPostFormListener {
        void beforeConnect(HttpPost httpPost, String tag);
    }

    public interface OnRequestListener {
        void onRequestFinish(Result result);
        void onNoResponse(Result result);
    }

    public interface OnUrlConnectionListener {
        void beforeConnect(URLConnection urlConnection, String tag);
        void afterConnect(URLConnection urlConnection, String tag);
    }

    private static class InstanceHolder {
        private static HttpRequest instance = HttpRequest.create();
    }
}
