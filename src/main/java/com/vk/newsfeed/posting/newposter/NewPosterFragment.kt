/*
 * Hosts a screen with a rounded 4:3 image, a title text, a centered button area and a horizontal
 * color list, all driven by NewPosterPresenter through the contract methods. Each contract method
 * pushes one value into a single cached child view or into the color adapter. onCreate builds the
 * presenter and the adapter before any view exists, onCreateView binds the views, and
 * onViewCreated then calls initView so the presenter's first updates land on real views. User
 * input goes the other way: clicks, the save menu item, color picks and activity results are all
 * forwarded to the presenter.
 */
package com.vk.newsfeed.posting.newposter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.widget.AspectRatioFrameLayout
import com.vk.attachpicker.widget.AspectRatioLinearLayout
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.getDimen
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.getFontCompat
import com.vk.extensions.isClickLocked
import com.vk.extensions.setClickListener
import com.vk.extensions.setVisible
import com.vk.lists.l0.BoundariesSpacesItemDecoration
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import io.reactivex.disposables.Disposable

class NewPosterFragment : BaseMvpFragment<NewPosterPresenterContract>(), NewPosterContract, FragmentWithoutBottomMenuBar, FragmentWhiteStatusBar, View.OnClickListener {

    /**
     * Created in onCreate; setTextColor and setColorOptions use it unchecked, so they must not run
     * before onCreate.
     */
    private lateinit var colorAdapter: NewPosterColorListAdapter
    /**
     * These view references are bound in onCreateView and cleared in onDestroyView, so every use
     * goes through ?. and does nothing while no view exists.
     */
    private var buttonContainer: ViewGroup? = null
    private var hintView: TextView? = null
    private var imageView: NewPosterImageView? = null
    private var titleView: TextView? = null
    private var imageContainer: ViewGroup? = null
    private var actionView: View? = null
    private var actionDivider: View? = null
    private var colorList: RecyclerView? = null

    override var presenter: NewPosterPresenterContract? = null
    /**
     * The lambda reads presenter when a color is tapped, not when the listener is built, so it
     * sees the instance that onCreate assigns after this initializer has run.
     */
    private val colorClickListener = ColorItemClickListener { presenter?.setWindowColor(it) }

    /**
     *  Контракты
     */
    override fun setLoadingVisible(visible: Boolean) {
        // Shows or hides the centered 4:3 button container that handles the add_text click.
        buttonContainer?.setVisible(visible)
    }

    override fun setSaveButtonEnabled(enabled: Boolean) {
        // Controls the visibility of the whole 4:3 image container.
        imageContainer?.setVisible(enabled)
    }

    override fun setAttachmentsVisible(visible: Boolean) {
        // The cancel action and its divider are always shown or hidden together.
        actionView?.setVisible(visible)
        actionDivider?.setVisible(visible)
    }

