// Small working replacement for the DraggableGridView library's listener (not served by any
// registry).
package com.animoto.android.views;

public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
