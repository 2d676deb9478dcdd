// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves.
package cn.addapp.pickers.listeners;

public interface OnSingleWheelListener {
    void onWheeled(int index, String item);
}
