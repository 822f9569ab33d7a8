package com.vk.articles.preload

/** A list whose rows may open articles, whose pages can be made ready ahead. */
interface WebCacheProvider
