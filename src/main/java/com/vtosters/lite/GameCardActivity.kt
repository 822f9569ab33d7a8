/*
 * A screen that reads a game from its intent and shows only the game's title, both as its content
 * and as the window title. start builds that intent with the game and two strings.
 */
package com.vtosters.lite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.vk.dto.common.data.ApiApplication

/**
 * The page of a game, opened from where the game is shown ([EXTRA_SOURCE]) for the screen
 * [EXTRA_REF]. It shows the game's title; the game's wall is not in this build.
 */
class GameCardActivity : VKActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, app is null, so the text and the title both stay empty rather than
        // failing.
        val app = intent.getParcelableExtra<ApiApplication>(EXTRA_APP)
        setContentView(TextView(this).apply {
            text = app?.title
        })
        title = app?.title
    }

    companion object {
        const val EXTRA_APP = "app"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_REF = "ref"

        @JvmStatic
        fun start(context: Context, source: String, ref: String, app: ApiApplication) {
            // The extras are put under the same keys that onCreate reads, so the keys must stay in
            // step with EXTRA_APP.
            context.startActivity(Intent(context, GameCardActivity::class.java)
                .putExtra(EXTRA_APP, app).putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_REF, ref))
        }
    }
}
