/*
 * Shows one incoming live donation as an overlay card: bind fills the avatar, the name and either
 * a super-message text or a gift image, show slides the card in from the left, and hide slides it
 * out to the right and then removes it from its parent. The card keeps the donor, the gift and the
 * paid price so callers can read them back. It also counts repeated donations so showCombo can
 * display a bouncing multiplier. Taps go through a weak reference to a DonationPresenterContract:
 * the avatar opens the donor profile, the gift image shows gifts and other taps on the card skip
 * the current donation. setPresenter must be called before the card can be clicked, and bind must
 * run before the avatar is tapped.
 */
package com.vk.libvideo.a0.i.c.f;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.core.view.MaskableFrameLayout;
import com.vk.dto.common.VideoFile;
import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.user.UserProfile;
import com.vk.emoji.Emoji;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.imageloader.view.VKImageView;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.i.c.DonationPresenterContract;
import com.vk.libvideo.live.views.addbutton.AddButtonPresenter;
import com.vk.libvideo.live.views.addbutton.AddDonationButtonView;

import java.lang.ref.WeakReference;

/**
 * View для отображения доната на экране
 */

public class DonationDisplay extends FrameLayout {
    private final VKImageView giftImage;
    private final VKCircleImageView avatarImage;
    private final TextView userNameText;
    private final TextView comboFactorText;
    private final FrameLayout comboFactorHolder;
    private final TextView superText;
    private final TextView giftText;
    private final ImageView superLight;
    private final ImageView superLightOverlay;
    private final AddDonationButtonView addButton;
    private final MaskableFrameLayout maskableLayout;
    /**
     * Current bounce on the combo holder, kept so that a new combo can cancel the one still
     * running.
     */
    private Animation comboAnimation;
    /**
     * Slide currently running on the whole card, or null once it ends or is cancelled; show, hide
     * and dismiss each cancel it first.
     */
    private TranslateAnimation slideAnimation;
    /**
     * Number of donations folded into this card; it starts at 1, so the multiplier appears only
     * after incrementCombo has run at least once.
     */
    private int comboCount = 1;
    private UserProfile userProfile;
    private CatalogedGift giftModel;
    /**
     * Price actually paid for the donation, kept apart from the gift model and writable later
     * through setRealSendedPrice.
     */
    private int realSendedPrice;
    /**
     * Weak so the card does not keep the presenter alive; each click handler checks get() for null
     * and drops the tap when the presenter is gone.
     */
    private WeakReference<DonationPresenterContract> presenterRef;

    public DonationDisplay(@NonNull Context context) {
        this(context, null);

    }

    public DonationDisplay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonationDisplay(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_donation_display, this, true);
        superText = findViewById(R.id.liveDonationSuperText);
        giftText = findViewById(R.id.liveDonationGiftText);
        superLight = findViewById(R.id.liveDonationSuperLight);
        avatarImage = findViewById(R.id.liveDonationUserImage);
        userNameText = findViewById(R.id.liveDonationUserName);
        giftImage = findViewById(R.id.liveDonationGift);
        comboFactorText = findViewById(R.id.liveDonationComboFactor);
        maskableLayout = findViewById(R.id.liveDonationMaskable);
        superLightOverlay = findViewById(R.id.liveDonationSuperLight);
        comboFactorHolder = findViewById(R.id.liveDonationComboFactorHolder);
        addButton = findViewById(R.id.liveDonationAdd);

        // All optional parts start hidden; bind and showCombo make visible only the parts that
        // apply to the donation.
        addButton.setVisibility(View.GONE);
        superLightOverlay.setVisibility(View.GONE);
        giftImage.setVisibility(View.GONE);
        giftText.setVisibility(View.GONE);
        comboFactorHolder.setVisibility(View.GONE);
        superText.setVisibility(View.GONE);
        superLight.setVisibility(View.GONE);

