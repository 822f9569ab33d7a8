package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import androidx.annotation.FloatRange;

import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.engine.models.messages.WithUserContent;
import com.vk.im.engine.utils.collection.IntArrayList;

/**
 * Callbacks the message list adapter and its part holders use to report user actions; positions
 * are adapter positions, not layout positions.
 */
public interface MsgListAdapterCallback {
    /**
     * Обновление списка сообщений.
     */
    abstract void onRefresh();

    /**
     * Нажатие на элемент списка.
     *
     * @param adapterPosition позиция в адаптере
     */
    abstract void onEntryClick(int adapterPosition);

    /**
     * Аналогично {@link #onEntryClick(int)}
     *
     * @param adapterPosition позиция в адаптере
     */
    abstract void onEntryLongClick(int adapterPosition);

    /**
     * Нажатие на изображение.
     *
     * @param images изображение
     * @param msg    сообщение в котором находится изображение
     */
    abstract void onImageClick(ImageList images, Msg msg, int index);

    /**
     * Нажатие на ссылку.
     *
     * @param url             url ссылки
     * @param adapterPosition позиция в адаптере
     */
    abstract void onLinkClick(String url, int adapterPosition);

    /**
     * Нажатие на участника чата.
     *
     * @param member участник
     */
    abstract void onMemberClick(Member member);

    /**
     * Нажатие на сообщение.
     *
     * @param msg сообщение
     */
    abstract void onMsgClick(Msg msg);

    /**
     * Нажатие на sticker
     */
    abstract void onStickerClick(Msg msg, Sticker sticker);

    /**
     * The sticker part has shown its sticker (kept in its attach).
     */
    void onStickerLoaded(Msg msg, Sticker sticker);

    /**
     * Нажатие на пересланное сообщение.
     *
     * @param msg    сообщение, в котором пересланное находится
     * @param nested пересланное сообщение
     */
    abstract void onNestedMsgClick(Msg msg, NestedMsg nested);

    /**
     * Нажатие на вложение, переданное в пересланном сообщении.
     *
     * @param msg    сообщение, в котором пересланное сообщение находится
     * @param nested пересланное сообщение, в котором вложение находится
     * @param attach вложение
     */
    abstract void onNestedAttachClick(Msg msg, NestedMsg nested, Attach attach);


    /**
     * Долгое нажатие на вложение, переданное в пересланном сообщении.
     *
     * @param msg    сообщение, в котором пересланное сообщение находится
     * @param nested пересланное сообщение, в котором вложение находится
     * @param attach вложение
     */
    abstract void onNestedAttachLongClick(Msg msg, NestedMsg nested, Attach attach);

    /**
     * Нажатие на аудио-сообщение, переданное в пересланном сообщении.
     *
     * @param msg      сообщение, в котором пересланное сообщение находится
     * @param nested   пересланное сообщение, в котором вложение находится
     * @param audioMsg аудио-сообщение
     */
    abstract void onNestedAudioMsgClick(Msg msg, NestedMsg nested,
            AttachAudioMsg audioMsg);

    /**
     * Нажатие на источник отправки сообщения.
     *
     * @param kind тип источника
     */
    abstract void onSendSourceClick(MsgSendSource.Kind kind);

    /**
     * Нажатие Play на аудиозаписи.
     *
     * @param msg   сообщение в котором находится аудио
     * @param audio аудиозапись
     */
    abstract void onAudioPlay(WithUserContent msg, AttachAudio audio);

    /**
     * Нажатие паузы во время проигрывания аудиозаписи.
     *
     * @param msg   сообщение в котором находится аудио
     * @param audio аудиозапись
     */
    abstract void onAudioPause(WithUserContent msg, AttachAudio audio);

    /**
     * Перемотка аудиозаписи на позицию {@code position}
     *
     * @param msg      сообщение в котором находится аудио
     * @param audio    аудиозапись
     * @param position позиция в диапазоне от {@code 0.0} до {@code 1.0}
     */
    abstract void onAudioProgress(WithUserContent msg, AttachAudio audio,
            @FloatRange(from = 0.0f, to = 1.0f) float position);

    /**
     * Нажатие Play на аудио-сообщении.
     *
     * @param msg      сообщение в котором находится аудио-сообщение
     * @param audioMsg аудио-сообщение
     */
    abstract void onAudioMsgPlay(WithUserContent msg, AttachAudioMsg audioMsg);

    /**
     * Нажатие паузы во время проигрывания аудио-сообщения.
     *
     * @param msg      сообщение в котором находится аудио-сообщение
     * @param audioMsg аудио-сообщение
     */
    abstract void onAudioMsgPause(WithUserContent msg, AttachAudioMsg audioMsg);

    /**
     * Перемотка аудио-сообщения на позицию {@code position}
     *
     * @param msg      сообщение в котором находится аудио-сообщение
     * @param audioMsg аудио-сообщение
     * @param position позиция в диапазоне от {@code 0.0} до {@code 1.0}
     */
    abstract void onAudioMsgProgress(WithUserContent msg, AttachAudioMsg audioMsg,
            @FloatRange(from = 0.0f, to = 1.0f) float position);

    /**
     * Called by attachment part holders on long click inside a forwarded message; the holders
     * consume the long click only after this call has been made.
     */
    abstract void onNestedAttachMenu(Msg msg, NestedMsg nested, Attach attach);

    /**
     * Вызывается, когда меняется набор выбранных элементов.
     *
     * @param selected позиции выбранных элементов
     */
    abstract void onSelectionChanged(IntArrayList selected);

    /**
     * Вызывается, когда надо отключить выделение сообщений.
     *
     * @param selected выбранные элементы
     */
    abstract void onSelectionCleared(IntArrayList selected);

    /**
     * Нажатие на цитату ответа: открыть процитированное сообщение.
     */
    void onReplyClick(Msg msg, NestedMsg nested);
}
