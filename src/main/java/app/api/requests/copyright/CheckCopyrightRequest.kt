/*
 * Sends one link to wall.checkCopyrightLink and turns the answer into a flag.
 */
package app.api.requests.copyright

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** wall.checkCopyrightLink: whether [link] can stand as a post's source; a link that can't is an API error. */
class CheckCopyrightRequest(link: String) : ApiRequest<Boolean>("wall.checkCopyrightLink") {

    init {
        param("link", link)
    }

    /**
     * Only a response of exactly 1 counts as true; a missing or any other value gives false.
     */
    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
