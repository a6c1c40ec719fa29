package com.evveza.adreader.bus;

/**
 * Result of reporting a watched reward video to the server: the task it was for, whether the
 * reward was granted, and the server's message.
 */
public class RewardAdNotifyEvent {
    private final boolean success;
    private final String taskId;
    private final String message;

    public RewardAdNotifyEvent(boolean success, String taskId, String message) {
        this.success = success;
        this.taskId = taskId;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessage() {
        return message;
    }
}
