package com.tordevia.vlc.threadpool;

/**
 * 线程任务对象接口
 * 
 */
public interface TaskObject {

	/**
	 * 成功运行 
	 */
	public static final int RESPONSE_SUCCESS = 0x0000;
	
	/**
	 * 任务在排队等待时已经超时
	 */
	public static final int RESPONSE_TIMEOUT_ONRUN = 0x0001;
	
	/**
	 *  任务在正在执行时已经超时
	 */
	public static final int RESPONSE_TIMEOUT_RUNNING = 0x0002;
	
	/**
	 * 正在执行任务
	 */
	public void runTask() throws InterruptedException;
	
	/**
	 * 任务被取消时通知
	 */
	public void onCancelTask();
}
