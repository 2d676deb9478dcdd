// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: one
// wheel, a scrolling list whose selected item is marked; tapping an item moves the wheel to it.
package cn.addapp.pickers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {

    public interface OnWheelListener {
        void onWheeled(int index, String item);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int selectedTextColor = 0xff000000;
    private int unSelectedTextColor = 0xff999999;
    private int lineColor = 0xff999999;
    private final int itemHeight;
    private OnWheelListener onWheelListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            view.setGravity(Gravity.CENTER);
            view.setText(items.get(position));
            boolean selected = position == selectedIndex;
            view.setTextColor(selected ? selectedTextColor : unSelectedTextColor);
            view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            view.setBackgroundColor(selected ? (lineColor & 0x00ffffff) | 0x33000000 : 0);
            return view;
        }
    };

    public WheelView(Context context) {
        super(context);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setDivider(null);
        setAdapter(adapter);
        // Only a tap changes the selection in this stub, and scrolling the list selects nothing.
        // The library's wheel instead selects the item that a drag or fling leaves in the middle.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                if (onWheelListener != null) {
                    onWheelListener.onWheeled(position, items.get(position));
                }
            }
        });
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * VISIBLE_ITEMS));
    }

    public void setItems(List<String> items, int selectedIndex) {
        this.items.clear();
        this.items.addAll(items);
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
        setSelection(Math.max(0, index - VISIBLE_ITEMS / 2));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setTextColor(int selectedTextColor, int unSelectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        this.unSelectedTextColor = unSelectedTextColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }
}
