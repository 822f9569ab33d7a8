/*
 * Reads the device's last known position once per subscription and offers a check that tells a
 * real position from a provider-less one.
 */
package base.location.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import io.reactivex.Observable

/**
 * Where the device is, for requests that take the user's place along (the feed's newsfeed.get):
 * the latest position an enabled provider knows, without waiting for a new fix. With no permission
 * or no position known it gives [NONE], a location without a provider, which such a request leaves
 * out.
 */
object LocationInfo {

    /** No position known. */
    @JvmField
    val NONE = Location("")

    @JvmStatic
    fun isKnown(location: Location?): Boolean = location != null && !location.provider.isNullOrEmpty()

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(context: Context): Observable<Location> = Observable.fromCallable {
        // Either fine or coarse permission is enough; without both, NONE comes back without
        // touching the location service.
        val granted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted) return@fromCallable NONE
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers with no fix are skipped, the most recent fix by time wins, and with none at
        // all the result is NONE.
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: NONE
    }
}
