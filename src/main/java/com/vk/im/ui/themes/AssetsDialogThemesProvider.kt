/*
 * Provides dialog themes parsed from two bundled assets: scheme_messages.json holds the scheme and
 * palette_messages.json maps colour names to colour strings. Parsing covers only Pink, Purple and
 * Orange.
 */
package com.vk.im.ui.themes

import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import com.vk.im.engine.j.DialogThemesProvider
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.dialogs.DialogThemeName
import com.vk.im.engine.utils.DialogThemeParser
import org.json.JSONObject
import java.io.InputStreamReader

class AssetsDialogThemesProvider(private val context: Context) : DialogThemesProvider {

    /**
     * Assets are read on the first getThemes call, and every later call returns the same parsed
     * map.
     */
    private val themesLazy = lazy { DialogThemeParser(context).parseThemes(themeNames, loadScheme(), loadPalette()) }

    override fun getThemes(): Map<DialogThemeName, DialogTheme> = themesLazy.value

    private fun loadScheme(): JSONObject {
        val assetsStream = InputStreamReader(context.resources.assets.open("scheme_messages.json"))
        val schemeJson = JSONObject(assetsStream.readText())
        assetsStream.close()
        return schemeJson
    }

    private fun loadPalette(): ArrayMap<String, Int> {
        val assetsStream = InputStreamReader(context.resources.assets.open("palette_messages.json"))
        val json = JSONObject(assetsStream.readText())
        assetsStream.close()

        val longNameColors = ArrayMap<String, Int>(json.length())

        // Each value goes through Color.parseColor, so one string it cannot parse throws and fails
        // the whole theme load.
        json.keys().forEach {
            longNameColors[it] = Color.parseColor(json.getString(it))
        }
        return longNameColors
    }

    private val themeNames: List<DialogThemeName>
        get() = listOf(DialogThemeName.Pink, DialogThemeName.Purple, DialogThemeName.Orange)
}
