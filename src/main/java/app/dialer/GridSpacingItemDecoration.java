package app.dialer;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

/**
 * Applies uniform spacing between cells in a grid RecyclerView.
 *
 * Column 0 gets {@code outerSpacing} on the left; the last column gets it on the right.
 * The first row gets {@code outerSpacing} on top; rows after it get half the spacing.
 * The last row gets {@code outerSpacing} on the bottom; interior cells get equal halves
 * on all sides, giving the impression of a uniform gap of that total size.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;
    public final int outerSpacing;

    /**
     * @param spanCount    number of columns in the grid layout
     * @param spacing      inter-tile gap in pixels
     * @param outerSpacing padding on the outer edges of the grid (left, right, top, bottom)
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, int outerSpacing) {
        this.spanCount    = spanCount;
        this.spacing      = spacing;
        this.outerSpacing = outerSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position, so every item must span exactly one column
        // and spanCount must be above zero.
        int column   = position % spanCount;

        // Horizontal padding: outer edge gets outerSpacing, inner edges get spacing/2 each
        if (column == 0) {
            // Leftmost column — push it away from the screen edge
            outRect.left = outerSpacing;
        } else {
            // Integer halving: spacing 15 gives 7 per side, so neighbours end up 14 apart.
            outRect.left = spacing / 2;
        }
        // With spanCount 1 the only column is both first and last and gets outerSpacing on both
        // sides.
        if (column == spanCount - 1) {
            // Rightmost column — push it away from the screen edge
            outRect.right = outerSpacing;
        } else {
            outRect.right = spacing / 2;
        }

        // Vertical padding: first row gets outerSpacing top; rows below get spacing/2
        if (position < spanCount) {
            // With spanCount 3 this is positions 0 to 2.
            outRect.top = outerSpacing;
        } else {
            outRect.top = spacing / 2;
        }

        // Last row gets outerSpacing bottom; earlier rows get spacing/2
        int totalItemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // Items in the last row: the remainder, or a full row when the count divides evenly
        int lastRowCount = totalItemCount % spanCount != 0 ? totalItemCount % spanCount : spanCount;
        // 7 items in 3 columns leave 1 in the last row, so only position 6 gets outerSpacing; 6
        // items give positions 3 to 5. With no adapter or no items the bound is negative and every
        // cell counts as last row.
        if (position >= totalItemCount - lastRowCount) {
            outRect.bottom = outerSpacing;
        } else {
            outRect.bottom = spacing / 2;
        }
    }
}