        avatarImage.setOnClickListener(view -> {
            DonationPresenterContract presenter = presenterRef.get();
            if (presenter != null) {
                presenter.openUserProfile(userProfile.uid);
            }
        });
        giftImage.setOnClickListener(view -> {
            DonationPresenterContract presenter = presenterRef.get();
            if (presenter != null) {
                presenter.showGifts();
            }
        });
        // Taps on the card that no child consumes skip to the next donation.
        setOnClickListener(view -> {
            DonationPresenterContract presenter = presenterRef.get();
            if (presenter != null) {
                presenter.skipCurrent();
            }
        });
    }

    /**
     * Привязывает view к презентеру
     */
    public void setPresenter(DonationPresenterContract presenterRef) {
        this.presenterRef = new WeakReference<>(presenterRef);
    }

    /**
     * Slides the card horizontally by fractions of the parent width: from -1 to 0 it enters from
     * one parent width to the left, and from 0 to 1 it leaves one parent width to the right. The
     * exit uses a 500 ms decelerating slide; any other target uses an 800 ms overshooting slide
     * that briefly passes its end before settling.
     */
    private void startSlideAnimation(float from, final float to, final boolean hideAfterAnim) {
        // Cancels a slide that is still running so two translations never compete, for example
        // when hide is called while show is still moving the card in.
        if (slideAnimation != null) {
            clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
        }
        slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, from,
                Animation.RELATIVE_TO_PARENT, to,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        // Keeps the card at its final offset after the animation; without this the card would jump
        // back to its layout position.
        slideAnimation.setFillAfter(true);
        if (to == 1) {
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            slideAnimation.setDuration(500);
        } else {
            slideAnimation.setInterpolator(new OvershootInterpolator());
            slideAnimation.setDuration(800);
        }
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the exit slide removes the card; the parent check skips removal when the
                // card is already detached.
                if (hideAfterAnim && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(DonationDisplay.this);
                }
                DonationDisplay.this.slideAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(slideAnimation);
    }

    private void startComboAnimation() {
        if (comboAnimation != null) {
            comboFactorHolder.clearAnimation();
            comboAnimation.cancel();
            comboAnimation = null;
        }
        // A fresh animation is loaded each time so the bounce restarts from its first frame.
        comboAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.live_combo_bounce);
        comboFactorHolder.startAnimation(comboAnimation);
    }

    /**
     * Показывает анимации для новых комбо-донатов одного пользователя
     */
    public void showCombo() {
        // With the default count of 1 nothing is shown; after two incrementCombo calls the holder
        // shows 3 and bounces.
        if (comboCount > 1) {
            comboFactorText.setText(comboCount + "");
            comboFactorHolder.setVisibility(VISIBLE);
            startComboAnimation();
        }
    }

    /**
     * Заполняет View по моделям подарка и пользователя
     */
    public void bind(String superSended, CatalogedGift gift, UserProfile user, int realSendedPrice, VideoFile videoFile, boolean anonym) {
        this.userProfile = user;
        this.giftModel = gift;
        this.realSendedPrice = realSendedPrice;
        this.avatarImage.load(user.photo);
        userNameText.setText(user.fullName);
        // A super message takes priority over a gift; if both are null, neither block is shown and
        // only the avatar and name remain.
        if (superSended != null) {
            addButton.setIsGift(false);
            superLightOverlay.setVisibility(View.VISIBLE);
            superText.setVisibility(View.VISIBLE);
            superText.setText(Emoji.getInstance().replaceEmoji("   " + superSended));
        } else if (gift != null) {
            addButton.setIsGift(true);
            giftImage.setVisibility(VISIBLE);
            giftText.setVisibility(View.VISIBLE);
            // The wording follows the donor's gender, and ordinary spaces become non-breaking
            // spaces so the phrase does not wrap between words.
            giftText.setText(getContext().getString(user.female ? R.string.live_donation_income_gift_female : R.string.live_donation_income_gift_male).replace(" ", "\u00A0"));
            giftImage.load(giftModel.gift.imageUrl);
        }
        // A new add-button presenter is built on every bind for the video and the donor, with no
        // group, and is wired to the button in both directions before it starts.
        AddButtonPresenter presenter = new AddButtonPresenter(videoFile, user, null);
        addButton.setPresenter(presenter);
        presenter.attachView(addButton);
        presenter.setContext(getContext());
        presenter.start();
        // For anonym donations the add button is shown and the avatar container gets a mask
        // drawable applied with porter mode 5; otherwise the button stays hidden.
        if (anonym) {
            addButton.setVisibility(VISIBLE);
            maskableLayout.setPorterMode(5);
            maskableLayout.setMask(ContextCompat.getDrawable(getContext(), R.drawable.mask_live_supermsg_avatar));
        } else {
            addButton.setVisibility(GONE);
        }
    }

    /**
     * Анимация, после которой View удаляется
     */
    public void hide() {
        startSlideAnimation(0, 1, true);
    }

    /**
     * Only counts the donation; showCombo must be called afterwards to update the visible
     * multiplier.
     */
    public void incrementCombo() {
        comboCount++;
    }

    /**
     * Removes the card at once, without the exit slide; the running slide is cancelled first so no
     * translation keeps running on a detached view.
     */
    public void dismiss() {
        if (slideAnimation != null) {
            clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(DonationDisplay.this);
        }
    }

    /**
     * Анимация прибывания подарка
     */
    public void show() {
        startSlideAnimation(-1, 0, false);
    }

    public CatalogedGift getGiftModel() {
        return giftModel;
    }

    public int getRealSendedPrice() {
        return realSendedPrice;
    }

    public void setRealSendedPrice(int realSendedPrice) {
        this.realSendedPrice = realSendedPrice;
    }

    public UserProfile getUserModel() {
        return userProfile;
    }
}
