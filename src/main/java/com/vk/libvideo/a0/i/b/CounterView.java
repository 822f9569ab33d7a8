/*
 * Countdown shown before a broadcast goes live, driven by the Observable from countdown(). On the
 * main thread it drops in the labels 3, 2, 1 and a localized go-live text one second apart, each
 * pushing the previous one out, then fades the cancel button and completes after a short extra
 * delay. The cancel button is built in code at the bottom and sends taps to the presenter's
 * cancel. setCadreBottomOffset only stores a value that setCancelPosition reads later, so it must
 * be called first to count.
 */
package com.vk.libvideo.a0.i.b;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.libvideo.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CounterView extends FrameLayout implements CounterViewContract {
    private CounterContract presenter;
    private View currentLabel;
    private TextView cancelButton;
    /** предполагаемый радиус тени вкруг текста */
    private final int shadowRadius = Screen.dp(3);
    /**
     * Extra upward shift for the cancel button, read only inside setCancelPosition; stays 0 until
     * setCadreBottomOffset is called.
     */
    private int cadreBottomOffset = 0;

    /**
     * Texts shown in order, one per timer tick; index 0 is "3" and index 3 is the localized
     * go-live text.
     */
    private final ArrayList<String> labels;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.popupWindowStyle);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labels = new ArrayList<>();
        labels.add("3");
        labels.add("2");
        labels.add("1");
        labels.add(getContext().getString(R.string.live_broadcast_start_live_now));
        cancelButton = new TextView(getContext());
        cancelButton.setText(getContext().getString(R.string.live_broadcast_start_cancel));
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(68));
        layoutParams.gravity = Gravity.BOTTOM;
        cancelButton.setLayoutParams(layoutParams);
        // Zero offsets centre the black shadow around the glyphs instead of casting it to one
        // side.
        cancelButton.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
        // Labels added later in countdown are drawn above this button, since later FrameLayout
        // children draw on top.
        addView(cancelButton);
    }

    /**
     * Each call builds a new TextView; added without layout params, it gets FrameLayout's default
     * match-parent params, so its centred text sits in the middle of the frame.
     */
    private View createLabel(String label) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        textView.setGravity(Gravity.CENTER);
        textView.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        return textView;
    }

    /**
     * The label starts 160 px above its place and transparent, then drops in with a bounce over
     * 640 ms while its fade-in runs for 160 ms.
     */
    private void showLabel(View label) {
        label.setTranslationY(-160);
        label.setAlpha(0);
        label.animate().translationY(0).setDuration(640).setInterpolator(new BounceInterpolator()).start();
        label.animate().alpha(1).setDuration(160).start();
    }

    /**
     * The slide down runs 320 ms, and the 80 ms fade starts 240 ms in, so the label turns
     * invisible just as the slide ends at 240 + 80 = 320 ms.
     */
    private void hideLabel(View label) {
        label.animate().translationY(160).setDuration(320).setInterpolator(new AccelerateInterpolator()).start();
        label.animate().alpha(0).setDuration(80).setStartDelay(240).start();
    }

    @Override
    public void setPresenter(CounterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public CounterContract getPresenter() {
        return null;
    }

    /**
     * BaseView's calls map onto the presenter lifecycle: showProgress pauses, hideProgress stops,
     * which drops the provider, and clearContent destroys.
     */
    @Override
    public void showProgress() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void hideProgress() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void clearContent() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public Observable<Long> countdown() {
        // A single tick after 320 ms, the same length as hideLabel's slide, so the last label has
        // finished leaving when the sequence completes.
        Observable<Long> delay = Observable.timer(320, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Five ticks, 0 to 4, at 100, 1100, 2100, 3100 and 4100 ms; ticks 0 to 3 show the labels
        // and tick 4 only hides the last one and fades the cancel button. observeOn comes before
        // doOnNext so the view work runs on the main thread.
        Observable<Long> labelTimer = Observable.intervalRange(0, labels.size() + 1, 100, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // скрываем текущую метку
                        if (currentLabel != null) {
                            hideLabel(currentLabel);
                        }
                        // если метки ещё не кончились, добавляем и показываем следующую
                        if (aLong < labels.size()) {
                            // aLong is below labels.size() here, so intValue picks a valid index:
                            // 0 gives "3", 3 gives the go-live text.
                            currentLabel = createLabel(labels.get(aLong.intValue()));
                            addView(currentLabel);
                            // появление метки
                            showLabel(currentLabel);
                        } else {
                            // анимируем исчезновение кнопки
                            cancelButton.animate().alpha(0).setDuration(300).start();
                        }
                    }
                });
        // concat subscribes to delay only after labelTimer completes, so the caller sees 0 to 4
        // and then one more 0, with completion about 4100 + 320 = 4420 ms after subscribing. Each
        // subscription runs the whole sequence again and adds new label views.
        return Observable.concat(labelTimer, delay);
    }

    /**
     * Only stored; it takes effect on the next setCancelPosition call.
     */
    public void setCadreBottomOffset(int offset) {
        cadreBottomOffset = offset;
    }

    public void setCancelPosition(float boundingPadding) {
        // The button moves up by Screen.dp of the padding plus cadreBottomOffset, so an offset set
        // after this call is ignored until it is called again.
        cancelButton.setTranslationY(-Screen.dp(boundingPadding) - cadreBottomOffset);
    }
}
