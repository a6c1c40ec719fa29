package com.evveza.adreader.util.task;

/**
 * Order in which TaskExecutor starts waiting tasks: IMMEDIATE first, LOW last.
 */
public enum TaskPriority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
