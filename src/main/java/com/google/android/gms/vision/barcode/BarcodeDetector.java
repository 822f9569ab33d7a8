// Stand-in (see README "Stand-ins"): Play services' vision is served by no registry here. The detector reads
// the QR codes of a frame with zxing (Maven Central), as the vision library's detector would give them.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/** Finds the QR codes of a frame (a bitmap, or a camera frame's luminance plane). */
public class BarcodeDetector {
    /**
     * This reader looks for every QR code in an image, not only the first. The detector keeps one
     * reader for all calls.
     */
    private final QRCodeMultiReader reader = new QRCodeMultiReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * The constructor is private, so detectors come only from Builder.build.
     */
    private BarcodeDetector() {
        // TRY_HARDER makes zxing search longer, trading speed for finding codes in harder images.
        // The hint is set once and reused on every detect.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** The codes found, by their order in the frame; none when it holds none. */
    public SparseArray<Barcode> detect(Frame frame) {
        // Keys run 0, 1, 2 in the order zxing returns the results. An empty array means either
        // that no code was found or that the frame held no image.
        SparseArray<Barcode> found = new SparseArray<>();
        LuminanceSource source = luminance(frame);
        // A frame with neither a bitmap nor bytes gives an empty result instead of an error.
        if (source == null) return found;
        Result[] results;
        // decodeMultiple throws NotFoundException when the image holds no QR code. That case is
        // turned into an empty result below, while other exceptions reach the caller.
        try {
            results = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return found;
        }
        // Example: when two codes are found, they get keys 0 and 1, and each is converted by
        // toBarcode.
        for (int i = 0; i < results.length; i++) found.put(i, toBarcode(results[i]));
        return found;
    }

    private static LuminanceSource luminance(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        // A bitmap takes precedence over bytes, although Frame.Builder keeps only one of the two
        // anyway.
        if (bitmap != null) {
            // All pixels are read as packed ARGB ints, with the row stride equal to the width. For
            // example, a 640 by 480 bitmap needs an array of 307,200 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        ByteBuffer data = frame.getGrayscaleImageData();
        if (data == null) return null;
        // This copies the bytes from position to limit. The copy reads through duplicate, so the
        // frame's own buffer keeps its position for later readers.
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        // Only the first width times height bytes are read, as the luminance plane, from offset 0
        // with no crop and no mirroring. For 640 by 480 that is the first 307,200 bytes; any bytes
        // after them are ignored.
        return new PlanarYUVLuminanceSource(bytes, frame.getWidth(), frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false);
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        // Every result is marked QR_CODE because the reader decodes that format only.
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.cornerPoints = corners(result.getResultPoints());
        // ResultParser infers a kind such as URI, WIFI or GEO from the text. The switch below
        // copies that kind's parts into the matching Barcode field.
        ParsedResult parsed = ResultParser.parseResult(result);
        // The parsed display form replaces the raw text that was set just before, while rawValue
        // keeps the decoded text.
        barcode.displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case URI:
                barcode.valueFormat = Barcode.URL;
                barcode.url = new Barcode.UrlBookmark();
                barcode.url.url = ((URIParsedResult) parsed).getURI();
                barcode.url.title = ((URIParsedResult) parsed).getTitle();
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                barcode.valueFormat = Barcode.WIFI;
                barcode.wifi = new Barcode.WiFi();
                barcode.wifi.ssid = wifi.getSsid();
                barcode.wifi.password = wifi.getPassword();
                String type = wifi.getNetworkEncryption();
                // Example: "WPA2" upper-cases to start with WPA and gives WPA. "wep" matches WEP
                // because the comparison ignores case. "nopass" or null give OPEN.
                barcode.wifi.encryptionType = "WEP".equalsIgnoreCase(type) ? Barcode.WiFi.WEP
                        : type != null && type.toUpperCase().startsWith("WPA") ? Barcode.WiFi.WPA : Barcode.WiFi.OPEN;
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.valueFormat = Barcode.GEO;
                barcode.geoPoint = new Barcode.GeoPoint();
                barcode.geoPoint.lat = geo.getLatitude();
                barcode.geoPoint.lng = geo.getLongitude();
                break;
            case ADDRESSBOOK:
                barcode.valueFormat = Barcode.CONTACT_INFO;
                barcode.contactInfo = contact((AddressBookParsedResult) parsed);
                break;
            case CALENDAR:
                CalendarParsedResult cal = (CalendarParsedResult) parsed;
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                barcode.calendarEvent = new Barcode.CalendarEvent();
                barcode.calendarEvent.summary = cal.getSummary();
                barcode.calendarEvent.description = cal.getDescription();
                barcode.calendarEvent.location = cal.getLocation();
                barcode.calendarEvent.organizer = cal.getOrganizer();
                // The timestamps are stored as decimal text. For example, a start value of 1000
                // becomes "1000", and the end is written the same way.
                barcode.calendarEvent.start.rawValue = String.valueOf(cal.getStartTimestamp());
                barcode.calendarEvent.end.rawValue = String.valueOf(cal.getEndTimestamp());
                break;
            // These kinds set only valueFormat and leave every part null, so their content is
            // available only in rawValue and displayValue.
            case TEL:
                barcode.valueFormat = Barcode.PHONE;
                break;
            case SMS:
                barcode.valueFormat = Barcode.SMS;
                break;
            case EMAIL_ADDRESS:
                barcode.valueFormat = Barcode.EMAIL;
                break;
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            // Plain text, and any parsed kind not listed above, becomes TEXT.
            default:
                barcode.valueFormat = Barcode.TEXT;
        }
        return barcode;
    }

    private static Barcode.ContactInfo contact(AddressBookParsedResult card) {
        Barcode.ContactInfo info = new Barcode.ContactInfo();
        String[] names = card.getNames();
        // Only the card's first name entry is used, and a card with no names gives an empty name.
        String full = names != null && names.length > 0 ? names[0] : "";
        // The name is split at its first space. For example, "A B C" gives first "A" and last "B
        // C", while a single word "A" gives first "A" and an empty last.
        int space = full.indexOf(' ');
        info.name.formattedName = full;
        info.name.first = space < 0 ? full : full.substring(0, space);
        info.name.last = space < 0 ? "" : full.substring(space + 1);
        info.name.pronunciation = card.getPronunciation();
        info.organization = card.getOrg();
        info.title = card.getTitle();
        String[] numbers = card.getPhoneNumbers();
        // The arrays are sized from zxing's lists, with null treated as empty, so a card with no
        // phones gets a zero-length array. The type of each phone and email stays 0.
        info.phones = new Barcode.Phone[numbers == null ? 0 : numbers.length];
        for (int i = 0; i < info.phones.length; i++) {
            info.phones[i] = new Barcode.Phone();
            info.phones[i].number = numbers[i];
        }
        String[] emails = card.getEmails();
        info.emails = new Barcode.Email[emails == null ? 0 : emails.length];
        for (int i = 0; i < info.emails.length; i++) {
            info.emails[i] = new Barcode.Email();
            info.emails[i].address = emails[i];
        }
        String[] addresses = card.getAddresses();
        info.addresses = new Barcode.Address[addresses == null ? 0 : addresses.length];
        for (int i = 0; i < info.addresses.length; i++) {
            info.addresses[i] = new Barcode.Address();
            // Each zxing address string becomes one Address with a single line, without being
            // split further.
            info.addresses[i].addressLines = new String[]{addresses[i]};
        }
        // A null URL list becomes an empty array, so urls is never null after this.
        info.urls = card.getURLs() == null ? new String[0] : card.getURLs();
        return info;
    }

    /** The code's box from the finder patterns zxing gives: top left, top right, bottom right, bottom left. */
    private static Point[] corners(ResultPoint[] points) {
        // Null or empty input gives no corners instead of a box.
        if (points == null || points.length == 0) return new Point[0];
        // The bounds start at the extremes, so the first non-null point sets all four of them.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) continue;
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        // Example: points (10,20), (90,22) and (12,95) give the corners (10,20), (90,20), (90,95)
        // and (10,95). The box is always axis-aligned, even for a tilted code, and the float
        // bounds are truncated to ints.
        return new Point[]{new Point((int) left, (int) top), new Point((int) right, (int) top),
                new Point((int) right, (int) bottom), new Point((int) left, (int) bottom)};
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each build makes a new detector with its own reader and hint map.
         */
        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
