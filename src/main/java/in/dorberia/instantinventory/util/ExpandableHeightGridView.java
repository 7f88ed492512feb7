package in.dorberia.instantinventory.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures to the full height of all its rows instead of scrolling.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
