/*
 * Screen that walks a user through a feedback poll one question at a time. The presenter holds the
 * poll state, and this fragment only renders what it is told. Once the layout exists, the
 * presenter receives onCreate, onRestoreState and onViewCreated, in that order. It then calls back
 * into showQuestion, setTitle, setProgress, setCompletion and showCompletion. Each question shows
 * its example posts in a tabbed ViewPager, and the answer buttons appear only after the user
 * leaves the first tab, either by swiping or through the next button. Back navigation asks for
 * confirmation while answers exist and the poll is not finished.
 */
package com.vk.newsfeed.feedback

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.extensions.onClick
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.fragments.FragmentManagerImpl
import com.vk.core.fragments.FragmentStatePagerAdapterImpl
import com.vk.core.view.VKTabLayout
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.extensions.ResourcesExt
import com.vk.extensions.setVisible
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.ScrolledToTop
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.ui.ToolbarHelper
import java.lang.ref.WeakReference

class NewsfeedFeedbackPollFragment : BaseMvpFragment<NewsfeedFeedbackPollContract>(),
    NewsfeedFeedbackPollView,
    FragmentWithoutBottomMenuBar,
    TabLayout.OnTabSelectedListener {

    /**
     * Created when the fragment is constructed, so it already exists before onViewCreated hands it
     * the arguments. The view fields below are nulled in onDestroyView, so every access to them
     * goes through a safe call.
     */
    override var presenter: NewsfeedFeedbackPollContract? = NewsfeedFeedbackPollPresenter(view = this)

    private var toolbar: Toolbar? = null

    private var tabLayout: VKTabLayout? = null

    private var pager: ViewPager? = null

    private var stubView: View? = null

    private var pagerAdapter: QuestionPagerAdapter? = null

    private var questionView: TextView? = null

    private var answersLayout: LinearLayout? = null

    private var nextButton: TextView? = null

    private var gratitudeView: View? = null

    private var gratitudeTitleView: TextView? = null

    private var gratitudeSubtitleView: TextView? = null

    private var gratitudeFooterView: TextView? = null

    /**
     * True only when the presenter exists, reports at least one answer and is not finished. A null
     * presenter gives a null run result, which is not equal to true, so the method returns false.
     */
    private fun hasUnsavedAnswers(): Boolean {
        return presenter?.run {
            this.hasAnswers() && !this.isFinished()
        } == true
    }

    /**
     * Swaps the next button for the answer row; showQuestion performs the reverse swap for each
     * new question.
     */
    private fun showAnswersView() {
        nextButton?.setVisible(false)
        answersLayout?.setVisible(true)
    }

    /**
     * The positive button dismisses the dialog and finishes the fragment, while the negative
     * button only dismisses. Nothing is shown when the fragment has no activity.
     */
    private fun showExitDialog() {
        activity?.let { activity ->
            VkAlertDialog.Builder(activity)
                .setTitle(R.string.feedback_poll_exit_dialog_title)
                .setMessage(R.string.feedback_poll_exit_dialog_desc)
                .setPositiveButton(R.string.details_continue_dialog) { dialog, _ ->
                    dialog.dismiss()

                    finish()
                }
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
        }
    }

    /**
     * Builds one themed button per answer. A tap records the answer and then asks the presenter
     * for the next question, in that order, so the answer is stored before the next question is
     * requested.
     */
    private fun addAnswerButton(layout: LinearLayout?, item: FeedbackPoll.Answer) {
        val tv = AppCompatTextView(ContextThemeWrapper(context, R.style.FeedbackPollAnswerButton), null, 0)

        tv.text = item.text
        tv.setIncludeFontPadding(false)

        tv.onClick {
            presenter?.onAnswer(item)
            presenter?.onNextQuestion()
        }

        // Zero width with weight 1 makes the buttons share the row equally; for example, three
        // answers each get a third of the width.
        val params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )

        layout?.addView(tv, params)
    }

    /**
     * Uses the shared navigation setup when it succeeds. Only when that returns false does it
     * install the dismiss icon and the given back handler; a null handler leaves the navigation
     * button without a click listener.
     */
    private fun setupToolbar(toolbar: Toolbar, fragment: FragmentImpl, onBackClickListener: ((view: View) -> Unit)?) {
        if (!ToolbarHelper.setupNavigation(fragment, toolbar)) {
            ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_dismiss_shadow_white_24)
            toolbar.setNavigationOnClickListener(onBackClickListener?.let { View.OnClickListener(it) })
        }
    }

    override fun onPollMissing() {
        finish()
    }

    /**
     * Tapping the current tab again scrolls that page to its top, but only if its fragment is
     * still alive and implements ScrolledToTop.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        val fragment = pagerAdapter?.getFragmentAt(tab.position)

        if (fragment is ScrolledToTop) {
            fragment.scrollToTop()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // ignore
    }

    /**
     * Any tab other than the first reveals the answer buttons, and they stay visible until the
     * next showQuestion hides them.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (tab.position == 0) return
        showAnswersView()
    }

    /**
     * Switches from question mode to the thank-you view. The progress subtitle is cleared, and the
     * tabs, pager and stub are hidden.
     */
    override fun showCompletion() {
        toolbar?.setTitleTextAppearance(context, 2131951893)
        toolbar?.subtitle = null

        tabLayout?.setVisible(false)
        pager?.setVisible(false)
        stubView?.setVisible(false)
        gratitudeView?.setVisible(true)
    }

    /**
     * Loads the new question's entries and jumps to the first page without animation, then
     * rebuilds the answer row from scratch. The answers start hidden and the next button visible,
     * so the user sees the first entry before answering.
     */
    override fun showQuestion(question: FeedbackPoll.Question) {
        pagerAdapter?.setQuestions(question.entries)
        pager?.setCurrentItem(0, false)

        questionView?.text = question.text

        answersLayout?.removeAllViews()
        for (answer in question.answers) {
            addAnswerButton(answersLayout, answer)
        }

        answersLayout?.setVisible(false)
        nextButton?.text = question.buttonText
        nextButton?.setVisible(true)
    }

    override fun setTitle(title: CharSequence?) {
        toolbar?.title = title
    }

    /**
     * Example: current 2 and total 5 are formatted into feedback_poll_subtitle and set as the
     * toolbar subtitle.
     */
    override fun setProgress(current: Int, total: Int) {
        toolbar?.subtitle = getString(R.string.feedback_poll_subtitle, current, total)
    }

    override fun setCompletion(gratitude: FeedbackPoll.Gratitude) {
        gratitudeTitleView?.text = gratitude.title
        gratitudeSubtitleView?.text = gratitude.subtitle
        gratitudeFooterView?.text = gratitude.footer
    }

    /**
     * Consumes the back press by showing the exit dialog while unsaved answers exist; otherwise
     * the default handling decides.
     */
    override fun onBackPressed(): Boolean {
        return if (hasUnsavedAnswers()) {
            showExitDialog()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_newsfeed_feedback_poll, container, false)

        // The toolbar is looked up as optional, and its setup is skipped if it is absent. The back
        // handler mirrors onBackPressed: it asks for confirmation when answers are unsaved and
        // closes the screen otherwise.
        toolbar = view.findViewById<Toolbar?>(R.id.toolbar)?.also { toolbar ->
            setupToolbar(toolbar, this@NewsfeedFeedbackPollFragment) {
                if (hasUnsavedAnswers()) {
                    showExitDialog()
                } else {
                    finish()
                }
            }

            toolbar.setTitleTextAppearance(context, R.style.ToolbarTitleViewTheme_InFeedback)
            toolbar.setSubtitleTextAppearance(context, R.style.ToolbarSubTitleViewTheme_InFeedback)
        }

        // An offscreenPageLimit of 1 keeps only the neighbouring pages alive. The adapter is
        // created and assigned here, before the tab layout is bound, so the tabs can read the page
        // titles.
        pager = view.findViewById<ViewPager>(R.id.pager).apply {
            offscreenPageLimit = 1

            pagerAdapter = QuestionPagerAdapter(this@NewsfeedFeedbackPollFragment.getFragmentManagerImpl())
            adapter = pagerAdapter
        }

        // Binding to the pager builds one tab per question entry from getPageTitle. This fragment
        // also listens for tab selection so it can reveal the answers.
        tabLayout = view.findViewById<VKTabLayout>(R.id.tabLayout).apply {
            setupWithViewPager(pager)
            addOnTabSelectedListener(this@NewsfeedFeedbackPollFragment)
        }

        stubView = view.findViewById(R.id.stub_view)

        questionView = view.findViewById(R.id.question_view)

        // A transparent divider, 8dp wide, spaces the answer buttons horizontally; a LinearLayout
        // draws dividers only where its showDividers setting asks for them.
        answersLayout = view.findViewById<LinearLayout>(R.id.answers_motion_layout).apply {
            val divider = ShapeDrawable(RectShape()).apply {
                intrinsicWidth = ResourcesExt.dpToPx(this@NewsfeedFeedbackPollFragment.resources, 8f)
                paint.color = Color.TRANSPARENT
            }
            dividerDrawable = divider
        }

        // Moves to the second page with animation, which fires onTabSelected and so reveals the
        // answers.
        nextButton = view.findViewById<TextView>(R.id.next_view).apply {
            onClick {
                pager?.setCurrentItem(1, true)
            }
        }

        gratitudeView = view.findViewById(R.id.gratitude_view)

        gratitudeTitleView = view.findViewById(R.id.gratitude_title_view)

        gratitudeSubtitleView = view.findViewById(R.id.gratitude_subtitle_view)

        // Tapping the footer of the thank-you view closes the screen.
        gratitudeFooterView = view.findViewById<TextView>(R.id.gratitude_footer_view).apply {
            onClick {
                finish()
            }
        }

        return view
    }

    /**
     * Drops the view references so the destroyed view hierarchy is not retained while the fragment
     * instance lives on.
     */
    override fun onDestroyView() {
        toolbar = null
        tabLayout = null
        pager = null
        questionView = null
        answersLayout = null
        nextButton = null
        gratitudeView = null
        gratitudeTitleView = null
        gratitudeSubtitleView = null
        gratitudeFooterView = null
        stubView = null

        super.onDestroyView()
    }

    /**
     * The presenter receives the arguments first, then the saved state. Only after the base class
     * call is it told that the view exists, and by then all view fields from onCreateView are
     * assigned for its callbacks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter?.onCreate(arguments)
        presenter?.onRestoreState(savedInstanceState)

        super.onViewCreated(view, savedInstanceState)
        presenter?.onViewCreated()
    }

    /**
     * Stores the presenter's state bundle under feedback_poll_state when the presenter returns
     * one; nothing is written otherwise.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        presenter?.onSaveInstanceState()?.let {
            outState.putBundle("feedback_poll_state", it)
        }
    }

    /**
     * Pager adapter with one page fragment per question entry, each built through the page
     * navigator from that entry's post.
     */
    private class QuestionPagerAdapter(fm: FragmentManagerImpl) : FragmentStatePagerAdapterImpl(fm, true) {

        private val questions = mutableListOf<FeedbackPoll.QuestionEntry>()

        /**
         * Weak references to the created page fragments, keyed by position. They let
         * onTabReselected reach a live page without keeping it alive.
         */
        private val fragmentRefs = SparseArray<WeakReference<FragmentImpl>>()

        /**
         * Clears the cached references and entries before notifying the pager. Because
         * getItemPosition returns POSITION_NONE, the pager then drops every existing page, so a
         * new question never shows pages from the previous one.
         */
        fun setQuestions(items: List<FeedbackPoll.QuestionEntry>) {
            fragmentRefs.clear()
            questions.clear()

            questions.addAll(items)
            notifyDataSetChanged()
        }

        fun getFragmentAt(position: Int): FragmentImpl? {
            return fragmentRefs[position]?.get()
        }

        override fun getCount(): Int {
            return questions.size
        }

        /**
         * Each new fragment is remembered at its position, and a later call for the same position
         * replaces that reference.
         */
        override fun getItem(position: Int): FragmentImpl {
            return NewsfeedFeedbackPollPageFragment.PollPageNavigator(questions[position].newsEntry)
                .fragment().let { it as FragmentImpl }.also {
                    fragmentRefs.put(position, WeakReference(it))
                }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return questions[position].getTitle()
        }

        /**
         * Reports every page as gone, so notifyDataSetChanged recreates all pages.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Carries the whole poll as the parcelable payload; the presenter receives it through
     * onCreate(arguments).
     */
    class FeedbackPollNavigator(payload: FeedbackPoll) : Navigator(NewsfeedFeedbackPollFragment::class.java) {

        init {
            args.putParcelable(NavigatorKeys.PAYLOAD, payload)
        }
    }
}
