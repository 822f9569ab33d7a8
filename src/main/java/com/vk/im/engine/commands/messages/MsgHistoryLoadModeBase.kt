package com.vk.im.engine.commands.messages

/**
 * Режим загрузки списка сообщений
 */
sealed class MsgHistoryLoadModeBase
