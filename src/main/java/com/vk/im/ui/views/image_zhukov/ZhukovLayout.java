/*
 * Builds one child view per adapter item, at most ten, and sizes and places them as a tiled block.
 * onDataSetChanged returns the current holders to the pool, then takes or creates one holder per
 * item and binds it. onMeasure collects the item sizes, lets the strategy for the item count fill
 * the shared result, measures each child to its rectangle and tells the adapter which outer
 * corners each child touches. onLayout places the children from that same result, so it depends on
 * the measure pass that came before it.
 */
package com.vk.im.ui.views.image_zhukov;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out 1 to 10 pictures in a tiled grid (the strategy for their count decides where each goes)
 * within the width it is given and a square of that width.
 */
public class ZhukovLayout extends ViewGroup {

    /**
     * Holders leave through pool.put and come back through pool.get. setPools swaps in a pool that
     * other layouts can share.
     */
    private ZhukovAdapter adapter;
    private ZhukovVhPool pool = new ZhukovVhPool();
    private final List<ZhukovViewHolder> holders = new ArrayList<>();

    /**
     * Both are reused on every measure. The strategy reads input and writes into result one
     * rectangle per item and the block's size, and onLayout reads result afterwards.
     */
    private final Strategy.MeasureInput input = new Strategy.MeasureInput();
    private final Strategy.LayoutResult result = new Strategy.LayoutResult();

    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int spacing;
    private int minItemSize;

    public ZhukovLayout(Context context) {
        this(context, null);
    }

    public ZhukovLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZhukovLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // At a density of 3, spacing is 6 px and the smallest item side is 144 px.
        spacing = Math.round(2 * density);
        minItemSize = Math.round(48 * density);
    }

    public void setPools(ZhukovVhPool pool) {
        this.pool = pool;
    }

    public void setAdapter(ZhukovAdapter adapter) {
        // The old adapter is detached before the new one attaches. The children are then rebuilt
        // even for a null adapter, which leaves none.
        if (this.adapter != null) this.adapter.attach(null);
        this.adapter = adapter;
        if (adapter != null) adapter.attach(this);
        onDataSetChanged();
    }

    public ZhukovViewHolder getViewHolderAt(int index) {
        return index >= 0 && index < holders.size() ? holders.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    void onDataSetChanged() {
        // Every current holder goes back to the pool first, so an item of the same view type can
        // take one straight back in the loop below.
        for (ZhukovViewHolder holder : holders) {
            pool.put(holder);
        }
        holders.clear();
        removeAllViewsInLayout();
        // Items past the tenth are ignored.
        int count = adapter == null ? 0 : Math.min(adapter.getItemCount(), 10);
        for (int i = 0; i < count; i++) {
            int viewType = adapter.getItemViewType(i);
            ZhukovViewHolder holder = pool.get(viewType);
            // Only new holders get viewType set here; pooled ones keep the type they were created
            // with.
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, viewType);
                holder.viewType = viewType;
            }
            View view = holder.itemView;
            // A pooled view may still sit in another parent, and adding a child that already has a
            // parent throws.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holders.add(holder);
            addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
            adapter.onBindViewHolder(holder, i);
        }
        // The InLayout add and remove calls don't request a layout themselves.
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = holders.size();
        if (count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // An unspecified width falls back to maxWidth. Otherwise the width is the spec size less
        // horizontal padding, capped by maxWidth.
        int width = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? maxWidth : Math.min(View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), maxWidth);
        // If neither the spec nor maxWidth gave a limit, the screen width is used.
        if (width == Integer.MAX_VALUE) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Height is capped by the width, so the block fits a square. For example, width 1080 with
        // an unspecified height gives 1080, and with an AT_MOST 600 height gives 600.
        int height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? width : Math.min(View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), width);
        height = Math.min(height, maxHeight);

        input.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        input.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        input.maxWidth = width;
        input.maxHeight = height;
        input.spacing = spacing;
        // The minimum is lowered for narrow widths: a width of 400 at density 3 gives min(144,
        // 100) = 100.
        input.minItemSize = Math.min(minItemSize, width / 4);
        input.items.clear();
        for (int i = 0; i < count; i++) {
            ZhukovItemSize size = new ZhukovItemSize();
            adapter.getItemSize(i, size);
            input.items.add(size);
        }
        while (result.rects.size() < count) result.rects.add(new Rect());
        while (result.rects.size() > count) result.rects.remove(result.rects.size() - 1);
        // result.rects was just resized to exactly count entries, so the strategy writes one
        // rectangle per item plus the block's total size.
        Strategy.StrategyFactory.forItemCount(count).layout(input, result);

        int totalWidth = result.itemSize.width;
        int totalHeight = result.itemSize.height;
        for (int i = 0; i < count; i++) {
            Rect rect = result.rects.get(i);
            // Each child is measured to exactly its rectangle.
            holders.get(i).itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            // A rectangle gets an outer corner where it touches that corner of the block. Right
            // and bottom use >= so an edge that reaches the total counts: in a block 1080 wide, a
            // rect from 541 to 1080 at top 0 gets the top-right corner.
            adapter.onApplyCorners(holders.get(i),
                    rect.left == 0 && rect.top == 0,
                    rect.right >= totalWidth && rect.top == 0,
                    rect.left == 0 && rect.bottom >= totalHeight,
                    rect.right >= totalWidth && rect.bottom >= totalHeight);
        }
        setMeasuredDimension(totalWidth + getPaddingLeft() + getPaddingRight(),
                totalHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The count is bounded by both lists because after a data change, and before the next
        // measure, result may hold fewer rectangles than there are holders.
        int count = Math.min(holders.size(), result.rects.size());
        for (int i = 0; i < count; i++) {
            Rect rect = result.rects.get(i);
            // Rectangles are relative to the padded content area, so the padding is added to each
            // edge.
            holders.get(i).itemView.layout(getPaddingLeft() + rect.left, getPaddingTop() + rect.top,
                    getPaddingLeft() + rect.right, getPaddingTop() + rect.bottom);
        }
    }
}
