package com.evveza.adreader.bus;

/**
 * A finished welfare task (such as a daily sign-in) whose reward dialog should be shown: the sign
 * day, the coins earned, the task id and extra data handed on to the dialog.
 */
public class TaskEvent {
    private final int signDay;
    private final int coins;
    private final String taskId;
    private final String extra;

    public TaskEvent(int signDay, int coins, String taskId, String extra) {
        this.signDay = signDay;
        this.coins = coins;
        this.taskId = taskId;
        this.extra = extra;
    }

    public int getSignDay() {
        return signDay;
    }

    public int getCoins() {
        return coins;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getExtra() {
        return extra;
    }
}
