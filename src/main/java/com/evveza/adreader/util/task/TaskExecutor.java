/*
 * Runs every background task on a single pool whose unbounded priority queue orders waiting work.
 * Every task reaching the queue is wrapped in an OrderedFuture, whether it comes through submit
 * (via newTaskFor) or through execute. The queue then compares wrappers by priority first and
 * submit order second.
 */
package com.evveza.adreader.util.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool. Waiting tasks are started by their TaskPriority (a plain
 * Runnable counts as MEDIUM); equal priorities keep their submit order.
 */
public class TaskExecutor {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built pool.
     */
    private static volatile TaskExecutor instance;
    private final ThreadPoolExecutor executor;
    private final AtomicInteger threadCount = new AtomicInteger();

    private TaskExecutor() {
        // At least two threads even on one core. Core and maximum sizes are equal because an
        // unbounded queue never makes the pool grow past core.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                r -> {
                    Thread thread = new Thread(r, "task-" + threadCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new OrderedFuture<>(runnable, value);
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                return new OrderedFuture<>(callable);
            }

            @Override
            public void execute(Runnable command) {
                // PriorityBlockingQueue needs Comparable entries, so a plain Runnable is wrapped
                // here. Futures from submit are already wrapped and pass through unchanged.
                super.execute(command instanceof OrderedFuture ? command : new OrderedFuture<>(command, null));
            }
        };
        // Lets even core threads end after 30 idle seconds. The daemon flag above keeps them from
        // holding the process alive.
        executor.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Shared by all wrappers so submit order is global across every priority.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * The queue entry: the wrapped task's priority, then its submit order.
     */
    private static class OrderedFuture<T> extends FutureTask<T> implements Comparable<OrderedFuture<?>> {
        private final int priority;
        private final int order = sequence.getAndIncrement();

        OrderedFuture(Runnable runnable, T value) {
            super(runnable, value);
            // Only a PriorityTask carries its own priority. Anything else is ranked as MEDIUM.
            priority = runnable instanceof PriorityTask
                    ? ((PriorityTask) runnable).getPriority().ordinal() : TaskPriority.MEDIUM.ordinal();
        }

        OrderedFuture(Callable<T> callable) {
            super(callable);
            priority = TaskPriority.MEDIUM.ordinal();
        }

        @Override
        public int compareTo(OrderedFuture<?> other) {
            if (priority != other.priority) {
                // The higher ordinal sorts first, e.g. priorities 2 and 0 give 0 - 2 = -2, so the
                // task with ordinal 2 starts first.
                return other.priority - priority;
            }
            return Integer.compare(order, other.order);
        }
    }
}
