/*
 * Records only whether a list diff reported any update: all four ListUpdateCallback events set the
 * same flag and ignore their positions and counts. A caller can dispatch a diff result into it and
 * read getChanged afterwards.
 */
package com.pribevan.xsb_mine.callback;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListUpdateCallback;

public class MyListUpdateCallback implements ListUpdateCallback {

    boolean changed;

    public boolean getChanged() {
        return changed;
    }

    @Override
    public void onInserted(int position, int count) {
        changed = true;
    }

    @Override
    public void onRemoved(int position, int count) {
        changed = true;
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        changed = true;
    }

    @Override
    public void onChanged(int position, int count, @Nullable Object payload) {
        changed = true;
    }

}
