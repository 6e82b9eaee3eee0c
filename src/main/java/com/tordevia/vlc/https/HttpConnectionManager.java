/*
 * Sends request tasks to one shared TaskQueue, so at most MAX_THREAD_COUNT threads run them at
 * once; each add returns the task's handle.
 */
package com.tordevia.vlc.https;

import com.tordevia.vlc.threadpool.TaskHandle;
import com.tordevia.vlc.threadpool.TaskObject;
import com.tordevia.vlc.threadpool.TaskQueue;

/**
 * Runs the HTTP tasks of both WSU clients on one pool.
 */
public class HttpConnectionManager {
	private static final int MAX_THREAD_COUNT = 5;
	private static HttpConnectionManager instance;

	/**
	 * Built once with the singleton, so every caller shares the same five-thread limit.
	 */
	private final TaskQueue taskQueue = new TaskQueue(MAX_THREAD_COUNT);

	public static synchronized HttpConnectionManager getInstance() {
		if (instance == null) {
			instance = new HttpConnectionManager();
		}
		return instance;
	}

	public TaskHandle addRequestTask(TaskObject task) {
		return taskQueue.addTask(task);
	}
}
