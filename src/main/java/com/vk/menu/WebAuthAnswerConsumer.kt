/*
 * Rx consumer that stores the token of each web auth answer through MenuUtils.saveToken.
 */
package com.vk.menu

import com.vk.auth.api.models.WebAuthAnswer
import io.reactivex.functions.Consumer

internal object WebAuthAnswerConsumer : Consumer<WebAuthAnswer> {

    override fun accept(webAuthAnswer: WebAuthAnswer) {
        MenuUtils.saveToken(webAuthAnswer.token)
    }
}
