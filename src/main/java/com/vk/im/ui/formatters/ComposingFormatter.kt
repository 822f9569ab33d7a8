package com.vk.im.ui.formatters

import android.content.Context
import android.text.SpannableStringBuilder

import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.resolveBooleanAttr
import com.vk.extensions.setForegroundColor
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
class ComposingFormatter(private val context: Context) {
    /**
     * The scratch list and builders are reused across calls, so an instance must not be used from
     * several threads at once.
     */
    private val tempComposings = ArrayList<MsgComposing>()
    private val tempSbResult = SpannableStringBuilder()
    private val tempSbName = SpannableStringBuilder()
    /**
     * The theme flag is read once at construction and fixes the string resources and name
     * colouring for this instance's lifetime.
     */
    private val isNewTheme =
        context.resolveBooleanAttr(R.attr.im_new_theme)

    private val typingTwoResId = if (isNewTheme) R.string.vkim_typing_two_new else R.string.vkim_typing_two
    private val typingManyResId = if (isNewTheme) R.plurals.vkim_typing_many_new else R.plurals.vkim_typing_many

    /**
     * Возвращает короткое имя пользователя в формате
     * Фамилия И.
     * Если короткое имя пустое то оно отбрасывается
     *
     * @param profile Пользователь, которому необходимо получить "короткое" имя
     *
     * @return Короткое имя
     */
    private fun formatShortName(profile: Profile): String {
        val fullName = profile.getFullNameInCase(UserNameCase.NOM)
        val shortName = profile.getShortNameInCase(UserNameCase.NOM)
        tempSbName.clear()
        tempSbName.append(fullName)
        if (shortName.isNotBlank()) {
            // A blank short name adds nothing. Otherwise only its first character plus a period is
            // appended, e.g. "Ivan" becomes " I.".
            tempSbName.append(' ').append(shortName[0]).append('.')
        }
        return tempSbName.toString()
    }

    /**
     * Добавить строку печатания/записи аудиосообщения
     *
     * @param builder куда добавляется строка
     * @param type тип(ввод, аудиосообщение)
     */
    private fun appendComposingType(builder: SpannableStringBuilder, type: ComposingType) {
        // Types other than TEXT and AUDIO append nothing.
        if (type === ComposingType.TEXT) {
            builder.append(context.getString(R.string.vkim_typing_default))
        }
        if (type === ComposingType.AUDIO) {
            builder.append(context.getString(R.string.vkim_reecording_default))
        }
    }

    /**
     * Отфильтровать композинги и положить их в tempComposings
     * Оставляет только композинги пользователей, которые есть в profiles
     *
     * @param composings Входящие композинги
     */
    private fun filterComposing(
        composings: List<MsgComposing>,
        profiles: ProfilesSimpleInfo,
        tempComposings: MutableList<MsgComposing>
    ) {
        var i = 0
        val size = composings.size
        while (i < size) {
            val composing = composings[i]
            // Composings from members missing in profiles are dropped, so the "!!" lookups below
            // only see known members.
            if (profiles.containsMember(composing.member)) {
                tempComposings.add(composing)
            }
            i++
        }
    }

    /**
     * Форматировать композинг печатания/записи аудиосообщений с указанием пользователей которые это делают
     *
     * Возможные форматы:
     * 1)
     * Имя Ф. печатает...
     * Имя Ф. записывает аудио...
     *
     * 2)
     * Имя Ф. и Имя Ф. печатают...
     *
     * 3)
     * Имя Ф. и 3 других печатают...
     *
     * @param composings Композинги, по которым формировать текст
     * @param profiles Данные по пользователям, которые необходимо использовать при форматировании текста
     * @param dialog Диалог, для которого формируется текст
     *
     * @return Текст печатания/записи аудиосообщений с указанием пользователей которые это делают
     */
    fun getComposingText(
        composings: List<MsgComposing>,
        dialog: Dialog,
        profiles: ProfilesSimpleInfo
    ): CharSequence {
        tempSbResult.clear()
        appendDialogComposing(composings, dialog, profiles, tempSbResult)
        return tempSbResult.toString()
    }

