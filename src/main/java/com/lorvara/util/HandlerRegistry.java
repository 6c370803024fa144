/*
 * Process-wide registry of Handlers keyed by an int token. Its broadcasts post one Message per
 * registered handler, and it adds toast and single-handler send helpers. Registering a token again
 * replaces its handler, and a handler keeps receiving until its token is unregistered. Each
 * broadcast obtains a separate Message, so an event reaches every handler on that handler's own
 * thread.
 */
package com.lorvara.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局广播管理器
 * 
 * 按token登记Handler，并向所有已登记的Handler广播消息
 */
public class HandlerRegistry {
	/**
	 * Created lazily by the first register call; until then every broadcast does nothing.
	 */
	private static HashMap<Integer, Handler> handlers;

	/**
	 * Any exception from Toast, such as one thrown on a thread without a Looper, is swallowed.
	 */
	public static void showToast(Context context, String msg) {
		if (context != null && msg != null && msg.length() != 0) {

			try {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	public static void showLongToast(Context context, String msg) {
		if (context != null && msg != null && msg.length() != 0) {

			try {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Registration, removal and broadcasts share the class lock, so the map never changes during a
	 * broadcast's iteration.
	 */
	public static synchronized void register(Handler handler, int token) {
		if (handlers == null) {
			handlers = new HashMap<Integer, Handler>();
		}
		handlers.put(token, handler);
	}

	public static synchronized void unregister(int token) {
		if (handlers != null) {
			handlers.remove(token);
		}
	}

	/**
	 * HashMap order is unspecified, so "first" can be any registered handler.
	 */
	public static synchronized Handler getFirstHandler() {
		if (handlers != null && !handlers.isEmpty()) {
			return handlers.values().iterator().next();
		}
		return null;
	}

	public static synchronized void broadcastEmpty(int event) {
		if (handlers != null) {
			for (Map.Entry<Integer, Handler> item : handlers.entrySet()) {
				Handler h = item.getValue();
				if (h != null) {
					Message.obtain(h, event).sendToTarget();
				}
			}
		}
	}

	/**
	 * Every message carries the same object, so all receivers see one instance.
	 */
	public static synchronized void broadcast(int event, Object package2Send2Ui) {
		if (handlers != null) {
			for (Map.Entry<Integer, Handler> item : handlers.entrySet()) {
				Handler h = item.getValue();
				if (h != null) {
					Message.obtain(h, event, package2Send2Ui).sendToTarget();
				}
			}
		}
	}

	public static synchronized void broadcastWithArgs(int event, int arg1, int arg2) {
		if (handlers != null) {
			for (Map.Entry<Integer, Handler> item : handlers.entrySet()) {
				Handler h = item.getValue();
				if (h != null) {
					Message.obtain(h, event, arg1, arg2).sendToTarget();
				}
			}
		}
	}

	public static synchronized void broadcastWithArgsAndObject(int event, int arg1, int arg2, Object package2Send2Ui) {
		if (handlers != null) {
			for (Map.Entry<Integer, Handler> item : handlers.entrySet()) {
				Handler h = item.getValue();
				if (h != null) {
					Message.obtain(h, event, arg1, arg2, package2Send2Ui).sendToTarget();
				}
			}
		}
	}

	/**
	 * Unlike the broadcasts, these target a single handler and ignore the registry.
	 */
	public static void sendWithArgs(Handler handler, int event, int arg1, int arg2) {
		if (handler != null) {
			try {
				Message.obtain(handler, event, arg1, arg2).sendToTarget();
			} catch (Exception e) {
			}
		}
	}

	public static void sendEmpty(Handler handler, int event) {
		if (handler != null) {
			try {
				Message.obtain(handler, event).sendToTarget();
			} catch (Exception e) {
			}
		}
	}
}
