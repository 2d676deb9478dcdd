// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: two or
// three linked wheels, each listing the children of the item chosen on the wheel before it.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.listeners.OnMoreWheelListener;
import cn.addapp.pickers.widget.WheelView;

public class LinkagePicker extends WheelPicker {

    public interface DataProvider {
        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        boolean isOnlyTwo();

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    private final DataProvider provider;
    private int selectedFirst, selectedSecond, selectedThird;
    private OnMoreWheelListener onMoreWheelListener;
    private OnMoreItemPickListener<String> onMoreItemPickListener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        super(activity);
        this.provider = provider;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        selectedFirst = firstIndex;
        selectedSecond = secondIndex;
        selectedThird = 0;
    }

    public String getSelectedFirstItem() {
        return provider.provideFirstData().get(selectedFirst);
    }

    public String getSelectedSecondItem() {
        return provider.provideSecondData(selectedFirst).get(selectedSecond);
    }

    public void setOnMoreWheelListener(OnMoreWheelListener listener) {
        onMoreWheelListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setOnMoreItemPickListener(OnMoreItemPickListener listener) {
        onMoreItemPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        final WheelView first = createWheel(layout);
        final WheelView second = createWheel(layout);
        final WheelView third = provider.isOnlyTwo() ? null : createWheel(layout);

        first.setItems(provider.provideFirstData(), selectedFirst);
        second.setItems(provider.provideSecondData(selectedFirst), selectedSecond);
        if (third != null) {
            third.setItems(provider.provideThirdData(selectedFirst, selectedSecond), selectedThird);
        }

        first.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onWheeled(int index, String item) {
                // A new first item starts the wheels after it at their first items.
                selectedFirst = index;
                selectedSecond = 0;
                selectedThird = 0;
                second.setItems(provider.provideSecondData(index), 0);
                if (third != null) {
                    third.setItems(provider.provideThirdData(index, 0), 0);
                }
                if (onMoreWheelListener != null) {
                    onMoreWheelListener.onFirstWheeled(index, item);
                }
            }
        });
        second.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onWheeled(int index, String item) {
                selectedSecond = index;
                selectedThird = 0;
                if (third != null) {
                    third.setItems(provider.provideThirdData(selectedFirst, index), 0);
                }
                if (onMoreWheelListener != null) {
                    onMoreWheelListener.onSecondWheeled(index, item);
                }
            }
        });
        if (third != null) {
            third.setOnWheelListener(new WheelView.OnWheelListener() {
                @Override
                public void onWheeled(int index, String item) {
                    selectedThird = index;
                    if (onMoreWheelListener != null) {
                        onMoreWheelListener.onThirdWheeled(index, item);
                    }
                }
            });
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onMoreItemPickListener != null) {
            onMoreItemPickListener.onItemPicked(getSelectedFirstItem(), getSelectedSecondItem(),
                    provider.isOnlyTwo() ? null : provider.provideThirdData(selectedFirst, selectedSecond).get(selectedThird));
        }
    }
}
