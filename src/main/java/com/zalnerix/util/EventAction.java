/*
 * Carries an event's payload, its type code, a cancel flag and one extra argument to an
 * EventCallback.
 */
package com.zalnerix.util;

/**
 * 事件的实体类
 */

public class EventAction<T> {
    /**
     * Public and mutable, so a receiver can mark the event cancelled.
     */
    public boolean isCancel;
    public int type;
    public T obj;
    public Object arg;

    public EventAction() {
    }

    public EventAction(T t) {
        obj = t;
    }
}
