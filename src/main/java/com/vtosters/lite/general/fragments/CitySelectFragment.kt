/*
 * Lists the cities of a country that match a typed query and returns the one that is tapped. The
 * `Builder` stores the country id and the title, then `startForResult` swaps the picker in for the
 * calling fragment, with a target and a request code. In the view, each change of the text cancels
 * the previous request and starts a new one, so only the newest query's answer fills the list. The
 * empty query is loaded once at the start.
 */
package com.vtosters.lite.general.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vk.api.database.DatabaseGetCities
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import io.reactivex.disposables.Disposable

/**
 * Picks a city of a country: the cities whose names start with what is typed; the chosen one goes
 * back to the fragment that asked, as the Parcelable extra "city".
 */
class CitySelectFragment : FragmentImpl() {

    class Builder(countryId: Int) : Navigator(CitySelectFragment::class.java) {
        init {
            args.putInt(KEY_COUNTRY_ID, countryId)
        }

        fun setTitle(title: String): Builder {
            args.putString(NavigatorKeys.TITLE, title)
            return this
        }

        /** Shows the picker in place of [fragment], which gets the result in onActivityResult. */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            val picker = fragment()
            @Suppress("DEPRECATION")
            picker.setTargetFragment(fragment, requestCode)
            // The picker takes the caller's own container id, and the back stack entry lets the
            // back button bring the caller back.
            fragment.parentFragmentManager.beginTransaction()
                .replace(fragment.id, picker)
                .addToBackStack(null)
                .commit()
        }
    }

    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = Screen.dp(16)
        val countryId = requireArguments().getInt(KEY_COUNTRY_ID)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The hint is the title given to `setTitle`, or nothing when no title was set.
        val query = EditText(context).apply { hint = requireArguments().getString(NavigatorKeys.TITLE) }
        fun load(text: String) {
            // Disposing the previous request first keeps a slow answer for an older query from
            // overwriting the list of a newer one.
            request?.dispose()
            request = DatabaseGetCities(countryId, text).toUiObservable().subscribe({ cities ->
                list.removeAllViews()
                cities.forEach { city ->
                    list.addView(TextView(context).apply {
                        this.text = city.title
                        textSize = 16f
                        setPadding(0, pad / 2, 0, pad / 2)
                        setOnClickListener {
                            setResult(Activity.RESULT_OK, Intent().putExtra("city", city))
                            finish()
                        }
                    })
                }
            }, { })
            // Each request is also registered with `disposeOnDestroy`, so a request still running
            // when the fragment is destroyed is disposed too.
            request?.let { disposeOnDestroy(it) }
        }
        query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = load(s?.toString().orEmpty())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Shows the matches for an empty query before anything is typed.
        load("")
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(query)
            addView(list)
        }
    }

    companion object {
        private const val KEY_COUNTRY_ID = "country_id"
    }
}
