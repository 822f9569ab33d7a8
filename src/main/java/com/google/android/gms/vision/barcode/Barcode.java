// Stand-in (see README "Stand-ins"): Play services' vision is served by no registry here; a code found in a
// frame, with the fields the app reads (its value's kind and the parts of a Wi-Fi, contact, event or place).
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

/** A code found in a frame: its text, the kind of value it holds, that value's parts, and its corners. */
public class Barcode {
    /**
     * These are the codes for valueFormat. The detector falls back to TEXT for any parsed kind
     * that does not match one of the others.
     */
    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;

    /**
     * This is the value of format. The detector sets it on every code, because its reader decodes
     * QR codes only.
     */
    public static final int QR_CODE = 256;

    public int format;
    /**
     * rawValue keeps the decoded text as it is, while displayValue holds the parsed display form.
     */
    public String rawValue;
    public String displayValue;
    public int valueFormat;
    /** Clockwise from the top left. */
    public Point[] cornerPoints = new Point[0];
    /**
     * At most one of these parts is filled, the one matching valueFormat, and the rest stay null.
     * Phone, SMS, email, product, ISBN and text codes fill none of them.
     */
    public WiFi wifi;
    public UrlBookmark url;
    public GeoPoint geoPoint;
    public ContactInfo contactInfo;
    public CalendarEvent calendarEvent;

    public static class WiFi {
        /**
         * These are the codes for encryptionType. The detector gives WEP for "WEP" in any letter
         * case, WPA for anything starting with WPA, and OPEN otherwise, null included.
         */
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;
        public int encryptionType;
        public String ssid;
        public String password;
    }

    public static class UrlBookmark {
        public String title;
        public String url;
    }

    public static class GeoPoint {
        public double lat;
        public double lng;
    }

    public static class PersonName {
        public String formattedName;
        public String pronunciation;
        public String first;
        public String last;
    }

    public static class Phone {
        public int type;
        public String number;
    }

    public static class Email {
        public int type;
        public String address;
    }

    public static class Address {
        public int type;
        /**
         * The array starts empty rather than null, so a loop over a new address needs no null
         * check.
         */
        public String[] addressLines = new String[0];
    }

    public static class ContactInfo {
        /**
         * name starts as an object and the arrays start empty, so the detector can set the name's
         * fields directly without creating them first.
         */
        public PersonName name = new PersonName();
        public String organization;
        public String title;
        public Phone[] phones = new Phone[0];
        public Email[] emails = new Email[0];
        public String[] urls = new String[0];
        public Address[] addresses = new Address[0];
    }

    public static class CalendarDateTime {
        /**
         * The detector writes the event's timestamp here as decimal text.
         */
        public String rawValue;
    }

    public static class CalendarEvent {
        public String summary;
        public String description;
        public String location;
        public String organizer;
        /**
         * start and end are created together with the event, so their rawValue can be assigned
         * right away.
         */
        public CalendarDateTime start = new CalendarDateTime();
        public CalendarDateTime end = new CalendarDateTime();
    }
}
