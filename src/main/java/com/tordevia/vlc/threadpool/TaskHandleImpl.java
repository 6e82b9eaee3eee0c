/*
 * Links one TaskObject to the TaskQueue that holds it and, while it runs, to the TaskThread
 * executing it. The queue and thread move the handle through the TASK_STATE values with setState,
 * and cancel picks its action from that state.
 */
package com.tordevia.vlc.threadpool;

/**
 * <p>
 * 类名 TaskHandleImpl.java
 * 
 */
public class TaskHandleImpl implements TaskHandle {
	private TaskQueue taskQueue = null;

	private TaskObject taskObject = null;

	private TaskThread taskThread = null;

	private int state = TASK_STATE_INITIALIZE;

	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}
	
	@Override
	public boolean cancel() {
		boolean ret = false;

		do {
			if (taskQueue == null)
				break;

			// In the waiting state, onCancelTask fires only if the queue really removed the task.
			// In the running state, the thread is terminated and onCancelTask always fires. CANCEL
			// returns true with no callback, and INITIALIZE, FINISHED or CANCELRUNNING return
			// false.
			switch (state) {
			case TASK_STATE_WAITING:
				ret = taskQueue.removeTask(this);
				if (ret)
					taskObject.onCancelTask();
				break;

			case TASK_STATE_RUNNING:
				taskQueue.terminateTaskRunning(taskThread, this);
				taskObject.onCancelTask();
				ret = true;
				break;

			/* 任务已经完成，数据不在处理*/
			case TASK_STATE_CANCEL:
				ret = true;
				break;

			default:
				break;
			}
			
			// The task object is dropped after any state once the queue is set, so getTaskObject
			// then returns null and TaskThread skips running it.
			taskObject = null;
		} while (false);

		return ret;
	}

	@Override
	public TaskObject getTaskObject() {
		return taskObject;
	}

	protected TaskThread getTaskThread(){
		return taskThread;
	}
	
	protected void setTaskThread(TaskThread taskThread){
		this.taskThread = taskThread;
	}

	protected void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
}
