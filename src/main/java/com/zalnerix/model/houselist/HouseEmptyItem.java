/*
 * A BaseModel subtype that adds no fields or methods.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class HouseEmptyItem extends BaseModel {
}
