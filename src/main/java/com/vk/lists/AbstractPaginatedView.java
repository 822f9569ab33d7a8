/*
 * Stacks the content, empty, error and progress views in one frame, and switchTo keeps exactly one
 * of them visible. Each Callbacks method switches the view and then tells the optional
 * UiStateCallbacks. The retry button and reload both run the listener set by
 * setOnReloadRetryClickListener. A subclass creates the content view and applies the
 * Configurator's settings when build is called.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A list screen with its four states: the progress while the first page loads, the content, the
 * empty view and the error view. A PaginationHelper switches between them.
 */
public abstract class AbstractPaginatedView extends FrameLayout implements PaginationHelper.Callbacks {

    public enum LayoutType {
        LINEAR, GRID
    }

    /** Columns of a grid for a given width of the list. */
    public interface SpanCountProvider {
        int getSpanCount(int width);
    }

    /** Hears the state the view switches to. */
    public interface UiStateCallbacks {
        void onLoading();

        void onContent();

        void onEmpty();

        void onError(Throwable throwable);

        void onRefresh();
    }

    /** Collects how the list lays out its items; build() applies it. */
    public class Configurator {
        public final LayoutType layoutType;
        /**
         * 1 matches RecyclerView.VERTICAL, so a list is vertical unless set otherwise.
         */
        public int orientation = 1;
        public int spanCount = 1;
        public SpanCountProvider spanCountProvider;
        public GridLayoutManager.SpanSizeLookup spanSizeLookup;

        /**
         * Only configureLayout creates one, and as an inner class each instance is tied to this
         * view.
         */
        Configurator(LayoutType layoutType) {
            this.layoutType = layoutType;
        }

        public Configurator setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Configurator setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Configurator setSpanCountProvider(SpanCountProvider provider) {
            this.spanCountProvider = provider;
            return this;
        }

        public Configurator setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
            this.spanSizeLookup = lookup;
            return this;
        }

        public void build() {
            // Nothing takes effect until build; the subclass reads the fields collected above.
            applyLayout(this);
        }
    }

    protected final View contentView;
    protected final View emptyView;
    protected final AbstractErrorView errorView;
    protected final View progressView;
    /**
     * Optional; every state change checks it for null.
     */
    private UiStateCallbacks uiStateCallbacks;
    protected Function0<Unit> reloadRetryClickListener;

    public AbstractPaginatedView(Context context) {
        this(context, null);
    }

    public AbstractPaginatedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPaginatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These overridable factories run inside this constructor, before a subclass's own fields
        // are initialised, so an override must not depend on those fields.
        contentView = createContentView(context, attrs);
        emptyView = createEmptyView(context, attrs);
        errorView = createErrorView(context, attrs);
        progressView = createProgressView(context, attrs);
        // The listener field is read on each press, so one set after construction still works;
        // without one, a press does nothing.
        errorView.setRetryClickListener(() -> {
            if (reloadRetryClickListener != null) {
                reloadRetryClickListener.invoke();
            }
        });
        // Added first, the content sits lowest; the other three follow it, so the progress view
        // draws on top.
        addView(contentView, createLayoutParams());
        for (View v : new View[]{emptyView, errorView, progressView}) {
            // Full width, their own height, centred in the frame.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = android.view.Gravity.CENTER;
            addView(v, lp);
        }
        // Starts on the content and hides the empty, error and progress views.
        switchTo(contentView);
    }

    protected abstract View createContentView(Context context, AttributeSet attrs);

    protected abstract void applyLayout(Configurator configurator);

    protected View createEmptyView(Context context, AttributeSet attrs) {
        return new DefaultListEmptyView(context);
    }

    protected AbstractErrorView createErrorView(Context context, AttributeSet attrs) {
        return new DefaultErrorView(context);
    }

    protected View createProgressView(Context context, AttributeSet attrs) {
        return new ProgressBar(context);
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public Configurator configureLayout(LayoutType layoutType) {
        return new Configurator(layoutType);
    }

    public void setUiStateCallbacks(UiStateCallbacks callbacks) {
        this.uiStateCallbacks = callbacks;
    }

    private void switchTo(View shown) {
        for (View v : new View[]{contentView, emptyView, errorView, progressView}) {
            // Views are compared by identity; the others become GONE so they take no layout space.
            v.setVisibility(v == shown ? VISIBLE : GONE);
        }
    }

    @Override
    public void showLoading() {
        switchTo(progressView);
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onLoading();
        }
    }

    @Override
    public void showList() {
        switchTo(contentView);
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onContent();
        }
    }

    /**
     * Fallback for showEmpty when it is passed null; it is null until set.
     */
    private EmptyViewConfiguration emptyViewConfiguration;

    /** The empty view's configuration used when showEmpty is given none. */
    public void setEmptyViewConfiguration(EmptyViewConfiguration configuration) {
        this.emptyViewConfiguration = configuration;
    }

    @Override
    public void showEmpty(EmptyViewConfiguration configuration) {
        if (configuration == null) {
            configuration = emptyViewConfiguration;
        }
        // Only the default empty view takes the title; a custom empty view, or a call with no
        // configuration, just shows the view.
        if (configuration != null && emptyView instanceof DefaultListEmptyView) {
            ((DefaultListEmptyView) emptyView).setTitle(String.valueOf(configuration.getTitle()));
        }
        switchTo(emptyView);
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onEmpty();
        }
    }

    @Override
    public void showError(Throwable e, ErrorViewConfiguration configuration) {
        // Without a configuration, the message and the button visibility from the previous error
        // stay.
        if (configuration != null) {
            errorView.setMessage(configuration.getErrorText(e));
            errorView.setRetryBtnVisible(configuration.isRetryVisible(e));
        }
        switchTo(errorView);
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onError(e);
        }
    }

    @Override
    public void showRefreshing() {
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onRefresh();
        }
    }

    /** Loads the list again from its first page, as the retry button does. */
    public void reload() {
        // Does nothing before a listener is set.
        if (reloadRetryClickListener != null) {
            reloadRetryClickListener.invoke();
        }
    }

    @Override
    public void setOnReloadRetryClickListener(Function0<Unit> listener) {
        this.reloadRetryClickListener = listener;
    }
}
