/*
 * Receives EventAction objects, with the payload type fixed by T.
 */
package com.zalnerix.util;

public interface EventCallback<T> {
    void onEvent(EventAction<T> action);
}
