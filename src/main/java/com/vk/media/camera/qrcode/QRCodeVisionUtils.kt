/*
 * Converts Google Vision barcode detections into ZXing result types and answers geometry questions
 * about them. convertToParsedResult maps each Vision value format to a matching ParsedResult
 * subclass. toQrInfo and toQrInfoList wrap those results in QrInfo without border points or
 * preview info, and skip barcodes that cannot be converted. scaleCornerPoints rescales detection
 * corners by mutating the barcodes, so calling it before findBarcodeAt makes the hit test use the
 * scaled coordinates.
 */
package com.vk.media.camera.qrcode

import android.graphics.Point
import android.graphics.RectF
import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.TextParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Converts a Vision Barcode to a ZXing ParsedResult.
 */
fun convertToParsedResult(barcode: Barcode): ParsedResult? {
    return when (barcode.valueFormat) {
        Barcode.WIFI -> {
            val wifi = barcode.wifi ?: return null
            // Only the three mapped encryption codes produce a result; any other code makes the
            // whole conversion return null.
            val type = when (wifi.encryptionType) {
                1 -> "OPEN"
                2 -> "WPA"
                3 -> "WEP"
                else -> return null
            }
            WifiParsedResult(type, wifi.ssid, wifi.password)
        }
        Barcode.TEXT -> {
            TextParsedResult(barcode.rawValue, null)
        }
        Barcode.GEO -> {
            // Both coordinates need a decimal point: geo:55.75,37.62?z=10 yields 55.75 and 37.62,
            // while geo:55,37 does not match and gives null.
            val regex = Pattern.compile("geo:(-?\\d+\\.\\d+),(-?\\d+\\.\\d+).*")
            val matcher = regex.matcher(barcode.rawValue)
            if (matcher.find()) {
                val lat = matcher.group(1)?.toDouble() ?: return null
                val lon = matcher.group(2)?.toDouble() ?: return null
                // Takes the first declared constructor by reflection and makes it accessible, then
                // calls it with latitude, longitude and 0.0 as the third value.
                val constructors = GeoParsedResult::class.java.declaredConstructors
                if (constructors.isEmpty()) return null
                val constructor = constructors[0]
                constructor.isAccessible = true
                constructor.newInstance(lat, lon, 0.0, "") as GeoParsedResult
            } else null
        }
        Barcode.CONTACT_INFO -> {
            val contact = barcode.contactInfo ?: return null
            val phones = contact.phones
            // Numbers and their type codes go into parallel arrays of equal length, so index i of
            // each describes the same phone; emails and addresses follow the same pattern.
            val nums = arrayOfNulls<String>(phones.size)
            val pt = arrayOfNulls<String>(phones.size)
            for (i in phones.indices) {
                nums[i] = phones[i].number
                pt[i] = phones[i].type.toString()
            }
            val emails = contact.emails
            val emailAddr = arrayOfNulls<String>(emails.size)
            val emailPt = arrayOfNulls<String>(emails.size)
            for (i in emails.indices) {
                emailAddr[i] = emails[i].address
                emailPt[i] = emails[i].type.toString()
            }
            val addrs = contact.addresses
            val addrNums = arrayOfNulls<String>(addrs.size)
            val addrPt = arrayOfNulls<String>(addrs.size)
            for (i in addrs.indices) {
                // Each multi-line address collapses to one string, so lines "1 Main St" and
                // "Springfield" become "1 Main St, Springfield".
                addrNums[i] = addrs[i].addressLines.joinToString(", ")
                addrPt[i] = addrs[i].type.toString()
            }
            // The single display name is the first name, a space, then the last name.
            AddressBookParsedResult(
                arrayOf("${contact.name.first} ${contact.name.last}"),
                null,
                contact.name.pronunciation,
                nums, pt,
                emailAddr, emailPt,
                null,
                null,
                addrNums, addrPt,
                contact.organization,
                null,
                contact.title,
                contact.urls,
                null,
            )
        }
        Barcode.CALENDAR_EVENT -> {
            val cal = barcode.calendarEvent ?: return null
            // Start and end are passed as the raw date strings from Vision; without a geo point,
            // latitude and longitude fall back to 0.0.
            CalendarParsedResult(
                cal.summary,
                cal.start.rawValue,
                cal.end.rawValue,
                null,
                cal.location,
                cal.organizer,
                null,
                cal.description,
                barcode.geoPoint?.lat ?: 0.0,
                barcode.geoPoint?.lng ?: 0.0,
            )
        }
        else -> {
            // Any other format is treated as a URI
            URIParsedResult(barcode.rawValue, barcode.url?.title)
        }
    }
}

