package com.evveza.adreader.util.task;

/**
 * A background job that carries its priority for TaskExecutor.
 */
public abstract class PriorityTask implements Runnable {
    private final TaskPriority priority;

    public PriorityTask(TaskPriority priority) {
        this.priority = priority;
    }

    public TaskPriority getPriority() {
        return priority;
    }
}
