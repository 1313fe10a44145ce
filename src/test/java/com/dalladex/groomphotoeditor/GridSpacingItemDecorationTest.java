/*
 * Lays out a 200×400 RecyclerView with a two-column GridLayoutManager, a 10 px
 * GridSpacingItemDecoration and four 50 px rows, then reads the offsets the decoration gives each
 * item. offsets() returns them as [left,top,right,bottom] in adapter order, and the test compares
 * these strings for both includeEdge settings.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.GridSpacingItemDecoration;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    @Test
    public void gridSpacingSplitsTheGapBetweenColumnsWithAndWithoutEdges() {
        // With edges, the outer sides get the full 10 and the shared column gap is split 5 + 5.
        // Only the first row gets a top of 10, and every item gets a bottom of 10.
        assertEquals("[10,10,5,10][5,10,10,10][10,0,5,10][5,0,10,10]", offsets(true));
        // Without edges, the outer sides get 0 and the column gap is still 5 + 5. Only the second
        // row gets a top of 10, and no item gets a bottom.
        assertEquals("[0,0,5,0][5,0,0,0][0,10,5,0][5,10,0,0]", offsets(false));
    }

    private static String offsets(boolean includeEdge) {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(RuntimeEnvironment.getApplication(), 2));
        grid.addItemDecoration(new GridSpacingItemDecoration(10, 2, includeEdge));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The grid is measured and laid out by hand because it has no window; this is what creates
        // the four children.
        grid.layout(0, 0, 200, 400);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            Rect r = new Rect();
            // Asks the layout manager for the insets that the decorations give this child.
            grid.getLayoutManager().calculateItemDecorationsForChild(child, r);
            out.append("[").append(r.left).append(",").append(r.top).append(",")
                    .append(r.right).append(",").append(r.bottom).append("]");
            // Children must follow adapter order, or the string positions would not match items
            // 0–3.
            assertEquals(i, grid.getChildAdapterPosition(child));
        }
        return out.toString();
    }
}
