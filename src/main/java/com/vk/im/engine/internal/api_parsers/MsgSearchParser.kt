/*
 * Turns a search response into dialog and message models, appending them to lists the caller
 * passes in and merging the response's profile data into the caller's ProfilesSimpleInfo. Both
 * methods merge that profile data before parsing items, so the item parsers can already see it.
 * Any JSONException is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import org.json.JSONException
import org.json.JSONObject

object MsgSearchParser {
  fun parseDialogs(
      response: String,
      dialogs: MutableList<DialogApiModel>,
      info: ProfilesSimpleInfo
  ) {
    try {
      val main = JSONObject(response).getJSONObject("response")
      val jItems = main.getJSONArray("items")
      // Each conversation is parsed with the already merged info and appended in response order;
      // whatever the list held before is kept.
      info.merge(ProfilesParser.parseProfiles(main))
      if (jItems != null) {
        for (i in 0 until jItems.length()) {
          val jConversation = jItems.getJSONObject(i)
          val dialog = ConversationParser.parseConversation(jConversation, info)
          dialogs.add(dialog)
        }
      }
    } catch (ex: JSONException) {
      throw VKApiIllegalResponseException(ex)
    }
  }

  fun parseMessagesAndDialogs(
      response: String,
      messages: MutableList<Msg>,
      dialogs: MutableList<DialogApiModel>,
      info: ProfilesSimpleInfo
  ) {
    try {
      val response = JSONObject(response).getJSONObject("response")
      val items = response.getJSONArray("items")
      // Both arrays are required: a missing "items" or "conversations" key throws here, before
      // info or either list is changed.
      val conversations = response.getJSONArray("conversations")
      info.merge(ProfilesParser.parseProfiles(response))
      MsgApiParser.parseMessages(items, info, messages)
      ConversationParser.parseConversations(conversations, info, dialogs)
    } catch (ex: JSONException) {
      throw VKApiIllegalResponseException(ex)
    }
  }
}
