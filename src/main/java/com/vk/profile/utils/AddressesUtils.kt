/*
 * Keeps country names learned from responses in a process-wide map, reads the device's last known
 * location as an Rx stream, and formats distances from string resources. putCountryName fills the
 * map and getCountryName reads it, so a name is known only after a response has passed through.
 */
package com.vk.profile.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.vk.core.util.Optional
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object AddressesUtils {

    /**
     * Concurrent, as names may be stored and read from different threads.
     */
    private val countryNames = java.util.concurrent.ConcurrentHashMap<Int, String>()

    /** Keeps the name of a country that a response named. */
    @JvmStatic
    fun putCountryName(countryId: Int, name: String) {
        // A later name for the same id replaces the earlier one.
        countryNames[countryId] = name
    }

    /** The name of the country, as a response named it; empty when none has. */
    @JvmStatic
    fun getCountryName(context: Context, countryId: Int): String = countryNames[countryId] ?: ""

    /** The freshest last known location of the device's providers, empty without permission or fix. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getLocation(context: Context): Observable<Optional<Location>> = Observable.fromCallable {
        // Only the coarse permission is checked; without it the result is empty and no provider is
        // asked.
        val granted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val location = if (!granted || manager == null) null
        else manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        Optional.ofNullable(location)
    }.subscribeOn(AndroidSchedulers.mainThread())

    /** A distance in metres as it reads: "350 m", "1.2 km" (one decimal below 10 km). */
    @JvmStatic
    fun formatDistance(context: Context, meters: Int): String = when {
        meters < 1000 -> context.getString(com.vtosters.lite.R.string.distance_meters, meters)
        // 1234 m passes 1.234 to the resource; 12345 m falls to the next case and passes 12 by
        // integer division.
        meters < 10000 -> context.getString(com.vtosters.lite.R.string.distance_km_fraction, meters / 1000.0)
        else -> context.getString(com.vtosters.lite.R.string.distance_km, meters / 1000)
    }
}
