package com.vk.statistic

/** An entry whose showing is counted (an ad's views): the feed hands it to the row that shows it. */
interface Statistic
