/*
 * Renders one music Section as a card: two inflated thumbnail groups and a header block with
 * title, subtitle and an action button sit in a FrameLayout whose own onMeasure repositions them
 * by the available width. On each measure pass the width band decides a shared gravity, offset and
 * padding mode; thumbnail groups get horizontal translations, and the header block receives the
 * same values through applyLayout before the normal measure runs. bind fills thumbnails in order
 * across the groups and sets the texts. Tapping the card opens the section in MusicFragment;
 * tapping the action asks the model to play from the section.
 */
package com.vk.music.view.controls;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.vk.core.extensions.TextViewExt;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.Screen;
import com.vk.dto.music.Section;
import com.vk.dto.music.Thumb;
import com.vk.music.fragment.MusicFragment;
import com.vk.music.sections.MusicSectionsModel;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.view.ThumbsImageView;
import com.vtosters.lite.R;
import com.vtosters.lite.ViewUtils;

import java.util.ArrayList;

import me.grishka.appkit.utils.V;

public class MusicSectionAudioSpecialHolder extends MusicViewHolder<Section> {

	/**
	 * Used for the card's left, top and right margins; the bottom margin stays 0.
	 */
	private static final int MARGIN = Screen.dp(12);

	private TextView titleView;
	private TextView subtitleView;

	/**
	 * Filled in constructor order, so bind hands out thumbs to the first group before the second.
	 */
	private final ArrayList<ThumbsGroup> thumbGroups = new ArrayList<>();

	public MusicSectionAudioSpecialHolder(ViewGroup container, @NonNull MusicSectionsModel model) {
		super(createLayout(container));

		int imageMargin = itemView.getResources().getDimensionPixelSize(R.dimen.audio_special_image_margin);
		int smallImageSize = itemView.getResources().getDimensionPixelSize(R.dimen.audio_special_small_image_size);

		// The third argument becomes the group's left and right margins, the fourth its top and
		// bottom margins.
		addSection(R.layout.music_audio_special_image_mini_group_0, Gravity.RIGHT | Gravity.BOTTOM, smallImageSize, imageMargin);
		addSection(R.layout.music_audio_special_image_mini_group_1, Gravity.LEFT | Gravity.TOP, smallImageSize, imageMargin);

		// Added after the thumbnail groups, so FrameLayout draws it above them.
		SectionHeaderBlock block = new SectionHeaderBlock((ViewGroup) itemView, model);

		((ViewGroup) itemView).addView(block.container, block.clp());

		itemView.setOnClickListener(new SectionClickListener(this));

		// Looked up from itemView after the header block is attached, so ids inside the block's
		// inflated layout are reachable from here.
		titleView = (TextView) itemView.findViewById(android.R.id.text1);
		subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
	}

