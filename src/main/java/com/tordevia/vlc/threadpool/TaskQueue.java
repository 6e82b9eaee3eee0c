/*
 * Runs queued tasks on a small pool of daemon threads, taking them in order. addTask queues a task
 * and starts a new thread only if no thread is idle and the count is below the maximum. Each
 * thread calls obtainTask to get its next task and gets null after waiting KEEP_ALIVE_MS with no
 * work. The methods that touch the list or the counters share this object's lock.
 */
package com.tordevia.vlc.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务队列: TaskThreads take the waiting tasks in order; a new thread starts while none is idle
 * and fewer than the maximum run, and a thread left idle for KEEP_ALIVE_MS ends.
 */
public class TaskQueue {
	private static final long KEEP_ALIVE_MS = 60 * 1000;

	private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();
	private final List<TaskThread> threads = new ArrayList<TaskThread>();
	private final int maxThreadCount;
	/**
	 * Counts the threads reported idle through increaseIdleCount and decreaseIdleCount; addTask
	 * starts a thread only while this is zero.
	 */
	private int idleCount = 0;

	public TaskQueue(int maxThreadCount) {
		this.maxThreadCount = maxThreadCount;
	}

	public synchronized TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl taskHandle = new TaskHandleImpl(this, taskObject);
		taskHandle.setState(TaskHandle.TASK_STATE_WAITING);
		waitingTasks.addLast(taskHandle);
		// Example: with 5 threads and none idle, a sixth task just waits in the list until a
		// thread becomes free.
		if (idleCount == 0 && threads.size() < maxThreadCount) {
			TaskThread taskThread = new TaskThread(this);
			taskThread.setDaemon(true);
			threads.add(taskThread);
			taskThread.start();
		}
		// Wakes one thread blocked in obtainTask.
		notify();
		return taskHandle;
	}

	/**
	 * The next waiting task, now running on taskThread; null when none came for KEEP_ALIVE_MS.
	 */
	protected synchronized TaskHandleImpl obtainTask(TaskThread taskThread) throws InterruptedException {
		// The deadline is fixed on entry, so early or spurious wakeups do not stretch the idle
		// wait past KEEP_ALIVE_MS.
		long deadline = System.currentTimeMillis() + KEEP_ALIVE_MS;
		while (waitingTasks.isEmpty()) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		TaskHandleImpl taskHandle = waitingTasks.removeFirst();
		taskHandle.setTaskThread(taskThread);
		taskHandle.setState(TaskHandle.TASK_STATE_RUNNING);
		return taskHandle;
	}

	/**
	 * True only if the task was still waiting; a running task is no longer in the list.
	 */
	protected synchronized boolean removeTask(TaskHandleImpl taskHandle) {
		return waitingTasks.remove(taskHandle);
	}

	/**
	 * Not synchronized: marks the task as cancelled and interrupts its thread, so a blocking call
	 * can end early.
	 */
	protected void terminateTaskRunning(TaskThread taskThread, TaskHandleImpl taskHandle) {
		taskHandle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		if (taskThread != null) {
			taskThread.setTerminate(true);
			taskThread.interrupt();
		}
	}

	protected synchronized void deleteThread(TaskThread taskThread) {
		threads.remove(taskThread);
	}

	protected synchronized void increaseIdleCount() {
		idleCount++;
	}

	protected synchronized void decreaseIdleCount() {
		idleCount--;
	}

	protected synchronized int getThreadCount() {
		return threads.size();
	}

	protected int getMaxThreadCount() {
		return maxThreadCount;
	}
}
