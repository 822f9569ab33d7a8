package com.vk.fave.entities

/** A page of fave.get: the saved items and the number of items saved in all. */
class FaveResponseEntries(val items: List<FaveEntry>, val total: Int)

/** One saved item; [content] is a Good for a product and a SnippetAttachment for a link. */
class FaveEntry(val type: String, val content: Any?)
