package com.sql;

import android.content.Context;

/**
 * Holds the process's one opened MyDatabaseUtil (on the application context). close() releases
 * it; the next getInstance opens it again.
 */
public class DButil {
	private static MyDatabaseUtil instance;

	public static synchronized MyDatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MyDatabaseUtil(context.getApplicationContext());
			instance.open();
		}
		return instance;
	}

	public static synchronized void close() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
