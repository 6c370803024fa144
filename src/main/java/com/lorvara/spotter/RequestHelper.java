package com.lorvara.spotter;

import android.content.Context;

import com.android.volley.l;
import com.android.volley.q;
import com.android.volley.toolbox.n;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.DataType;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Callbacks live in one map keyed by the request tag's hashCode. Requests whose tags share a hash
 * share one slot, and the latest registration wins.
 */
public class RequestHelper {
    private static com.android.volley.k requestQueue;
    private static com.android.volley.k backgroundQueue;
    private static HashMap<Integer, ItemEventListener> pendingCallbacks;

    /**
     * Can be called repeatedly. Each queue and the callback map is created only on the first call
     * and kept afterwards.
     */
    public static void initialize(Context context) {
        if (requestQueue == null) {
            requestQueue = n.a(context);
        } else if (requestQueue.b()) {
            requestQueue.a();
        }

        if (backgroundQueue == null) {
            backgroundQueue = n.a(context, null, -1, 1);
        } else if (backgroundQueue.b()) {
            backgroundQueue.a();
        }

        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
    }

    public static com.android.volley.k getRequestQueue() {
        return requestQueue;
    }

    public static com.android.volley.k getBackgroundQueue() {
        return backgroundQueue;
    }

    /**
     * The fields are not cleared, so a later initialize reuses the same queue objects.
     */
    public static void shutdown() {
        if (requestQueue != null) requestQueue.c();
        if (backgroundQueue != null) backgroundQueue.c();
        if (pendingCallbacks != null) pendingCallbacks.clear();
    }

    public static void cancelRequests(Object tag) {
        com.android.volley.k queue = getRequestQueue();
        if (queue != null) queue.a(tag);
        queue = getBackgroundQueue();
        if (queue != null) queue.a(tag);
    }

    public static void cancelEntity(ApiRequest entity) {
        if (entity == null) return;
        entity.cancel();
        // With the callback dropped, a response that still arrives is not delivered to anyone.
        if (pendingCallbacks != null) pendingCallbacks.remove(entity.getTag().hashCode());
    }

    private static void addJsonRequest(int method, com.android.volley.k queue, ApiRequest entity, l.b<JSONObject> responseListener, l.a_2 errorListener) {
        // With no queue, nothing is sent.
        if (queue == null) return;
        Logger.debug("Volley", "getJson,  entity.getRequestUrl() = " + entity.getRequestUrl());
        Logger.debug("Volley", "getJson,  entity.getPostBody() = " + entity.getPostBody());
        final com.android.volley.toolbox.j jsonRequest = new com.android.volley.toolbox.j(method, entity.getRequestUrl(), entity.getPostBody(), responseListener, errorListener);
        jsonRequest.c(entity.getHeaders());
        jsonRequest.a(entity.shouldCache());
        jsonRequest.b(entity.getTimeoutMs());
        jsonRequest.d(entity.getMaxRetries());
        jsonRequest.b(entity.getBackoffMultiplier());
        jsonRequest.a(entity.getPriority());
        jsonRequest.a(entity.getTag());
        entity.setRequest(jsonRequest);
        queue.a(jsonRequest, entity.getQueueOption());
    }

    public static void postRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequest(1, requestCode, entity, callback);
    }

    public static void postToBackgroundQueue(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequestOnQueue(1, getBackgroundQueue(), requestCode, entity, callback);
    }

    public static void getRequest(int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequest(0, requestCode, entity, callback);
    }

    public static void sendRequest(int method, int requestCode, ApiRequest entity, ItemEventListener callback) {
        sendRequestOnQueue(method, getRequestQueue(), requestCode, entity, callback);
    }

    /**
     * The one-argument onItemEvent runs synchronously before sending, and its exceptions are
     * swallowed. The callback is registered before the request is queued, so even a fast response
     * finds it.
     */
    public static void sendRequestOnQueue(int method, com.android.volley.k queue, final int requestCode, final ApiRequest request, ItemEventListener callback) {
        if (request == null) return;
        if (callback != null) {
            try {
                callback.onItemEvent(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pendingCallbacks != null && callback != null) pendingCallbacks.put(request.getTag().hashCode(), callback);
        addJsonRequest(method, queue, request, new l.b<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        Logger.debug("Volley", "onResponse, jsonObj=" + response);
                        Class model = DataType.getModelClass(requestCode);
                        // When no model class exists for this code, neither a result nor an error
                        // is delivered.
                        if (model != null) {
                            try {
                                JsonModel object = (JsonModel) model.newInstance();
                                object.parseJson(response);
                                if (object.isSuccess() && (!request.isSuccess()))
                                    HandlerRegistry.broadcastEmpty(4287);
                                deliverResult(requestCode, object, request);
                            } catch (Exception e) {
                                e.printStackTrace();
                                deliverError(requestCode, request);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                // Running out of memory while parsing is still reported as an
                                // error, so the caller gets a completion.
                                System.gc();
                                deliverError(requestCode, request);
                            }
                        }
                    }
                }, new l.a_2() {
                    @Override
                    public void a(q error) {
                        Logger.debug("Volley", "onErrorResponse, error=" + error);
                        // Exceptions thrown by the callback are caught here so they don't
                        // propagate out of this error handler.
                        try {
                            deliverError(requestCode, request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * When request.isSuccess() is true, the callback stays registered for further deliveries.
     * Otherwise it is removed and fires only once.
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
     * Keeps the callback registered for requests that cache, and removes it for all others.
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
