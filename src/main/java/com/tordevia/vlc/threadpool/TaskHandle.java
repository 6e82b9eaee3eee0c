package com.tordevia.vlc.threadpool;

/**
 * 
 * <p>
 * 类名 TaskHandle.java
 * 
 */
public interface TaskHandle {

	/**
	 * 任务队列初始化状态
	 */
	static final int TASK_STATE_INITIALIZE = 0x0000;

	/**
	 * 任务进入队列中等待状态
	 */
	static final int TASK_STATE_WAITING = 0x0001;

	/**
	 * 任务被分配线程处于正在执行状态
	 */
	static final int TASK_STATE_RUNNING = 0x0002;

	/**
	 * 任务执行完成状态
	 */
	static final int TASK_STATE_FINISHED = 0x0003;
	
    /**
     * 任务结束的数据交换，取消正在执行状态
     */
	static final int TASK_STATE_CANCEL = 0x0004;
	
	/**
	 * 取消一个正在执行的任务
	 */
	static final int TASK_STATE_CANCELRUNNING = 0x0005;
	
	/**
	 * 任务句柄取消
	 * 
	 * @return 任务取消成功返回true, 否则false
	 */
	public boolean cancel();
	
	/**
	 * 获得任务对象
	 * 
	 * @return
	 */
	public TaskObject getTaskObject();
	
	/**
	 * 获取当前任务状态
	 * 
	 * @return
	 */
	public int getState();
}
