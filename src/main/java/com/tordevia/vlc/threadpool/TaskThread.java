/*
 * Worker loop for a TaskQueue. It counts itself idle, takes handles with obtainTask, runs each
 * TaskObject and counts itself idle again afterwards. It leaves when the queue reports more
 * threads than its maximum, when obtainTask returns null, when interrupted outside a task, or when
 * a task is interrupted after setTerminate(true). On exit it undoes its idle count and asks the
 * queue to delete it.
 */
package com.tordevia.vlc.threadpool;

/**
 * 任务执行线程
 * <p>
 * 类名 TaskThread.java
 * 
 */
public class TaskThread extends Thread {

	private static final String TAG = "===============TaskThread===============";
	
	private TaskQueue taskQueue = null;

	private boolean isTerminate = false;

	protected TaskThread(TaskQueue taskQueue) {
		this.taskQueue = taskQueue;
	}

	@Override
	public void run() {
		taskQueue.increaseIdleCount();
		for (;;) {
			try {
				/*当线程总数大于指定值线程自动销毁*/
				if (taskQueue.getThreadCount() > taskQueue.getMaxThreadCount())
					break;
				
				TaskHandleImpl taskHandle = taskQueue.obtainTask(this);
				if (taskHandle == null)
					break;

				// Busy from here until runTask returns or throws, so each branch below must
				// restore the idle count.
				taskQueue.decreaseIdleCount();
				try {
					TaskObject taskObject = taskHandle.getTaskObject();
					if (taskObject != null) {
						sleep(1);
						taskObject.runTask();
						taskHandle.setState(TaskHandle.TASK_STATE_FINISHED);
						taskQueue.increaseIdleCount();
					}
				} catch(InterruptedException ie) {
					// An interrupted task is not marked FINISHED; the thread keeps looping unless
					// the terminate flag was set, for example by the queue cancelling a running
					// task.
					taskQueue.increaseIdleCount();
					if (isTerminate())
						break;
				} catch (RuntimeException re) {
					// A task's runtime failure is treated as completion so that one bad task does
					// not end the worker.
					re.printStackTrace();
					taskHandle.setState(TaskHandle.TASK_STATE_FINISHED);
					taskQueue.increaseIdleCount();
				}
			} catch (InterruptedException ie) {
				break;
			}
		}
		
		taskQueue.decreaseIdleCount();
		taskQueue.deleteThread(this);
	}

	/**
	 * Guarded by the same monitor as isTerminate, so the flag written by another thread is seen by
	 * the run loop.
	 */
	public void setTerminate(boolean isTerminate) {
		synchronized (this) {
			this.isTerminate = isTerminate;
		}
	}

	public synchronized boolean isTerminate() {
		return this.isTerminate;
	}
}
