// Stand-in data for the phone the app runs on: the shape of seed.json (read with Gson), which
// holds the SIM, the wallpaper, the contacts, the SMS/MMS store and the gallery that Phone puts
// in place, so that tests can read the same numbers and texts instead of repeating them.
package phone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Seed {

    public Sim sim;
    public Picture wallpaper;
    public List<Contact> contacts;
    public List<Message> messages;
    public List<Picture> gallery;

    public static class Sim {
        /** As the SIM reports it (TelephonyManager.getLine1Number), in the national format. */
        public String number;
        /** Lower-case ISO country of the SIM and of the network, e.g. "vn". */
        public String countryIso;
        public String operator;
        public String operatorName;
    }

    public static class Contact {
        public String name;
        /** As typed in the address book, e.g. "091 234 5678". */
        public List<String> numbers;
        /** The contact's photo, or null for none. */
        public Picture photo;
    }

    public static class Message {
        /** "sms" or "mms". */
        public String kind;
        /** The other party's number as the network gave it, e.g. "+84912345678". */
        public String address;
        /** "inbox", "sent", "outbox", "draft"/"drafts" or "failed". */
        public String box;
        /** UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'". */
        public String date;
        public boolean read;
        /** The text of an SMS, or the text part of an MMS (may be null for an MMS). */
        public String body;
        /** The picture part of an MMS, or null. */
        public Picture image;

        public long millis() {
            return parseDate(date);
        }
    }

    /** A picture made at install time: a diagonal gradient from color to color2 with a disc. */
    public static class Picture {
        /** File name, for gallery pictures. */
        public String name;
        public String color;
        public String color2;
        public int width;
        public int height;
        /** UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'", for gallery pictures (their date_modified). */
        public String date;

        public long millis() {
            return parseDate(date);
        }
    }

    static long parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date in seed: " + date, e);
        }
    }
}
