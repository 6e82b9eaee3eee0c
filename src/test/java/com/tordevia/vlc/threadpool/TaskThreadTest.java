/*
 * Shows that a TaskQueue(1) keeps serving tasks after one of them throws. The first task raises an
 * exception, and the second, queued behind it, must still run within five seconds.
 */
package com.tordevia.vlc.threadpool;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskThreadTest {

    @Test
    public void aTaskThatThrowsLeavesThePoolRunningLaterTasks() throws Exception {
        TaskQueue queue = new TaskQueue(1);
        final CountDownLatch ran = new CountDownLatch(1);
        queue.addTask(new TaskObject() {
            @Override
            public void runTask() {
                // The exception leaves runTask and reaches whatever code in the queue invoked it.
                throw new IllegalStateException("task failed");
            }

            @Override
            public void onCancelTask() {
            }
        });
        queue.addTask(new TaskObject() {
            @Override
            public void runTask() {
                ran.countDown();
            }

            @Override
            public void onCancelTask() {
            }
        });
        // await returns false on timeout, so a queue that stops after the failing task fails this
        // assertion instead of hanging the test.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
