/*
 * Builds the music screen: a header with a search entry and two tabs, above a ViewPager whose two
 * pages are a track list and a recommended-sections list. The constructor inflates the layout and
 * picks one of two search headers from the Milkshake flag and the tablet check. It then links tabs
 * and pager both ways, so a swipe or a tap keeps them in step and reports the selected tab to the
 * model. Once attached to a window, it shows a hint over the second tab after a delay, and
 * applyTheme recolors the tab titles under Milkshake.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.vk.core.ui.Font;
import com.vk.core.ui.IdClickListener;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.Themable;
import com.vk.core.ui.tracking.views.pager.UiTrackingPagerAdapter;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.ResUtils;
import com.vk.core.util.Screen;
import com.vk.core.view.AppBarShadowView;
import com.vk.core.view.TextViewColorStateListAndAlphaSupportPreV23;
import com.vk.core.view.VKTabLayout;
import com.vk.core.view.search.ModernSearchView;
import com.vk.core.widget.LifecycleHandler;
import com.vk.hints.HintsManager;
import com.vk.hints.HintsManager.HintBuilder;
import com.vk.music.model.TabbedMusicModel;
import com.vk.music.AudioPlayerActivity;
import com.vk.music.search.MusicSearchFragment;
import com.vk.music.sections.MusicSectionsContainer;
import com.vk.music.ui.common.MusicEmptyPlaceholderHolder;
import com.vk.music.ui.common.MusicSingleItemAdapter;

import kotlin.Unit;

@SuppressLint("ViewConstructor")
public final class MusicTabbedContainer extends CoordinatorLayout
		implements TabbedMusicModel.Callback, Themable
{
	/**
	 * Host activity resolved from the constructor's context; opening search and handling the back
	 * button both go through it.
	 */
	final Activity activity;
	final LayoutInflater inflater;
	AppBarLayout appBarLayout;
	ImageView searchButton;
	TextView searchHintView;
	VKTabLayout tabLayout;
	LinearLayout searchContainer;
	ImageView backButton;
	ModernSearchView searchView;
	ViewPager viewPager;

	MusicContainer tracksContainer;
	MusicSectionsContainer sectionsContainer;
	/**
	 * Passed to the tracks container; the holders it creates send clicks back here, and those
	 * clicks switch the pager to the concerts page.
	 */
	MusicSingleItemAdapter<MusicEmptyPlaceholderHolder.EmptyPlaceholderState, MusicEmptyPlaceholderHolder> placeholderAdapter;

	public MusicTabbedContainer(Context context, final TabbedMusicModel model)
	{
		super(context);
		this.activity = ContextExtensionsKt.toActivity(context);
		this.inflater = LayoutInflater.from(this.activity);
		LifecycleHandler.install(this.activity);

		inflater.inflate(R.layout.vkm_tabbed_container, this);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

		View searchContainerView = findViewById(R.id.search_container);
		AppBarShadowView appBarShadowView = (AppBarShadowView) findViewById(R.id.appbar_divider);
		final OnClickListener searchClickListener = this::onSearchClick;

		// Milkshake phones get the full-width search bar with a back button; tablets and the other
		// theme keep the compact container with a hint text and an icon.
		if (MilkshakeHelper.isEnabled() && !Screen.isTablet(context)) {
			searchContainerView.setVisibility(GONE);
			searchContainer = (LinearLayout) findViewById(R.id.full_search_container);
			searchContainer.setVisibility(VISIBLE);
			backButton = searchContainer.findViewById(R.id.back_button);
			searchView = searchContainer.findViewById(R.id.search_view);
			backButton.setOnClickListener(this::onBackClicked);
			// In static mode the search view forwards taps to the same listener; dispatchClick
			// wraps the call so it returns Unit to the Kotlin callback.
			searchView.setStaticMode(() -> dispatchClick(searchClickListener));
			searchView.setOnClickListener(searchClickListener);
			searchView.setHint(R.string.search_in_music);
		} else {
			ViewCompat.setElevation(searchContainerView, ResUtils.getDimension(R.dimen.app_bar_elevation));

			searchHintView = searchContainerView.findViewById(R.id.search_hint);
			searchHintView.setOnClickListener(searchClickListener);
			searchButton = searchContainerView.findViewById(R.id.search);
			// On tablets the icon only gets an image and a content description here, and no click
			// listener is attached to it.
			if (Screen.isTablet(getContext())) {
				searchButton.setImageResource(R.drawable.search_shadow_28);
				searchButton.setContentDescription(getContext().getString(R.string.search));
			} else {
				searchButton.setImageResource(R.drawable.ic_search_24);
				// On phones this icon opens music search, like the hint next to it.
				searchButton.setOnClickListener(searchClickListener);
				// Makes accessibility services visit the icon before the search container.
				searchButton.setAccessibilityTraversalBefore(R.id.search_container);
			}
		}

		tabLayout = (VKTabLayout) findViewById(R.id.tab_layout);
		// Tab order fixes page order: position 0 is the track list and position 1 the concerts
		// sections page, matching the pager adapter and the type mapping below.
		tabLayout.addTab(createTab(R.string.music_title));
		tabLayout.addTab(createTab(R.string.catalog_concerts));

		// Under Milkshake, elevation and outline providers are cleared on both the tab strip and
		// the app bar, so neither casts a shadow.
		if (MilkshakeHelper.isEnabled()) {
			tabLayout.setElevation(0);
			tabLayout.setOutlineProvider(null);
			appBarLayout.setOutlineProvider(null);
			appBarLayout.setElevation(0);
		}

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The page listener moves the tab indicator when the user swipes, and the tab listener
		// below moves the pager when the user taps a tab.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				super.onTabSelected(tab);

				// Stores the tab type in the model, points the shadow divider at the newly visible
				// page, and allows the separator only on the track list.
				int type = modelTypeForPosition(tab.getPosition());
				model.setSelectedTab(type);
				if (appBarShadowView != null) {
					appBarShadowView.attachTo(type == 0
							? tracksContainer
							: sectionsContainer);
					appBarShadowView.setSeparatorAllowed(type == 0);
				}
			}
		});

		// Runs after both tabs are added, because applyTheme walks the existing tabs.
		applyTheme();

		placeholderAdapter = MusicSingleItemAdapter.Companion.create(this::createPlaceholderHolder, null);
		MusicEmptyPlaceholderHolder.EmptyPlaceholderState defaultState = MusicEmptyPlaceholderHolder.defaultState;
		// Both pages must exist before the tab selection below, because onTabSelected attaches the
		// shadow divider to one of them.
		tracksContainer = new MusicContainer(context, model.getMusicModel(), true, false, placeholderAdapter, defaultState);
		sectionsContainer = MusicSectionsContainer.createRecommended(context, model.getSectionsModel());

		viewPager.setAdapter(new MusicPagerAdapter());
		// Restores the stored tab. For type 1, selecting the second tab fires onTabSelected and
		// moves the pager. For type 0, addTab has already selected the first tab, so
		// setCurrentItem is what puts the pager in line.
		int position = positionForModelType(model.getSelectedTab());
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		if (tab != null) {
			tab.select();
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * A ColorStateList uses its first matching entry, so the selected state must come first;
	 * EMPTY_STATE_SET then matches every other state.
	 */
	private ColorStateList createTabTextColors(int inactiveColor, int activeColor) {
		return new ColorStateList(new int[][]{
				ViewGroup.SELECTED_STATE_SET,
				ViewGroup.EMPTY_STATE_SET
		}, new int[]{
				activeColor,
				inactiveColor
		});
	}

	/**
	 * Anchors a hint at the tab's on-screen bounds and uses the hint string as its identifier, so
	 * a click on the hint hides it by that same id. Nothing is shown if the tab, its view or the
	 * activity is missing.
	 */
	private void showHint(int position, String hint) {
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		if (tab != null) {
			View tabView = tab.view;
			if (tabView != null) {
				Rect area = new Rect();
				tabView.getGlobalVisibleRect(area);
				Activity activity = ContextExtensionsKt.toActivity(tabLayout.getContext());
				if (activity != null) {
					HintBuilder hintBuilder = new HintsManager.HintBuilder(hint, area);
					hintBuilder.setOnClickListener(view -> HintsManager.hide(hint));
					hintBuilder.show(activity);
				}
			}
		}
	}

	/**
	 * Builds each tab as a custom text view: title typeface, no font padding, centered, 16dp text,
	 * no forced caps.
	 */
	private TabLayout.Tab createTab(@StringRes int titleRes) {
		TextViewColorStateListAndAlphaSupportPreV23 tabTextView = new TextViewColorStateListAndAlphaSupportPreV23(getContext());
		tabTextView.setTypeface(Font.titleTypeface());
		tabTextView.setIncludeFontPadding(false);

		tabTextView.setTextColor(createTabTextColors(
				ContextExtensionsKt.resolveColor(getContext(), R.attr.header_tab_text_inactive),
				ContextExtensionsKt.resolveColor(getContext(), R.attr.header_tab_text_active)
		));
		tabTextView.setTextColor(-1);
		tabTextView.setGravity(Gravity.CENTER);
		tabTextView.setAllCaps(false);
		tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
		tabTextView.setText(titleRes);
		TabLayout.Tab newTab = tabLayout.newTab();
		newTab.setCustomView(tabTextView);
		return newTab;
	}

	/**
	 * Both mappings send 0 to 0 and 1 to 1, and anything else to 0, so an unknown stored type
	 * falls back to the first tab.
	 */
	private static int positionForModelType(int modelType) {
		switch (modelType) {
			case 0:             return 0;
			case 1:             return 1;
			default:            return 0;
		}
	}

	private static int modelTypeForPosition(int position) {
		switch (position) {
			case 0:             return 0;
			case 1:             return 1;
			default:            return 0;
		}
	}

	/**
	 * Moves only the pager; the tab indicator follows through the page-change listener.
	 */
	private void selectConcertsPage() {
		viewPager.setCurrentItem(positionForModelType(1));
	}

	/**
	 * The adapter has exactly two pages. instantiateItem re-adds the same two container instances
	 * and destroyItem only detaches them, so each page object survives being removed and added
	 * again.
	 */
	final class MusicPagerAdapter extends UiTrackingPagerAdapter
	{
		@Override
		public int getCount()
		{
			return 2;
		}

		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public Object instantiateItem(ViewGroup viewGroup, int position)
		{
			ViewAnimator page = position == 0
					? tracksContainer
					: sectionsContainer;
			viewGroup.addView(page);
			return page;
		}

		public void destroyItem(ViewGroup viewGroup, int position, Object object)
		{
			viewGroup.removeView((View) object);
		}
	}

	/**
	 * Every click from the placeholder switches to the concerts page, whatever the view id.
	 */
	private IdClickListener<View> placeholderClickListener = new IdClickListener.Simple<View>()
	{
		@Override
		public void onIdClick(int id, View view)
		{
			MusicTabbedContainer.this.selectConcertsPage();
		}
	};

	public MusicEmptyPlaceholderHolder createPlaceholderHolder(ViewGroup viewGroup)
	{
		return new MusicEmptyPlaceholderHolder(viewGroup, placeholderClickListener);
	}

	/**
	 * Passes this container as the clicked view.
	 */
	public Unit dispatchClick(OnClickListener onClickListener)
	{
		onClickListener.onClick(this);
		return Unit.INSTANCE;
	}

	public void onSearchClick(View view) {
		AudioPlayerActivity.open(activity, new MusicSearchFragment.Builder());
	}

	public void onBackClicked(View view) {
		activity.onBackPressed();
	}

	public void onCloseClicked(View view) {
		activity.onBackPressed();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The 500 ms delay is posted on the tab strip, so the second tab has been laid out before
		// its visible bounds are read for the hint. The delay is posted again on every attach.
		tabLayout.postDelayed(this::showConcertsHint, 500);
	}

	public void showConcertsHint()
	{
		// Position 1 is the concerts tab; the string is the hint's identifier.
		showHint(1, "audio:concerts");
	}

	@Override
	public void applyTheme()
	{
		// TabLayout's tab text colors are set, but each tab shows a custom view, so every custom
		// text view also gets its own color list.
		if (MilkshakeHelper.isEnabled()) {
			int inactiveColor = ContextExtensionsKt.resolveColor(getContext(), R.attr.header_tab_text_inactive);
			int activeColor = ContextExtensionsKt.resolveColor(getContext(), R.attr.header_tab_text_active);
			tabLayout.setTabTextColors(inactiveColor, activeColor);
			for (int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (tab == null) {
					// A missing tab or custom view ends the whole method, so any later tabs keep
					// their old colors.
					return;
				}
				TextView tabText = (TextViewColorStateListAndAlphaSupportPreV23) tab.getCustomView();
				if (tabText == null) {
					return;
				}
				tabText.setTextColor(createTabTextColors(inactiveColor, activeColor));
			}
		}
	}
}
