package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

// SKELETON
public class DraggableGridView extends ViewGroup {
    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
