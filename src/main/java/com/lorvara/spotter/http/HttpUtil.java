/*
 * Blocking HTTP helpers on the shared OkHttpClient from HttpClientHolder. get and post build a
 * request, then either run it on the calling thread or, when that thread is named "main", run it
 * in a GetTask and wait for its result, returning the body text or null. postAsync packs a URL and
 * name-value pairs into a String array for an HttpTask, which unpacks them in the background,
 * calls post and hands the result on to onResult on the UI thread.
 */
package com.lorvara.spotter.http;

import android.os.AsyncTask;

import com.lorvara.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    /**
     * Blocking GET that returns the body text. It returns null when the request cannot be built,
     * the call throws, or isSuccessful() is false.
     */
    public static String get(String url) {

        Logger.debug("LocoOkHttpClient", "Httpget, url=" + url);

        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        Request request;

        // An invalid URL makes the builder throw, which returns null before any network use.
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {

            return null;
        }

        // 主线程中不能直接执行网络请求，交给后台任务并等待结果
        if (Thread.currentThread().getName().equals("main")) {

            // The task moves the call off the main thread, but get() then waits for it, so the
            // caller still blocks until the response or a failure arrives.
            GetTask task = new GetTask(client, request);

            try {

                return (String) task.execute(new String[0]).get();

            } catch (Exception e) {

                e.printStackTrace();

                return null;

            }
        } else {

            try {

                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {

                    // body().string() reads the whole body and closes it; unsuccessful responses
                    // are closed explicitly so the connection is released.
                    return response.body().string();


                } else {
                    response.close();
                    return null;
                }

            } catch (Exception e) {

                e.printStackTrace();

                return null;
            }
        }
    }


    /**
     * Same contract as get; each map entry becomes one form field.
     */
    public static String post(String url, Map<String, String> params) {

        Logger.debug("LocoOkHttpClient", "Httppost, url=" + url);

        OkHttpClient client = HttpClientHolder.getInstance().getClient();

        Request request;

        try {
            // A null or empty map sends an empty form, since a POST must carry a body.
            FormBody post = new FormBody.Builder().build();

            if (params != null && params.size() > 0) {

                FormBody.Builder builder = new FormBody.Builder();


                // Each key becomes one form field, in the map's iteration order.
                for (String name : params.keySet()) {
                    builder.add(name, params.get(name));
                }

                post = builder.build();
            }
            Logger.error("LocoOkHttpClient", "Httppost, post=" + params);

            request = new Request.Builder()
                    .url(url)
                    .post(post)
                    .build();
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        // The main thread is recognised only by the thread name "main", the same rule as get.
        if (Thread.currentThread().getName().equals("main")) {

            GetTask task = new GetTask(client, request);

            try {

                return (String) task.execute(new String[0]).get();

            } catch (InterruptedException e) {

                e.printStackTrace();

                return null;

            } catch (ExecutionException e) {

                e.printStackTrace();
                return null;
            }
        } else {

            try {

                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {

                    return response.body().string();

                } else {
                    response.close();
                    return null;
                }

            } catch (IOException e) {

                e.printStackTrace();

                return null;

            }
        }
    }

    public void postAsync(String url, String... params) {
        HttpTask task = new HttpTask();

        // Slot 0 selects POST in doRequest and slot 1 holds the URL; the caller's arguments follow
        // from slot 2 as alternating names and values.
        String[] execParams = new String[params.length + 2];

        execParams[0] = "post";
        execParams[1] = url;

        System.arraycopy(params, 0, execParams, 2, params.length);

        task.execute(execParams);
    }

    /**
     * HttpTask is an inner class, so it holds the HttpUtil instance postAsync was called on.
     * onPostExecute passes the body, or null on failure, to onResult on the UI thread.
     */
    public class HttpTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            return doRequest((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {

            onResult((String) result);
        }

        // params: 请求类型, url, 之后为成对的参数名和参数值
        protected String doRequest(String... params) {
            String ret;

            if (params[0].equals("post")) {

                HashMap<String, String> importParams = new HashMap<String, String>();

                // Pairs sit at indices 2i and 2i+1. For postAsync(url, "a", "1", "b", "2") the
                // array has 6 entries and i runs 1 and 2, giving a=1 and b=2; with an odd number
                // of arguments the last, unpaired name is left out.
                for (int i = 1; i < params.length / 2; i++) {
                    importParams.put(params[i * 2], params[i * 2 + 1]);
                }

                ret = post(params[1], importParams);

            } else {

                // Any first entry other than "post" is treated as a GET of the URL in slot 1.
                ret = HttpUtil.get(params[1]);
            }

            return ret;
        }

        protected void onResult(String json) {


        }

    }

    /**
     * GetTask ignores its execute arguments and runs the request it was built with; it returns
     * null on an unsuccessful status or any exception, which get and post pass straight back to
     * their caller.
     */
    private static class GetTask extends AsyncTask {

        private OkHttpClient client;
        private Request request;

        public GetTask(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }


        @Override
        protected Object doInBackground(Object[] params) {

            // execute is called with a String[], so this cast succeeds.
            return doRequest((String[]) params);

        }

        protected String doRequest(String... params) {
            String ret = null;

            try {
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {

                    ret = response.body().string();

                } else {
                    response.close();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            return ret;
        }
    }
}
