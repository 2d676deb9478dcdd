// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves.
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
