package com.evveza.adreader.util.task;

/**
 * A background job that carries its priority for TaskExecutor.
 */
public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {
    private final TaskPriority priority;

    public PriorityTask(TaskPriority priority) {
        this.priority = priority;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    /**
     * Higher priorities sort first.
     */
    @Override
    public int compareTo(PriorityTask other) {
        return other.priority.ordinal() - priority.ordinal();
    }
}
