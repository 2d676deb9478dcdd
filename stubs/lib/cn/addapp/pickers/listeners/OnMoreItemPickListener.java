// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves.
package cn.addapp.pickers.listeners;

public interface OnMoreItemPickListener<T> {
    /**
     * third is null for a two-level picker.
     */
    void onItemPicked(T first, T second, T third);
}
