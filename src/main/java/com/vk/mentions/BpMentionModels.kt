package com.vk.mentions

/**
 * A mention with extra bp values, "[id7:bp2_3|text]": the id goes in [bpGroup], the bp index in
 * [bpEnd] and the bp group in [bpStart], the order in which [BpMentionSpans] takes them.
 */
class BpMentionModels(start: Int, end: Int, text: String, val bpGroup: Int, val bpStart: Int, val bpEnd: Int) :
    IdMentionModels(start, end, text, bpGroup)
