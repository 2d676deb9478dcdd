// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves.
package cn.addapp.pickers.listeners;

public interface OnMoreWheelListener {
    void onFirstWheeled(int index, String item);

    void onSecondWheeled(int index, String item);

    void onThirdWheeled(int index, String item);
}
