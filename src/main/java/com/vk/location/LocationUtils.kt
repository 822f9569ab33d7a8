/*
 * Reads the device position through LocationManager. Each subscriber gets the newest last-known
 * fix among the enabled providers, or otherwise one fresh fix. The body of requestLocation runs on
 * the main thread because of subscribeOn, and the single update is delivered on the main looper.
 */
package com.vk.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The device's position, read from the system's location providers. */
object LocationUtils {

    private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Whether a location provider (GPS or network) is switched on. */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val lm = manager(context)
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * The device's position: the latest one known to an enabled provider, or else the next fix one
     * reports. Needs the location permission.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun requestLocation(context: Context): Observable<Location> = Observable.create<Location> { emitter ->
        val lm = manager(context)
        val providers = lm.getProviders(true)
        // Takes the newest fix by its time: a GPS fix at time 1000 and a network fix at 2000 give
        // the network fix. Providers with no fix are dropped.
        val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            emitter.onNext(last)
            emitter.onComplete()
            return@create
        }
        // The passive provider is skipped because it only passes on fixes that other requests
        // produce. Otherwise the first enabled provider in the returned order is used.
        val provider = providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER }
        if (provider == null) {
            emitter.onError(IllegalStateException("no location provider is enabled"))
            return@create
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                emitter.onNext(location)
                // One fix completes the stream.
                emitter.onComplete()
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // Removes the listener both when the subscriber disposes before a fix arrives and when the
        // stream completes.
        emitter.setCancellable { lm.removeUpdates(listener) }
        lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
    }.subscribeOn(AndroidSchedulers.mainThread())
}
