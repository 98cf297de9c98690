/*
 * Routes every Runnable to one static cached pool, made when the class loads.
 */
package com.example.xender.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared cached pool for all background work. It grows as needed, because the server loops
 * and the send thread each hold a thread for as long as they run.
 */
public class ThreadUtil {

	/**
	 * The pool is never shut down, so it lasts as long as the process; idle threads are reused
	 * before new ones start.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
