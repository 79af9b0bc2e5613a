// Stands in for recyclerview-v7's RecyclerView: a vertical list whose rows are its child views, in
// adapter order.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    private final LayoutManager layoutManager = new LayoutManager();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Never null here, unlike the library one, which returns null until setLayoutManager is
     * called.
     */
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public class LayoutManager {

        /** The row shown for the given position, null when there is none. */
        public View findViewByPosition(int position) {
            return getChildAt(position);
        }
    }
}