    override fun setSelectedColorIndex(index: Int) {
        // The value is applied as the title's text size in raw pixels, e.g. 48 gives a 48px title.
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, index.toFloat())
    }

    override fun setPollEnabled(enabled: Boolean) {
        // Toggles the progress_text view.
        hintView?.setVisible(enabled)
    }

    override fun setTextColor(@ColorInt color: Int) {
        // Looks the color up by value, so with duplicate values the first match wins, and an
        // unknown color (index -1) leaves the current selection untouched.
        val index = colorAdapter.getItems().indexOf(color)
        if (index >= 0) {
            colorAdapter.selectItem(null, index, null)
        }
    }

    override fun setPhotoEditingEnabled(editing: Boolean) {
        // Turning this on lets onCreateOptionsMenu inflate the menu whose save item is handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(editing)
    }

    override fun startIntent(intent: Intent?) {
        // Hands the intent back to the caller as an OK result and then finishes the screen.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setBackgroundBitmap(image: Bitmap?) {
        imageView?.setImageBitmap(image)
    }

    override fun trackSubscription(subscription: Disposable) {
        disposeOnDestroy(subscription)
    }

    override fun setDescription(description: String?) {
        titleView?.text = description
    }

    override fun setDraftVisible(visible: Boolean) {
        colorList?.setVisible(visible)
    }

    override fun setHint(text: String) {
        // The hint appears as a toast; hintView is not touched here.
        ToastUtils.showToast(text)
    }

    override fun setAccentColor(@ColorInt color: Int) {
        // The accent color is applied to the title text.
        titleView?.setTextColor(color)
    }

    override fun setColorOptions(colors: List<Int>) {
        colorAdapter.updateColors(colors)
    }

    /**
     *  Андроид
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter gets every result after the base class, whatever the request code.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onClick(v: View?) {
        // Only the centered button container and the cancel action register this listener; a null
        // view or any other id is ignored.
        when (v?.id) {
            R.id.add_text -> presenter?.hideKeyboard()
            R.id.cancel -> presenter?.closeScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empty bundles stand in for missing arguments or saved state, so the presenter never
        // receives null.
        presenter = NewPosterPresenter(this, arguments ?: Bundle.EMPTY, savedInstanceState
                ?: Bundle.EMPTY)
        // Must exist before onCreateView attaches it to the color list.
        colorAdapter = NewPosterColorListAdapter(colorClickListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Reached only after setPhotoEditingEnabled(true) has turned the options menu on.
        inflater.inflate(R.menu.add_text, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_new_poster, container, false) as ViewGroup

        /**
         *  Настройка тулбара и бэка
         */
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)

        val hostActivity = activity as? AppCompatActivity
        // A host that is not an AppCompatActivity makes the !! throw, since the toolbar becomes
        // the support action bar.
        hostActivity!!.setSupportActionBar(toolbar)

        val back = hostActivity.getDrawableCompat(R.drawable.ic_clear_24)
        // The close icon takes the theme's header tint; if the drawable cannot be loaded, the tint
        // is skipped and null is passed as the indicator.
        back?.setColorFilter(VKThemeHelper.resolveColor(R.attr.header_tint), PorterDuff.Mode.SRC_IN)

        hostActivity.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(back)
        }

        /**
         *  Настройка фона с аспектом
         */
        imageView = root.findViewById<NewPosterImageView>(R.id.image).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // With no context the radius falls back to 0, giving square corners.
            radius = this@NewPosterFragment.context?.getDimen(R.dimen.post_card_corners_radius) ?: 0f
        }
        imageContainer = root.findViewById<AspectRatioFrameLayout>(R.id.content).apply {
            // The image container and the button container below get identical 4:3 settings with a
            // 500dp width cap.
            setAspectRatio(4f / 3f)
            setMaxWidth(Screen.dp(500))
            setCheckAvailableAspectRatio(false)
        }
        /**
         *  Настройка заголовка
         */
        titleView = root.findViewById<TextView>(R.id.title).apply {
            typeface = this@NewPosterFragment.context?.getFontCompat(R.font.vk_sans_display_medium)
        }

        /**
         *  Настройка кнопок по центру
         */
        buttonContainer = root.findViewById<AspectRatioLinearLayout>(R.id.add_text).apply {
            setAspectRatio(4f / 3f)
            setMaxWidth(Screen.dp(500))
            setCheckAvailableAspectRatio(false)
            setClickListener(this@NewPosterFragment)
        }

        val buttonsGroup = root.findViewById<ViewGroup>(2131364095)
        val buttonsTitle = root.findViewById<TextView>(2131364100)
        hintView = root.findViewById<TextView>(R.id.progress_text)
        // Taps on the cancel action reach onClick, which asks the presenter to close the screen.
        actionView = root.findViewById<View>(R.id.cancel).apply { setClickListener(this@NewPosterFragment) }
        actionDivider = root.findViewById<View>(R.id.cancel_divider)

        /**
         *  Настройка списка выбора цветов
         */
        colorList = root.findViewById<RecyclerView>(R.id.colors).apply {
            // Attaches the adapter created in onCreate as a horizontal, non-reversed list.
            adapter = colorAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(BoundariesSpacesItemDecoration(Screen.dp(8), Screen.dp(16), true))
        }

        val saveIcon = toolbar.overflowIcon
        if (saveIcon != null) {
            // The overflow icon is wrapped before tinting and set back on the toolbar; a toolbar
            // without one is left unchanged.
            val drawable = DrawableCompat.wrap(saveIcon)
            DrawableCompat.setTint(drawable, VKThemeHelper.resolveColor(R.attr.accent));
            toolbar.overflowIcon = drawable;
        }
        return root
    }

    override fun onDestroyView() {
        // With every reference cleared, contract calls that arrive after the view is gone do
        // nothing instead of touching detached views.
        titleView = null
        imageContainer = null
        imageView = null
        buttonContainer = null
        hintView = null
        actionView = null
        actionDivider = null
        colorList = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While clicks are locked, the item goes to the base handling, so the save item never
        // reaches the presenter.
        if (isClickLocked()) return super.onOptionsItemSelected(item)
        return when (item.itemId) {
            R.id.save -> {
                // The save item asks the presenter to show the keyboard and consumes the event.
                presenter?.showKeyboard()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter writes its state first; after recreation onCreate passes that bundle back
        // to a new presenter.
        presenter?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener removes itself after the first layout, so the title's side padding is set
        // once, from its first laid-out width.
        titleView?.addOnLayoutChangeListener(PaddingLayoutListener())
        presenter?.initView()
    }
}
