package com.weldario.mark.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread. Like AsyncTask's default executor, the tasks run one after
 * another on one background thread, in the order they were given.
 */
public class AsyncTaskUtils {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
