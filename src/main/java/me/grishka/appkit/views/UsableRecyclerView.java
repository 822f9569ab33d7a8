/*
 * Extends RecyclerView with a highlight for pressed rows and a bridge for list-style scroll
 * listeners. dispatchDraw draws the selector for each pressed child, either before the children,
 * so they cover it, or after them, so it sits on top. The bounds come from an optional provider.
 * It also declares the adapter, holder and disableable-holder types the lists build on.
 */
package me.grishka.appkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import androidx.recyclerview.widget.RecyclerView;
import me.grishka.appkit.preloading.RecyclerToListViewScrollListener;

/**
 * The lists' RecyclerView (the appkit library, which no registry serves): rows whose holders
 * are {@link DisableableViewHolder} take clicks only while they report themselves enabled.
 */
public class UsableRecyclerView extends RecyclerView {

    public UsableRecyclerView(Context context) {
        super(context);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lists' adapter base. */
    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    /** A holder over a ready view. */
    public static class SimpleViewHolder extends ViewHolder {
        public SimpleViewHolder(android.view.View itemView) {
            super(itemView);
        }
    }

    /** A holder whose row can be switched off for clicks. */
    public interface DisableableViewHolder {
        boolean isEnabled();
    }

    /**
     * While null, each highlight fills the pressed child's own frame.
     */
    private SelectorBoundsProvider selectorBoundsProvider;

    /** Who gives the bounds of the pressed row's highlight (a row may span several views). */
    public void setSelectorBoundsProvider(SelectorBoundsProvider provider) {
        selectorBoundsProvider = provider;
    }

    /** Adds a list-style scroll listener, told of the scroll in the list's terms. */
    public void addListScrollListener(AbsListView.OnScrollListener listener) {
        // Each call wraps the listener anew, so a listener added twice is told twice.
        addOnScrollListener(new RecyclerToListViewScrollListener(listener));
    }

    private android.graphics.drawable.Drawable selector;
    private boolean drawSelectorOnTop;
    /**
     * Reused for every pressed child so drawing allocates nothing; it is overwritten on each use.
     */
    private final Rect selectorBounds = new Rect();

    /** The highlight drawn over (or under) the pressed row. */
    public void setSelector(android.graphics.drawable.Drawable drawable) {
        selector = drawable;
        // Redraws so the new selector shows at once.
        invalidate();
    }

    public void setSelector(int resId) {
        setSelector(androidx.core.content.ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        // Does not invalidate, so the new order takes effect on the next draw.
        drawSelectorOnTop = onTop;
    }

    /** The pressed row's highlight, in the bounds its provider gives (the row itself without one). */
    private void drawSelector(android.graphics.Canvas canvas) {
        // Without a selector nothing is drawn, even for pressed rows.
        if (selector == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every pressed child gets its own highlight, so several can show at once.
            if (!child.isPressed()) {
                continue;
            }
            if (selectorBoundsProvider != null) {
                // The provider writes into the shared rect; any side it leaves unset keeps the
                // previous child's value.
                selectorBoundsProvider.getSelectorBounds(child, selectorBounds);
            } else {
                selectorBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
            // Copies the child's drawable state, such as pressed, so a state-list selector shows
            // the matching look.
            selector.setState(child.getDrawableState());
            selector.setBounds(selectorBounds);
            selector.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Drawn before the children, the highlight shows only where they are transparent.
        if (!drawSelectorOnTop) {
            drawSelector(canvas);
        }
        super.dispatchDraw(canvas);
        if (drawSelectorOnTop) {
            drawSelector(canvas);
        }
    }

    /** Gives the highlight's bounds for a pressed row view. */
    public interface SelectorBoundsProvider {
        /**
         * Must fill outRect, which is reused across children and calls, so it should not be kept.
         */
        void getSelectorBounds(View view, Rect outRect);
    }
}
