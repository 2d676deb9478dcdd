/*
 * Holds an area's id and name; type starts as "city" and neither constructor changes it.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class ServiceAreaModel extends BaseModel {
    public String id;
    public String name;
    public String type = "city";

    public ServiceAreaModel() {
    }

    public ServiceAreaModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
