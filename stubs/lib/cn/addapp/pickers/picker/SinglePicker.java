// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: one
// wheel over a list of items.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnSingleWheelListener;
import cn.addapp.pickers.widget.WheelView;

public class SinglePicker<T> extends WheelPicker {
    private final List<T> items = new ArrayList<>();
    private int selectedIndex;
    private OnItemPickListener<T> onItemPickListener;
    private OnSingleWheelListener onSingleWheelListener;

    public SinglePicker(Activity activity, T[] items) {
        super(activity);
        setItems(items);
    }

    public void setItems(T[] items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        selectedIndex = 0;
    }

    /**
     * An index outside the items is ignored.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    /**
     * Told at every move of the wheel, before any submit.
     */
    public void setOnSingleWheelListener(OnSingleWheelListener listener) {
        onSingleWheelListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        WheelView wheel = createWheel(layout);
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(String.valueOf(item));
        }
        wheel.setItems(texts, selectedIndex);
        wheel.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onWheeled(int index, String item) {
                selectedIndex = index;
                if (onSingleWheelListener != null) {
                    onSingleWheelListener.onWheeled(index, item);
                }
            }
        });
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onItemPickListener != null && !items.isEmpty()) {
            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
