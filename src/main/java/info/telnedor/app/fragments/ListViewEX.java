/*
 * A ListView that, while opened, measures itself to the full height of all its rows instead of the
 * height its parent offers. setOpened(false) returns it to normal measuring.
 */
package info.telnedor.app.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewEX extends ListView {


    /**
     * Starts opened, so full-height measuring applies unless setOpened(false) is called.
     */
    boolean opened = true;

    public ListViewEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isOpened()) {
            // Measure to the full content height so every row is shown without inner scrolling
            super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK ,MeasureSpec.AT_MOST ));
            // MEASURED_SIZE_MASK with AT_MOST is the largest height a spec allows, so all rows are
            // measured. The resulting height is written into the layout params so later layout
            // passes keep it.
            android.view.ViewGroup.LayoutParams param = getLayoutParams();
            param.height=getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
