/*
 * Hosts all screens in one fragment container under a bottom navigation bar built from TABS.
 * Choosing a tab clears the back stack and puts a fresh fragment for that tab into the container.
 * Screens opened through Delegate, which other code reaches through getNavigationDelegate, replace
 * the container's fragment too but are added to the back stack. After every back-stack change, the
 * bar is hidden for fragments marked FragmentWithoutBottomMenuBar. The activity also passes
 * activity results on to the registered resulters, lets the shown fragment handle Back first, and
 * opens a chat when it is launched with a write link.
 */
package com.vkontakte.android

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.im.ui.ImUiModuleHolder
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.ActivityResulter
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.ResulterProvider
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vtosters.lite.R
import com.vtosters.lite.VKActivity

/**
 * The launcher activity: the top-level screens behind the bottom menu bar, and the screens that
 * a Navigator opens stacked above them.
 */
class MainActivity : VKActivity(), NavigationDelegateProvider, ResulterProvider {

    /** A top-level screen: its title in the bottom menu bar and the fragment it shows. */
    class Tab(val title: Int, val fragment: () -> Fragment)

    private val delegate = Delegate(this)
    private lateinit var bottomNavigation: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Both the item id and the order are the tab's index; showTab uses that index to pick from
        // TABS.
        TABS.forEachIndexed { i, tab -> bottomNavigation.menu.add(Menu.NONE, i, i, tab.title) }
        bottomNavigation.visibility = if (TABS.isEmpty()) View.GONE else View.VISIBLE
        bottomNavigation.setOnNavigationItemSelectedListener {
            showTab(it.itemId)
            // Returning true shows the chosen item as selected.
            true
        }
        // Every push and pop, Back included, decides the bar's visibility again.
        supportFragmentManager.addOnBackStackChangedListener { updateBottomBar() }
        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // itself.
        if (savedInstanceState == null && TABS.isNotEmpty()) {
            showTab(0)
        }
        // A chat's home-screen shortcut (ImShortcutHelper.pinShortcut) opens vk.com/write<dialog id> here.
        val write = WRITE_LINK.find(intent?.data?.toString().orEmpty())
        // Group 1 is the id after write, with an optional minus sign; a link ending in write-123
        // gives -123. The check on savedInstanceState keeps recreation, such as rotation, from
        // opening the chat again.
        if (savedInstanceState == null && write != null) {
            ImUiModuleHolder.get().navigation.openChatById(this, write.groupValues[1].toInt())
        }
    }

    override fun getNavigationDelegate(): NavigationDelegate<*> = delegate

    /** The screens that hear the results of the activities started from this one (the music search). */
    private val resulters = ArrayList<ActivityResulter>()

    override fun addResulter(resulter: ActivityResulter) {
        // A resulter added twice is called twice; remove drops one entry at a time.
        resulters.add(resulter)
    }

    override fun removeResulter(resulter: ActivityResulter) {
        resulters.remove(resulter)
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Calls a snapshot, so a resulter may remove itself while it is being called.
        resulters.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /** Back goes first to the screen shown (FragmentImpl's or a catalog's onBackPressed), which may keep it. */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() {
        // Only these two fragment types are asked; they return true when they have handled Back
        // themselves.
        val kept = when (val shown = delegate.getCurrentFragment()) {
            is com.vk.core.fragments.FragmentImpl -> shown.onBackPressed()
            is com.vk.catalog2.core.fragments.CatalogFragment -> shown.onBackPressed()
            else -> false
        }
        // Otherwise the default pops the back stack, or finishes the activity when the stack is
        // empty.
        if (!kept) super.onBackPressed()
    }

    private fun showTab(index: Int) {
        val fragmentManager = supportFragmentManager
        // Popping everything first drops the screens opened on top of the old tab, so Back no
        // longer returns to them.
        fragmentManager.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // commitNow applies the replace at once, so updateBottomBar right after it already sees
        // the new fragment.
        fragmentManager.beginTransaction().replace(R.id.fragment_wrapper, TABS[index].fragment()).commitNow()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        val current = delegate.getCurrentFragment()
        // The bar is hidden when there are no tabs or when the shown fragment is marked as having
        // no bottom bar.
        bottomNavigation.visibility =
            if (TABS.isEmpty() || current is FragmentWithoutBottomMenuBar) View.GONE else View.VISIBLE
    }

    private class Delegate(activity: MainActivity) : NavigationDelegate<MainActivity>(activity) {

        override fun open(fragmentClass: Class<out Fragment>, args: Bundle): Boolean {
            // The class needs a public no-argument constructor; newInstance throws otherwise.
            val fragment = fragmentClass.newInstance()
            fragment.arguments = args
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_wrapper, fragment)
                .addToBackStack(fragmentClass.name)
                .commit()
            // Always reports the screen as opened.
            return true
        }

        override fun getCurrentFragment(): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)
    }

    companion object {
        /**
         * Anchored at both ends, so the whole data string must be the write link, with the digits
         * and an optional leading minus captured as group 1.
         */
        private val WRITE_LINK = Regex("^https://vk\\.com/write(-?\\d+)$")

        /** The top-level screens in the build, in the order of the bottom menu bar. */
        val TABS: List<Tab> = listOf(
            Tab(R.string.music_tab) { com.vk.music.fragment.MusicMainCatalogFragment() },
            Tab(R.string.menu_tab) { com.vk.menu.SearchMenuFragment() },
            Tab(R.string.messages_tab) { com.vk.im.ui.fragments.DialogsFragment() },
            Tab(R.string.feed_tab) { com.vk.newsfeed.NewsfeedFragment() }
        )
    }
}
