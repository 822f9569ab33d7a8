/*
 * Turns the scheme JSON and a palette of named colours into a DialogTheme per requested name, each
 * holding one DialogThemeImpl per app theme found. parseThemes walks the names and then the
 * VKTheme values; parseImpl resolves attribute names to resource ids and colour names to palette
 * ints; bubbles builds the outgoing and incoming bubble lists. The result maps keep the order of
 * the names and of the VKTheme values.
 */
package com.vk.im.engine.utils

import android.content.Context
import android.util.SparseIntArray
import com.vk.core.ui.themes.VKTheme
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.dialogs.DialogThemeImpl
import com.vk.im.engine.models.dialogs.DialogThemeName
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the dialog themes from their scheme and palette (the assets scheme_messages.json and
 * palette_messages.json). The scheme holds each theme by its key, and in it each app theme by its
 * name in lower case:
 * `{"pink": {"vkapp_light": {"colors": {ATTR: COLOR}, "outgoing": [[24 COLORs]], "incoming": [[...]]}}}`.
 * ATTR is the name of a theme attribute of the app (its colour in that dialog theme), COLOR a
 * name of the palette; a bubble's colours are its BubbleColors in their order (bubbleColor0..23).
 * A theme, or an app theme of it, that the scheme lacks is left out.
 */
class DialogThemeParser(private val context: Context) {

    fun parseThemes(names: List<DialogThemeName>, scheme: JSONObject, palette: Map<String, Int>): Map<DialogThemeName, DialogTheme> {
        val themes = LinkedHashMap<DialogThemeName, DialogTheme>()
        for (name in names) {
            val json = scheme.optJSONObject(name.key) ?: continue
            val impls = LinkedHashMap<VKTheme, DialogThemeImpl>()
            for (theme in VKTheme.values()) {
                val impl = json.optJSONObject(theme.name.toLowerCase()) ?: continue
                impls[theme] = parseImpl(impl, palette)
            }
            // A theme whose scheme entry matches no app theme still gets a DialogTheme, with an
            // empty impl map.
            themes[name] = DialogTheme(name, impls)
        }
        return themes
    }

    private fun parseImpl(json: JSONObject, palette: Map<String, Int>): DialogThemeImpl {
        val colors = SparseIntArray()
        // A missing colors object gives an impl with no attribute colours instead of failing.
        val named = json.optJSONObject("colors") ?: JSONObject()
        for (key in named.keys()) {
            // getIdentifier returns 0 for an attribute name the app lacks, and such names are
            // skipped; an unknown colour name for a known attribute throws.
            val attr = context.resources.getIdentifier(key, "attr", context.packageName)
            if (attr != 0) colors.put(attr, color(palette, named.getString(key)))
        }
        return DialogThemeImpl(colors, bubbles(json.optJSONArray("outgoing"), palette), bubbles(json.optJSONArray("incoming"), palette))
    }

    private fun bubbles(array: JSONArray?, palette: Map<String, Int>): List<BubbleColors> {
        // Without the array the list holds one BubbleColors from its no-argument constructor, so
        // it is never empty.
        if (array == null) return listOf(BubbleColors())
        return (0 until array.length()).map { i ->
            val c = array.getJSONArray(i)
            // A shorter inner array is padded with 0: with 20 names, v[20] to v[23] are 0; names
            // past the 24th are ignored.
            val v = IntArray(24) { if (it < c.length()) color(palette, c.getString(it)) else 0 }
            BubbleColors(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
                v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23])
        }
    }

    /** A palette colour by its name (a name the palette lacks throws). */
    private fun color(palette: Map<String, Int>, name: String): Int =
        palette[name] ?: throw IllegalArgumentException("No colour $name in the palette")
}
