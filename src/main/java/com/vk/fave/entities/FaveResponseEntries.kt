package com.vk.fave.entities

/** A page of fave.get: the saved items and the number of items saved in all. */
class FaveResponseEntries(val items: List<FaveEntry>, val total: Int)
