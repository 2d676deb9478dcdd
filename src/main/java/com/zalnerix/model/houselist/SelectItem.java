package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a select popup: its id (the value) and the name shown.
 */
public class SelectItem extends BaseModel {
    public int id;
    public String name;
    /** The option's row, set when it is picked. */
    public int index;

    public SelectItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * One option per id, in order; the callback gets each id as action.type and puts its name in
     * action.obj.
     */
    public static List<SelectItem> init(int[] ids, EventCallback<String> callback) {
        List<SelectItem> list = new ArrayList<>(ids.length);
        for (int id : ids) {
            EventAction<String> action = new EventAction<>();
            action.type = id;
            callback.onEvent(action);
            list.add(new SelectItem(id, action.obj));
        }
        return list;
    }

    public static Integer[] toIds(List<SelectItem> items) {
        Integer[] ids = new Integer[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).id;
        }
        return ids;
    }

    /**
     * The position of the option with this id, or -1.
     */
    public static int indexOf(List<SelectItem> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The option with this id, or null.
     */
    public static SelectItem getItem(List<SelectItem> items, int id) {
        int index = indexOf(items, id);
        return index < 0 ? null : items.get(index);
    }
}
