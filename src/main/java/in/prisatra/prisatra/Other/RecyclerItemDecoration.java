package in.prisatra.prisatra.Other;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds the given vertical space below each row of a RecyclerView.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpace;

    public RecyclerItemDecoration(int verticalSpace) {
        mVerticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mVerticalSpace;
    }
}
