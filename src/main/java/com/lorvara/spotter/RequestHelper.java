/*
 * Wraps Volley so that screens can send an ApiRequest and get a parsed model back through an
 * ItemEventListener. Requests go to a default queue or a single-threaded background queue, and
 * initialize must create both first because a null queue drops the request. Each send calls the
 * listener's one-argument start method, stores the listener under the tag's hashCode, and enqueues
 * a form-encoded request. The model class that DataType picks for the request code parses the JSON
 * reply. deliverResult or deliverError then finds the listener by that key.
 */
package com.lorvara.spotter;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.DataType;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestHelper {
    private static RequestQueue requestQueue;
    private static RequestQueue backgroundQueue;
    /**
     * Listeners waiting for replies, keyed by request tag hashCode. A later request whose tag has
     * the same hash replaces the earlier entry.
     */
    private static HashMap<Integer, ItemEventListener> pendingCallbacks;

    /**
     * Can be called again: existing queues are restarted rather than replaced, which resumes them
     * after shutdown, and pending listeners are kept.
     */
    public static void initialize(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        } else {
            requestQueue.start();
        }

        if (backgroundQueue == null) {
            // One network thread, so background posts go out in the order they were queued.
            backgroundQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley-bg")), new BasicNetwork(new HurlStack()), 1);
            backgroundQueue.start();
        } else {
            backgroundQueue.start();
        }

        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static RequestQueue getBackgroundQueue() {
        return backgroundQueue;
    }

    /**
     * Stops both queues and forgets every listener, so replies still in flight reach no one. A
     * later initialize restarts the queues.
     */
    public static void shutdown() {
        if (requestQueue != null) requestQueue.stop();
        if (backgroundQueue != null) backgroundQueue.stop();
        if (pendingCallbacks != null) pendingCallbacks.clear();
    }

    /**
     * Cancels by tag on both queues and removes the listener stored under the tag's hashCode.
     * Volley does not deliver cancelled requests, so without this removal the entry would remain.
     */
    public static void cancelRequests(Object tag) {
        RequestQueue queue = getRequestQueue();
        if (queue != null) queue.cancelAll(tag);
        queue = getBackgroundQueue();
        if (queue != null) queue.cancelAll(tag);
        if (pendingCallbacks != null) pendingCallbacks.remove(tag.hashCode());
    }

    /**
     * Cancellation goes through the entity's own cancel method, and then its listener is removed
     * by tag.
     */
    public static void cancelEntity(ApiRequest entity) {
        if (entity == null) return;
        entity.cancel();
        if (pendingCallbacks != null) pendingCallbacks.remove(entity.getTag().hashCode());
    }

    /**
     * Builds the Volley request from the entity's URL, body, headers, priority, caching and retry
     * settings. The header map and priority are fetched once, before the request is built. When
     * the queue has not been created, nothing is sent and no result or error reaches the listener.
     */
    private static void addJsonRequest(int method, RequestQueue queue, ApiRequest entity, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        if (queue == null) return;
        Logger.debug("Volley", "getJson,  entity.getRequestUrl() = " + entity.getRequestUrl());
        Logger.debug("Volley", "getJson,  entity.getPostBody() = " + entity.getPostBody());
        final Map<String, String> headers = entity.getHeaders();
        final Request.Priority priority = entity.getPriority();
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(method, entity.getRequestUrl(), entity.getPostBody(), responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public Request.Priority getPriority() {
                return priority;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        jsonRequest.setShouldCache(entity.shouldCache());
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(entity.getTimeoutMs(), entity.getMaxRetries(), entity.getBackoffMultiplier()));
        jsonRequest.setTag(entity.getTag());
        // onBeforeSend runs before enqueueing, and setRequest lets the entity keep a reference to
        // its Volley request.
        entity.onBeforeSend();
        entity.setRequest(jsonRequest);
        queue.add(jsonRequest);
    }

    /**
     * Method code 1 is Volley's POST and 0 is its GET.
     */
    public static void postRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequest(1, requestCode, entity, callback);
    }

    /**
     * Sends the same POST, but on the single-threaded background queue.
     */
    public static void postToBackgroundQueue(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequestOnQueue(1, getBackgroundQueue(), requestCode, entity, callback);
    }

    public static void getRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequest(0, requestCode, entity, callback);
    }

    /** A GET, like getRequest: query, request and startRequest are what screens call it. */
    public static void query(int requestCode, ApiRequest entity, ItemEventListener callback) {
        getRequest(requestCode, entity, callback);
    }

    public static void request(int requestCode, ApiRequest entity, ItemEventListener callback) {
        getRequest(requestCode, entity, callback);
    }

    public static void startRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        getRequest(requestCode, entity, callback);
    }

    /** A POST with the form body, like postRequest: send, submit and sendRequest are what screens call it. */
    public static void send(int requestCode, ApiRequest entity, ItemEventListener callback) {
        postRequest(requestCode, entity, callback);
    }

    public static void submit(int requestCode, ApiRequest entity, ItemEventListener callback) {
        postRequest(requestCode, entity, callback);
    }

    /**
     * This three-argument overload posts, while the four-argument one below takes the method code.
     */
    public static void sendRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        postRequest(requestCode, entity, callback);
    }

    public static void sendRequest(int method, int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequestOnQueue(method, getRequestQueue(), requestCode, entity, callback);
    }

    /**
     * A null request does nothing, not even the start call. The start call runs synchronously
     * before enqueueing, and an exception from it is printed and ignored.
     */
    public static void sendRequestOnQueue(int method, RequestQueue queue, final int requestCode, final ApiRequest request, ItemEventListener callback) {
        if (request == null) return;
        if (callback != null) {
            try {
                callback.onItemEvent(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is stored before the request is enqueued, so the reply finds it.
        if (pendingCallbacks != null && callback != null) pendingCallbacks.put(request.getTag().hashCode(), callback);
        addJsonRequest(method, queue, request, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug("Volley", "onResponse, jsonObj=" + response);
                        // When DataType has no model for this code, the reply is dropped and the
                        // listener stays registered.
                        Class model = DataType.getItemClass(requestCode);
                        if (model != null) {
                            try {
                                JsonModel object = (JsonModel) model.newInstance();
                                object.parseJson(response);
                                // When the parsed model reports success but the entity does not,
                                // an empty broadcast with a fixed code goes out through
                                // HandlerRegistry before delivery.
                                if (object.isSuccess() && (!request.isSuccess()))
                                    HandlerRegistry.broadcastEmpty(4287);
                                deliverResult(requestCode, object, request);
                            } catch (Exception e) {
                                e.printStackTrace();
                                deliverError(requestCode, request);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                System.gc();
                                deliverError(requestCode, request);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("Volley", "onErrorResponse, error=" + error);
                        try {
                            deliverError(requestCode, request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * When request.isSuccess() is true, the listener stays registered for later deliveries under
     * the same tag. Otherwise it is removed and called once, and with no listener nothing happens.
     */
    private static void deliverResult(int requestCode, Object item, ApiRequest request) {
        if (pendingCallbacks != null) {
            ItemEventListener callback;
            if (request.isSuccess()) {
                callback = pendingCallbacks.get(request.getTag().hashCode());
            } else {
                callback = pendingCallbacks.remove(request.getTag().hashCode());
            }
            if (callback != null) callback.onItemEvent(requestCode, item, request);
        }
    }

    /**
     * Makes the same choice keyed on shouldCache(): cached requests keep their listener and others
     * lose it. Errors reach the two-argument onItemEvent, with the request as the item.
     */
    private static void deliverError(int requestCode, ApiRequest request) {
        if (pendingCallbacks != null) {
            ItemEventListener callback;
            if (request.shouldCache()) {
                callback = pendingCallbacks.get(request.getTag().hashCode());
            } else {
                callback = pendingCallbacks.remove(request.getTag().hashCode());
            }
            if (callback != null) callback.onItemEvent(requestCode, request);
        }
    }
}
