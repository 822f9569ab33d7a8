/*
 * Collects tracker parameters into an Android Bundle under fixed string keys. Each setter writes
 * into one bundle and returns the same builder, so calls can be chained and getBundle shows the
 * result of every earlier call. The companion factories start a new builder for the user, location
 * or apps settings and return only its bundle.
 */
package com.vk.metrics.eventtracking

import android.os.Bundle

class TrackerParamsBuilder {

    companion object {
        /**
         * JvmStatic lets Java call this as a static method on the class. buildAppsParams lacks it,
         * so Java must reach that one through Companion.
         */
        @JvmStatic
        fun buildUserParams(userId: Int, userName: String): Bundle {
            return TrackerParamsBuilder()
                .setUserId(userId)
                .setUserName(userName)
                .bundle
        }

        @JvmStatic
        fun buildLocationParams(enabled: Boolean): Bundle {
            return TrackerParamsBuilder()
                .setLocationTrackingEnabled(enabled)
                .bundle
        }

        fun buildAppsParams(enabled: Boolean): Bundle {
            return TrackerParamsBuilder()
                .setAppsTrackingEnabled(enabled)
                .bundle
        }
    }

    private val bundle = Bundle()

    fun getBundle(): Bundle = bundle

    /**
     * Calling a setter twice overwrites the earlier value under the same key.
     */
    fun setUserId(id: Int): TrackerParamsBuilder {
        bundle.putInt("USER_ID", id)
        return this
    }

    fun setUserName(name: String): TrackerParamsBuilder {
        bundle.putString("USER_NAME", name)
        return this
    }

    fun setAge(age: Int): TrackerParamsBuilder {
        bundle.putInt("AGE", age)
        return this
    }

    fun setGender(isMale: Boolean): TrackerParamsBuilder {
        // Gender is stored as an int, not a boolean: true gives 2 and false gives 1.
        bundle.putInt("GENDER", if (isMale) 2 else 1)
        return this
    }

    fun setAppsTrackingEnabled(enabled: Boolean): TrackerParamsBuilder {
        bundle.putBoolean("APPS_TRACKING_ENABLED", enabled)
        return this
    }

    fun setLocationTrackingEnabled(enabled: Boolean): TrackerParamsBuilder {
        bundle.putBoolean("LOCATION_TRACKING_ENABLED", enabled)
        return this
    }

    fun setAppVersion(version: String): TrackerParamsBuilder {
        bundle.putString("APP_VERSION", version)
        return this
    }
}
