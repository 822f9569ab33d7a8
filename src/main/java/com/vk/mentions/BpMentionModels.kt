package com.vk.mentions

/**
 * A mention with extra bp values, "[id7:bp2_3|text]": the id goes in [bpOwnerId], the bp index in
 * [bpIndex] and the bp group in [bpGroup], the order in which [BpMentionSpans] takes them.
 */
class BpMentionModels(start: Int, end: Int, text: String, val bpOwnerId: Int, val bpGroup: Int, val bpIndex: Int) :
    IdMentionModels(start, end, text, bpOwnerId)
