/*
 * Shows one catalog gift as a recycler-view cell, with its image, a label for price, remaining
 * count or unavailability, and a translucent selector overlay whose alpha follows the selected
 * flag. bind fills the cell and sets selection without animation, and setSelected fades the
 * overlay only when the flag changes. Tapping the image sends the bound gift to the presenter held
 * by a weak reference, so setPresenter and bind must both run before a tap. The nested scale type
 * fits the image slightly below a full fit and centres it.
 */
package com.vk.libvideo.live.views.gifts.f;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.util.Screen;
import com.vk.dto.gift.CatalogedGift;
import com.vk.imageloader.view.VKImageView;
import com.vk.libvideo.R;
import com.vk.libvideo.live.views.gifts.GiftsContract;

import java.lang.ref.WeakReference;

public class Gift extends FrameLayout {

    private CatalogedGift gift;
    private final VKImageView imageView;
    private final TextView priceView;
    /**
     * Pixel size requested from the gift's image URL, fixed at 86 dp.
     */
    private final int imageSize;
    private final FrameLayout selectorView;
    private boolean selected;
    /**
     * Weak, so this cell does not keep the presenter alive; a cleared reference makes taps do
     * nothing.
     */
    private WeakReference<GiftsContract> presenterRef;

    public Gift(Context context) {
        this(context, null);
    }

    public Gift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Gift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.live_gifts_gift, this, true);

        imageView = findViewById(R.id.liveGiftImg);
        priceView = findViewById(R.id.liveGiftPrice);
        selectorView = findViewById(R.id.liveGiftSelector);

        imageSize = Screen.dp(86.0f);
        selected = false;
        // Needed because setSelected acts only on a change, and the field already starts false, so
        // the initial alpha is forced to 0 here.
        setSelectorVisible(selected, false);
        imageView.setActualScaleType(new CenterFitScaleType());

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final GiftsContract presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.selectGift(gift);
                }
            }
        });

        // Fixed cell of 102 by 118 dp, with right and bottom padding acting as spacing between
        // grid cells.
        setLayoutParams(new RecyclerView.LayoutParams(Screen.dp(102.0f), Screen.dp(118.0f)));
        setPadding(0,0,Screen.dp(16.0f),Screen.dp(12.0f));
    }

    private void setSelectorVisible(boolean visible, boolean animate) {
        if (animate) {
            selectorView.animate()
                    .alpha(visible ? 0.76f : 0f)
                    .setDuration(200)
                    .start();
        } else {
            selectorView.setAlpha(visible ? 0.76f : 0f);
        }
    }

    public void bind(CatalogedGift gift, boolean selected) {
        this.gift = gift;
        // No animation, so a recycled cell snaps to its new selection instead of fading from the
        // previous gift's state.
        setSelected(selected, false);
        imageView.load(this.gift.gift.getImageUrl(imageSize));
        // Example: a limited, enabled gift with remaining 3 shows the remains plural for 3, while
        // remaining 0 or null falls back to the price label.
        final boolean showLimit = gift.isLimited() && !gift.disabled && gift.remaining != null && gift.remaining > 0;
        priceView.setText(gift.disabled
                ? getContext().getString(R.string.unavailable)
                : showLimit
                ? getContext().getResources().getQuantityString(R.plurals.live_gifts_remains, gift.remaining, gift.remaining)
                : getContext().getResources().getQuantityString(R.plurals.live_balance_votes, gift.price, gift.price)
        );
    }

    public void setSelected(boolean selected, boolean animate) {
        // Skipping unchanged values avoids restarting the fade on repeated calls.
        if (this.selected != selected) {
            this.selected = selected;
            setSelectorVisible(this.selected, animate);
        }
    }

    public void setPresenter(GiftsContract contract) {
        this.presenterRef = new WeakReference<>(contract);
    }

    // Fits the child into the parent, scaled a little below the fit, and centres it.
    public class CenterFitScaleType implements ScalingUtils.ScaleType {
        @Override
        public Matrix getTransform(Matrix matrix, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
            float scaleX = (float) parentRect.width() / (float) childWidth;
            float scaleY = (float) parentRect.height() / (float) childHeight;
            // The 0.2 is taken from the scale factor itself. Example: an 86 by 86 parent and a 172
            // by 172 child give 0.5 on both axes, so the scale is 0.3.
            float scale = Math.min(scaleX, scaleY) - 0.2f;
            float ogWidth = parentRect.left;
            float pWidth = parentRect.width();
            float ogHeight = parentRect.top;
            float pHeight = parentRect.height();
            matrix.setScale(scale, scale);
            float dx = ogWidth + (pWidth - (float) childWidth * scale) * 0.5f;
            float dy = ogHeight + (pHeight - (float) childHeight * scale) * 0.5f;
            // Adding 0.5 before the int cast rounds to nearest for non-negative offsets. In the
            // example above, dx = 0 + (86 - 51.6) * 0.5 = 17.2, which becomes 17.
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            return matrix;
        }
    }
}