/**
 * Converts the first detected Vision Barcode to a ZXing Result.
 */
fun toZxingResult(barcodes: SparseArray<Barcode>?): Result? {
    // Null or empty input gives null; otherwise only the first barcode's raw value is used, with
    // no raw bytes, no result points and no format.
    if (barcodes == null || barcodes.size() == 0) return null
    return Result(barcodes.valueAt(0).rawValue, null, emptyArray<ResultPoint>(), null)
}

/**
 * Scales the corner points of all barcodes in place and collects them.
 */
fun scaleCornerPoints(
    barcodes: SparseArray<Barcode>,
    scaleX: Float,
    scaleY: Float,
): ArrayList<Point> {
    val result = ArrayList<Point>()
    for (i in 0 until barcodes.size()) {
        val barcode = barcodes.valueAt(i)
        // The points are changed in place, so the barcodes hold scaled coordinates afterwards and
        // a second call scales them again; with scaleX 1.5, x 101 becomes 151 because 151.5 is
        // truncated.
        for (cp in barcode.cornerPoints) {
            cp.x = cp.x.toFloat().times(scaleX).toInt()
            cp.y = cp.y.toFloat().times(scaleY).toInt()
            result.add(cp)
        }
    }
    return result
}

/**
 * Converts a VisionResult to a list of QrInfo.
 */
fun toQrInfoList(visionResult: QRCodeVisionReader.VisionResult?): ArrayList<CameraQRDecoderCallback.QrInfo>? {
    if (visionResult == null) return null
    val barcodes = visionResult.barcodes
    val list = ArrayList<CameraQRDecoderCallback.QrInfo>()
    for (i in 0 until barcodes.size()) {
        // Barcodes that convertToParsedResult rejects are skipped, so the list can be shorter than
        // the detections, or empty.
        val qrInfo = toQrInfo(barcodes.valueAt(i)) ?: continue
        list.add(qrInfo)
    }
    return list
}

/**
 * Converts a single Vision Barcode to QrInfo.
 */
fun toQrInfo(barcode: Barcode): CameraQRDecoderCallback.QrInfo? {
    val parsedResult = convertToParsedResult(barcode) ?: return null
    return CameraQRDecoderCallback.QrInfo(
        result = parsedResult,
        qrBorderPoints = arrayOf(),
        qrPreviewInfo = null,
        rawText = barcode.rawValue,
    )
}

/**
 * Find which QR code barcode is at a given touch point.
 * @param touchX touch X coordinate
 * @param touchY touch Y coordinate
 * @param barcodes SparseArray of detected barcodes (corner point coords)
 * @return QrInfo of the tapped barcode (null if it can't be parsed) with its index, or null
 */
fun findBarcodeAt(
    touchX: Float, touchY: Float,
    barcodes: SparseArray<Barcode>,
): Pair<CameraQRDecoderCallback.QrInfo?, Int>? {
    for (i in 0 until barcodes.size()) {
        val barcode = barcodes.valueAt(i)
        // The box takes its left from the smaller x of corners 0 and 3, its top from the smaller y
        // of corners 0 and 1, its right from the larger x of corners 1 and 2, and its bottom from
        // the larger y of corners 2 and 3; corners (10,20), (110,22), (108,120), (12,118) give a
        // box from 10,20 to 110,120.
        val rect = RectF()
        // Compute bounding rect from corner points
        val leftX = min(barcode.cornerPoints[0].x, barcode.cornerPoints[3].x)
        val leftY = min(barcode.cornerPoints[0].y, barcode.cornerPoints[1].y)
        val rightX = max(barcode.cornerPoints[1].x, barcode.cornerPoints[2].x)
        val rightY = max(barcode.cornerPoints[2].y, barcode.cornerPoints[3].y)
        rect.set(leftX.toFloat(), leftY.toFloat(), rightX.toFloat(), rightY.toFloat())
        // The first barcode in array order whose box contains the touch wins, and its index is
        // returned even when toQrInfo yields null for it.
        if (rect.contains(touchX, touchY)) {
            return Pair(toQrInfo(barcode), i)
        }
    }
    // Null means the touch fell outside every box, which includes the case of an empty array.
    return null
}
