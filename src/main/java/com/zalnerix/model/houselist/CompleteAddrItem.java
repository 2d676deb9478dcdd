/*
 * Item holding a single piece of address text in content.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class CompleteAddrItem extends BaseModel {
    public String content;
}