	/**
	 * L1 to L4 are width thresholds and S, M, L, P horizontal offsets, all read only by the
	 * measure override below; SPECIAL is the special image size from resources.
	 */
	private static FrameLayout createLayout(@NonNull ViewGroup container) {
		int L1 = V.dp(320);
		int L2 = V.dp(420);
		int L3 = V.dp(480);
		int L4 = V.dp(640);

		final int S = V.dp(14);
		final int M = V.dp(34);
		final int L = V.dp(74);

		final int P = V.dp(20);
		final int SPECIAL = container.getResources().getDimensionPixelSize(R.dimen.audio_special_special_image_size);

		FrameLayout root = new FrameLayout(container.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Defaults that reach the header block if no thumbnail child is visited: no
				// gravity, zero offset, start padding mode.
				int gravity = 0;
				boolean paddingStart = true;
				int offset = 0;
				SectionHeaderBlock headerBlock = null;
				// Side thumbnails and the header text are shifted depending on the available width.
				for (int i = 0, count = getChildCount(); i < count; i++) {
					View child = getChildAt(i);

					// The header block is recognised by id and recovered from the tag its
					// constructor sets; it gets no translation.
					if (child.getId() == R.id.audio_special_header_block) {
						headerBlock = (SectionHeaderBlock) child.getTag();
						continue;
					}

					// Width bands: below L1 a fixed offset S; from L1 to L2 the offset grows from
					// S to M; from L2 to L3 a fixed L; from L3 on the content is centred, with the
					// offset growing from 0 to P up to L4 and staying P beyond. Only the first
					// three bands keep start-aligned text.
					if (width < L1) {
						gravity = Gravity.LEFT;
						offset = S;
						paddingStart = true;
					} else if (L1 <= width && width < L2) {
						gravity = Gravity.LEFT;
						offset = lerp(L1, L2, S, M, width);
						paddingStart = true;
					} else if (L2 <= width && width < L3) {
						gravity = Gravity.LEFT;
						offset = L;
						paddingStart = true;
					} else {
						gravity = Gravity.CENTER_HORIZONTAL;
						if (L3 <= width && width < L4) {
							offset = lerp(L3, L4, 0, P, width);
						} else {
							offset = P;
						}
						paddingStart = false;
					}

					// Gravity.LEFT shares a bit with Gravity.RIGHT, so comparing against the whole
					// LEFT mask keeps a right-gravity group from counting as left.
					boolean isLeft = (((LayoutParams) child.getLayoutParams()).gravity & Gravity.LEFT) == Gravity.LEFT;

					float translate;
					// In start-aligned bands a left group moves left by the special image size; in
					// centred bands it moves right by the offset. Right groups always move left by
					// the offset, toward the centre.
					if (isLeft) {
						if (paddingStart) {
							translate = -SPECIAL;
						} else {
							translate = offset;
						}
					} else {
						translate = -offset;
					}

					child.setTranslationX(translate);
				}

				if (headerBlock != null) {
					headerBlock.applyLayout(gravity, offset, paddingStart);
				}

				// Runs after applyLayout so the header block is measured with the padding and max
				// widths just set.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};

		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(MARGIN, MARGIN, MARGIN, 0);

		root.setBackgroundResource(R.drawable.audio_popupable_round_border);
		root.setForeground(ContextExtensionsKt.getDrawableCompat(container.getContext(), R.drawable.audio_popupable_ripple));
		root.setLayoutParams(layoutParams);
		root.setMinimumHeight(V.dp(168));
		// Children may draw into the padding but are still clipped to the view outline, which
		// translated thumbnail groups can cross.
		root.setClipToPadding(false);
		root.setClipToOutline(true);

		return root;
	}

	private void addSection(@LayoutRes int layoutId, int gravity, int textMargin, int imageMargin) {
		// The group's root is inflated without being attached; it is added here with the given
		// gravity and margins.
		ThumbsGroup group = new ThumbsGroup(layoutId, (ViewGroup) itemView);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = imageMargin;
		layoutParams.leftMargin = textMargin;
		layoutParams.bottomMargin = imageMargin;
		layoutParams.rightMargin = textMargin;
		layoutParams.gravity = gravity;
		((FrameLayout) itemView).addView(group.root, layoutParams);
		thumbGroups.add(group);
	}

	/**
	 * Opens whichever Section is currently bound to this holder, through getItem.
	 */
	public void openSection(View view) {
		MusicFragment.Builder musicFragment = new MusicFragment.Builder();
		musicFragment.setSection(getItem());
		musicFragment.open(view.getContext());
	}

	@Override
	public void bind(Section section) {
		// Thumbnails are only updated when the section has a thumbs list; each ThumbsImageView
		// takes the thumb at its flat index across both groups, and positions past the list end
		// get null. With three thumbs and two views per group, for example, the second group would
		// get thumb 2 and null.
		if (section.thumbs != null) {
			int index = 0;
			for (ThumbsGroup group : thumbGroups) {
				for (ThumbsImageView imageView : group.thumbs) {
					Thumb thumb = null;
					if (section.thumbs.size() > index) {
						thumb = section.thumbs.get(index);
					}

					imageView.setThumb(thumb);
					index++;
				}
			}
		}

		ViewUtils.setText(titleView, section.title);
		ViewUtils.setText(subtitleView, section.subtitle, true);
	}

	/**
	 * The division happens in float before the int cast, so only the scaled part is truncated.
	 * Example: lerp(320, 420, 14, 34, 370) = (int)(50 * 20 / 100f) + 14 = 24. Progress outside
	 * left to right extrapolates; onMeasure only calls it inside its band.
	 */
	private static int lerp(int left, int right, final int from, final int to, float progress) {
		return (int) ((progress - left) * (to - from) / (right - left)) + from;
	}

	/**
	 * Holds the inflated header layout and lays it out in the mode chosen by onMeasure; the
	 * container's tag points back at this object so onMeasure can find it.
	 */
	private class SectionHeaderBlock implements View.OnClickListener {

		final MusicSectionsModel model;

		final LinearLayout container;

		final TextView titleView;
		final TextView subtitleView;
		final TextView actionView;

		/**
		 * Read by applyLayout: S and M extend the title and subtitle end padding, L gives both
		 * side paddings in centred mode, X the container start inset, and W the text width cap
		 * beyond the padding.
		 */
		final int S;
		final int M;
		final int L;
		final int X;
		final int W;

		SectionHeaderBlock(ViewGroup container, MusicSectionsModel model) {
			this.container = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.music_audio_special_title, container, false);
			titleView = (TextView) this.container.findViewById(android.R.id.text1);
			subtitleView = (TextView) this.container.findViewById(android.R.id.text2);
			actionView = (TextView) this.container.findViewById(android.R.id.button1);

			TextViewExt.setDrawableLeft(actionView, ContextExtensionsKt.getTintedDrawable(this.container.getContext(), R.drawable.ic_add_24, R.attr.text_link));
			actionView.setOnClickListener(this);

			this.model = model;

			S = V.dp(22);
			M = V.dp(66);
			L = V.dp(110);
			X = V.dp(24);
			W = V.dp(360);

			this.container.setTag(this);
		}

		/**
		 * Full width and vertically centred within the card's FrameLayout.
		 */
		FrameLayout.LayoutParams clp() {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			return layoutParams;
		}

		/**
		 * setMaxWidth includes padding, so adding the padding to W keeps the text area itself at W
		 * at most. Start mode insets the container by X and reserves S + offset + X at the title's
		 * end and M + offset + X at the subtitle's end; centred mode drops the inset and gives
		 * both texts L + offset + X on each side. Example: offset 24 in start mode gives the title
		 * an end padding of S + 24 + X.
		 */
		void applyLayout(int gravity, int offset, boolean paddingStart) {
			container.setGravity(gravity);
			titleView.setGravity(gravity);
			subtitleView.setGravity(gravity);

			if (paddingStart) {
				container.setPadding(X, container.getPaddingTop(), 0, container.getPaddingBottom());

				int padding = S + offset + X;
				titleView.setPadding(0, titleView.getPaddingTop(), padding, titleView.getPaddingBottom());
				titleView.setMaxWidth(W + padding);

				padding = M + offset + X;
				subtitleView.setPadding(0, subtitleView.getPaddingTop(), padding, subtitleView.getPaddingBottom());
				subtitleView.setMaxWidth(W + padding);
			} else {
				container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());

				int padding = L + offset + X;
				titleView.setPadding(padding, titleView.getPaddingTop(), padding, titleView.getPaddingBottom());
				titleView.setMaxWidth(W + 2 * padding);

				subtitleView.setPadding(padding, subtitleView.getPaddingTop(), padding, subtitleView.getPaddingBottom());
				subtitleView.setMaxWidth(W + 2 * padding);
			}
		}

		@Override
		public void onClick(View v) {
			// Uses the section from the holder's latest bind, read when the click happens.
			model.playTrackInSection(getItem(), null, false);
		}
	}

	/**
	 * Inflates one thumbnail layout and collects one ThumbsImageView per direct child of its root,
	 * found by android.R.id.icon inside that child; the array length equals the child count.
	 */
	private static class ThumbsGroup {

		final ViewGroup root;

		@NonNull
		final ThumbsImageView[] thumbs;

		ThumbsGroup(@LayoutRes int layoutId, @NonNull ViewGroup container) {
			root = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);

			thumbs = new ThumbsImageView[root.getChildCount()];
			for (int i = 0; i < thumbs.length; i++) {
				thumbs[i] = (ThumbsImageView) root.getChildAt(i).findViewById(android.R.id.icon);
			}
		}
	}
}