    fun appendProfileComposing(
        profile: Profile?,
        type: ComposingType,
        builder: SpannableStringBuilder
    ) {
        profile ?: return
        appendComposingType(builder, type)
    }

    /**
     * Append composing text
     */
    fun appendComposingText(
        profiles: ProfilesSimpleInfo,
        composings: List<MsgComposing>,
        dialog: Dialog,
        builder: SpannableStringBuilder
    ) {
        val profile = profiles.getProfile(dialog.getMember().id, dialog.getMember().type)
        // When the dialog peer has a profile, only the first composing's type is shown, with no
        // name.
        if (profile != null && !composings.isEmpty()) {
            appendProfileComposing(profile, composings.first().type, builder)
        } else if (dialog.isChat() && !composings.isEmpty()) {
            appendTypingNames(composings, profiles, builder)
        }

        if (isNewTheme) {
            if (builder.isNotEmpty()) {
                // The colour span covers everything in the builder, including any text that was
                // already there before this call.
                builder.setForegroundColor(VKThemeHelper.resolveColor(R.attr.text_name), 0, builder.length)
            }
        }
    }

    fun appendTypingNames(
        composings: List<MsgComposing>?,
        profiles: ProfilesSimpleInfo?,
        builder: SpannableStringBuilder
    ) {
        if (composings == null || profiles == null) {
            builder.append(EMPTY)
            return
        }
        tempComposings.clear()
        filterComposing(composings, profiles, tempComposings)
        val composingsCount = tempComposings.size
        if (composingsCount == 0) {
            builder.append(EMPTY)
        } else if (composingsCount == 1) {
            val nameUserProfile = profiles.findProfile(tempComposings[0].member)!!
            // The type comes from the first unfiltered composing, which may belong to a member
            // filtered out above.
            val type = composings.first().type
            builder.append(formatShortName(nameUserProfile)).append(" ")
            appendComposingType(builder, type)
        } else if (composingsCount == 2) {
            val profile1 = profiles.findProfile(tempComposings[0].member)!!
            val profile2 = profiles.findProfile(tempComposings[1].member)!!
            val text =
                context.getString(typingTwoResId, formatShortName(profile1), formatShortName(profile2))
            builder.append(text)
        } else {
            val profile1 = profiles.findProfile(tempComposings[0].member)!!
            // The count excludes the named user. For example, 4 composings render the first name
            // plus 3 others, and that 3 also picks the plural form.
            val strComposition =
                context.resources.getQuantityString(typingManyResId, composingsCount - 1, formatShortName(profile1), composingsCount - 1)
            builder.append(strComposition)
        }
    }

    /**
     * Append composing text from dialog
     */
    fun appendDialogComposing(
        composings: List<MsgComposing>?,
        dialog: Dialog?,
        profiles: ProfilesSimpleInfo?,
        builder: SpannableStringBuilder
    ) {
        if (composings == null || dialog == null || profiles == null) {
            builder.append(EMPTY)
            return
        }
        // This profile is used only for non-chat dialogs (a chat's id names no profile). Chats
        // always list the typing names.
        val profile = if (dialog.isChat()) null else profiles[dialog.id]
        if (dialog.isChat()) {
            appendTypingNames(composings, profiles, builder)
        } else if (profile != null) {
            val profileId = dialog.id
            val composing = composings.firstOrNull { it.member.id == profileId }
            // If the peer has no composing entry, the text defaults to typing.
            val type = composing?.type ?: ComposingType.TEXT
            appendProfileComposing(profile, type, builder)
        } else {
            builder.append(EMPTY)
        }
    }

    companion object {
        private const val EMPTY = ""
    }

}
