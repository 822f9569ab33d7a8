package com.vk.fave.entities

/** A label the user put on saved items ([id], [name]); the saved list can be narrowed to one. */
class FaveTag(val id: Int, val name: String)
