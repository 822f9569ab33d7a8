/*
 * The abstract base of feed blocks of recommended profiles. It holds the title, the first page of
 * profiles, and mutable paging, source, block id and info card fields. One TrackData lives as long
 * as the block and is changed through its setters, and setBlockId keeps its blockId equal to the
 * block's own. The profiles list is handed out as it is, so a caller that adds a page changes this
 * block's list.
 */
package com.vk.dto.newsfeed.entries

import com.vk.dto.common.RecommendedProfile

/**
 * A block of people or communities the feed suggests following, with its title: the profiles of
 * its first page, where the next one starts ([getNextFrom]), the list of recommendations it is
 * ([getSource]), an info card shown before the profiles and how its views are reported ([getTrackData]).
 */
abstract class AbstractProfilesRecommendations(val title: String, private val profiles: ArrayList<RecommendedProfile>) : NewsEntry() {

    private var nextFrom: String? = null
    private var source: String? = null
    private var blockId: String? = null
    private var infoCard: InfoCard? = null
    /**
     * Without this JvmName, the property's getter and getTrackData() would both compile to
     * getTrackData and clash on the JVM.
     */
    @get:JvmName("trackData")
    val trackData = TrackData()

    fun getProfiles(): ArrayList<RecommendedProfile> = profiles

    fun getNextFrom(): String? = nextFrom

    fun setNextFrom(nextFrom: String?) {
        this.nextFrom = nextFrom
    }

    fun getSource(): String? = source

    fun setSource(source: String?) {
        this.source = source
    }

    fun getBlockId(): String? = blockId

    fun setBlockId(blockId: String?) {
        // Setting both keeps reports tagged with the block's id. Writing trackData.blockId
        // directly bypasses this and lets the two differ.
        this.blockId = blockId
        trackData.blockId = blockId
    }

    fun getInfoCard(): InfoCard? = infoCard

    fun setInfoCard(infoCard: InfoCard?) {
        this.infoCard = infoCard
    }

    fun getTrackData(): TrackData = trackData

    /** A card before the profiles (a suggestion to sync the contacts ...), drawn by its [template]. */
    class InfoCard(private val template: Template, val title: String?, val text: String?) {
        /** import_: the card that asks to import the device's contacts. */
        enum class Template { SPEED_USERS, DEFAULT, import_ }

        fun getTemplate(): Template = template
    }

    /** How the block's views and hides are reported: its kind and id, when and where it was shown. */
    class TrackData {
        private var trackCode: String? = null
        /**
         * Starts as "friends_recomm" for every block until a caller replaces it.
         */
        var blockType: String? = "friends_recomm"
        var blockId: String? = null
        private var time = 0
        private var sourceRef: String? = null
        private var ref: String? = null

        fun getSourceRef(): String? = sourceRef

        fun setSourceRef(sourceRef: String?) {
            this.sourceRef = sourceRef
        }

        fun getRef(): String? = ref

        fun setRef(ref: String?) {
            this.ref = ref
        }

        fun getTrackCode(): String? = trackCode

        fun setTrackCode(trackCode: String?) {
            this.trackCode = trackCode
        }

        fun getTime(): Int = time

        fun setTimestamp(time: Int) {
            this.time = time
        }
    }
}
