/*
 * Lets list items have their checkable flag set and read back.
 */
package com.zalnerix.model.houselist;

public interface ICheckable {
    void setCheckable(boolean checkable);
    boolean isCheckable();
}
