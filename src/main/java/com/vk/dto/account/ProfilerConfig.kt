/*
 * Reads the profiler switch and sample rate from JSON and writes them to and reads them from a
 * Serializer stream. The order is the boolean, then the int.
 */
package com.vk.dto.account

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** Whether the app measures its performance for the server, and for what share of launches. */
data class ProfilerConfig(
    val enabled: Boolean = false,
    val sampleRate: Int = 0
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(enabled)
        s.writeInt(sampleRate)
    }

    companion object {
        fun parse(json: JSONObject?): ProfilerConfig =
            if (json == null) ProfilerConfig() else ProfilerConfig(json.optBoolean("enabled", false), json.optInt("sample_rate", 0))

        @JvmField
        val CREATOR = object : Serializer.Creator<ProfilerConfig>() {
            override fun createFromSerializer(s: Serializer) = ProfilerConfig(s.readBoolean(), s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ProfilerConfig>(size)
        }
    }
}
