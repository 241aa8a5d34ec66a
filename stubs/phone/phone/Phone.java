// Stand-in for the device the app runs on, which Robolectric does not provide: it registers the
// SMS/MMS, contacts and media providers (TelephonyProvider, ContactsProvider, MediaProvider),
// fills them from seed.json, and does what the phone and its user would have done: a SIM with a
// number, a country and an SMS service, the app's permissions granted, the app made the default
// SMS app, a wallpaper set and a notification sound with the volume up. Call Phone.install()
// inside a Robolectric test (or the start) before the first activity is built.
package phone;

import android.Manifest;
import android.app.Application;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Phone {

    /** Where the seed is looked for: this system property, then these paths and the class path. */
    public static final String SEED_PROPERTY = "phone.seed";
    private static final String SEED_PATH = "stubs/phone/seed.json";
    private static final String SEED_RESOURCE = "phone/seed.json";

    /** The permissions this app checks or needs, granted even when the manifest lacks one. */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.SET_WALLPAPER, Manifest.permission.POST_NOTIFICATIONS
    };

    private static final int MMS_TYPE_SEND_REQ = 128;
    private static final int MMS_TYPE_RETRIEVE_CONF = 132;
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;
    private static final int CHARSET_UTF8 = 106;

    private static Seed seed;
    private static final List<ContentProvider> installed = new ArrayList<>();

    private Phone() {
    }

    /**
     * Puts the phone in place for the Robolectric application and returns the seed it used (the
     * same object as seed()).
     */
    public static Seed install() {
        Application app = RuntimeEnvironment.getApplication();
        seed = load();
        // The stores of an earlier install (an earlier test) are closed; each install starts anew.
        for (ContentProvider provider : installed) {
            provider.shutdown();
        }
        installed.clear();
        installed.add(registerProvider(app, TelephonyProvider.class, TelephonyProvider.AUTHORITIES));
        installed.add(registerProvider(app, ContactsProvider.class, ContactsProvider.AUTHORITY));
        installed.add(registerProvider(app, MediaProvider.class, MediaProvider.AUTHORITY));

        setUpSim(app, seed.sim);
        grantPermissions(app);
        makeDefaultSmsApp(app);
        setWallpaper(app, seed.wallpaper);
        setNotificationSound(app);

        for (Seed.Contact contact : seed.contacts) {
            addContact(contact);
        }
        for (Seed.Message message : seed.messages) {
            if ("mms".equals(message.kind)) {
                addMms(message);
            } else {
                addSms(message);
            }
        }
        for (Seed.Picture picture : seed.gallery) {
            addGalleryPicture(picture);
        }
        return seed;
    }

    /**
     * Opens the file named in the _data column of the table's row whose _id ends the URI, as the
     * phone's providers serve MMS parts and pictures.
     */
    static ParcelFileDescriptor openDataFile(SQLiteOpenHelper helper, String table, Uri uri, String mode)
            throws FileNotFoundException {
        String path = null;
        Cursor c = helper.getReadableDatabase().query(table, new String[]{"_data"}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        if (c.moveToFirst()) {
            path = c.getString(0);
        }
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No file at " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** The seed of the last install(), or the data file read anew before any install. */
    public static Seed seed() {
        if (seed == null) {
            seed = load();
        }
        return seed;
    }

    // ---------------------------------------------------------------- the device

    private static ContentProvider registerProvider(Application app, Class<? extends ContentProvider> type,
                                                    String authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authorities;
        info.name = type.getName();
        info.packageName = app.getPackageName();
        info.applicationInfo = app.getApplicationInfo();
        info.exported = true;
        return Robolectric.buildContentProvider(type).create(info).get();
    }

    private static void setUpSim(Application app, Seed.Sim sim) {
        ShadowTelephonyManager telephony = Shadow.extract(app.getSystemService(TelephonyManager.class));
        telephony.setReadPhoneStatePermission(true);
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setLine1Number(sim.number);
        telephony.setSimCountryIso(sim.countryIso);
        telephony.setNetworkCountryIso(sim.countryIso);
        telephony.setSimOperator(sim.operator);
        telephony.setSimOperatorName(sim.operatorName);
        telephony.setNetworkOperator(sim.operator);
        telephony.setNetworkOperatorName(sim.operatorName);
        setUpSmsService();
    }

    /**
     * The SIM's SMS service, which Robolectric lacks: SmsManager asks it which subscription sends
     * (dividing a long text needs that), whether SMS goes over IMS (no) and the carrier's MMS
     * settings (none). ShadowSmsManager records the sends themselves.
     */
    private static void setUpSmsService() {
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "asBinder":
                                Binder binder = new Binder();
                                binder.attachInterface((ISms) proxy, ISms.class.getName());
                                return binder;
                            case "getPreferredSmsSubscription":
                                return SubscriptionManager.getDefaultSmsSubscriptionId();
                            case "getCarrierConfigValuesForSubscriber":
                                return new Bundle(); // the carrier changes no MMS defaults
                            default:
                                Class<?> type = method.getReturnType();
                                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                        }
                    }
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    private static void grantPermissions(Application app) {
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList(APP_PERMISSIONS));
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                permissions.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowApplication shadowApp = Shadow.extract(app);
        shadowApp.grantPermissions(permissions.toArray(new String[0]));
        // The overlay the incoming-message popup draws over other apps, allowed by the user.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void makeDefaultSmsApp(Application app) {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowRoleManager.addRoleHolder(RoleManager.ROLE_SMS, app.getPackageName(), Process.myUserHandle());
    }

    /**
     * Sets the wallpaper. WallpaperManager.setBitmap keeps it in Robolectric's shadow, but
     * getDrawable (which the app blurs) asks the wallpaper service, which Robolectric answers
     * with a proxy saying "wallpapers not supported". So the service is wrapped to say they are,
     * and the picture is also the system's wallpaper file (ro.config.wallpaper), which is what
     * getDrawable then decodes.
     */
    private static void setWallpaper(Application app, Seed.Picture wallpaper) {
        Bitmap bitmap = bitmap(wallpaper);
        File file = new File(app.getCacheDir(), "wallpaper.png");
        try {
            Files.write(file.toPath(), png(wallpaper));
            WallpaperManager manager = WallpaperManager.getInstance(app);
            manager.setBitmap(bitmap);
            ShadowSystemProperties.override("ro.config.wallpaper", file.getPath());

            Field globalsField = WallpaperManager.class.getDeclaredField("sGlobals");
            globalsField.setAccessible(true);
            Object globals = globalsField.get(null);
            Field serviceField = globals.getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(globals);
            if (service != null && !(Proxy.isProxyClass(service.getClass())
                    && Proxy.getInvocationHandler(service) instanceof WallpaperService)) {
                serviceField.set(globals, Proxy.newProxyInstance(IWallpaperManager.class.getClassLoader(),
                        new Class<?>[]{IWallpaperManager.class}, new WallpaperService(service)));
            }
            // A wallpaper decoded by an earlier test in the same sandbox is read anew.
            Field defaultField = globals.getClass().getDeclaredField("mDefaultWallpaper");
            defaultField.setAccessible(true);
            defaultField.set(globals, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot set the wallpaper", e);
        }
    }

    /**
     * Gives the phone a default notification sound (a half-second clip Robolectric's MediaPlayer
     * can play) and the ringer and notification volumes a user leaves on; Robolectric has neither.
     */
    private static void setNotificationSound(Application app) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    }

    /** The wallpaper service as Robolectric answers it, except that wallpapers are supported. */
    private static final class WallpaperService implements InvocationHandler {
        private final Object robolectric;

        WallpaperService(Object robolectric) {
            this.robolectric = robolectric;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("isWallpaperSupported")) {
                return true;
            }
            try {
                return method.invoke(robolectric, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    // ---------------------------------------------------------------- the stores

    /** Adds a contact with its numbers and photo through the contacts provider. */
    public static Uri addContact(Seed.Contact contact) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, contact.name);
        if (contact.photo != null) {
            values.put(ContactsProvider.PHOTO, png(contact.photo));
        }
        Uri uri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
        long contactId = Long.parseLong(uri.getLastPathSegment());
        for (String number : contact.numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.CONTACT_ID, contactId);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return uri;
    }

    /** Stores an SMS in its box (content://sms/<box>); the store gives it its thread. */
    public static Uri addSms(Seed.Message message) {
        ContentValues values = new ContentValues();
        values.put("address", message.address);
        values.put("body", message.body);
        values.put("date", message.millis());
        values.put("date_sent", message.millis());
        values.put("read", message.read ? 1 : 0);
        values.put("seen", 1);
        String box = "drafts".equals(message.box) ? "draft" : message.box;
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/" + box), values);
    }

    /**
     * Stores an MMS the way the phone's MMS stack does: the pdu row in its box (date in
     * seconds), a SMIL part, a text part (text column) and a picture part whose PNG bytes are
     * written through the part's URI, and the from/to addresses.
     */
    public static Uri addMms(Seed.Message message) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        boolean inbox = "inbox".equals(message.box);
        String box = "draft".equals(message.box) ? "drafts" : message.box;
        ContentValues values = new ContentValues();
        values.put("address", message.address);
        values.put("date", message.millis() / 1000L);
        values.put("date_sent", message.millis() / 1000L);
        values.put("read", message.read ? 1 : 0);
        values.put("seen", 1);
        values.put("m_type", inbox ? MMS_TYPE_RETRIEVE_CONF : MMS_TYPE_SEND_REQ);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        values.put("v", 18);
        values.put("pri", 129);
        values.put("m_cls", "personal");
        Uri uri = resolver.insert(Uri.parse("content://mms/" + box), values);
        String id = uri.getLastPathSegment();
        Uri partsUri = Uri.parse("content://mms/" + id + "/part");

        StringBuilder smil = new StringBuilder("<smil><head><layout><root-layout/>");
        smil.append("<region id=\"Image\" top=\"0\" left=\"0\" height=\"80%\" width=\"100%\"/>");
        smil.append("<region id=\"Text\" top=\"80%\" left=\"0\" height=\"20%\" width=\"100%\"/>");
        smil.append("</layout></head><body><par dur=\"5000ms\">");
        if (message.image != null) {
            smil.append("<img src=\"").append(message.image.name).append("\" region=\"Image\"/>");
        }
        if (message.body != null) {
            smil.append("<text src=\"text_0.txt\" region=\"Text\"/>");
        }
        smil.append("</par></body></smil>");
        ContentValues smilPart = new ContentValues();
        smilPart.put("seq", -1);
        smilPart.put("ct", "application/smil");
        smilPart.put("cid", "<smil>");
        smilPart.put("cl", "smil.xml");
        smilPart.put("text", smil.toString());
        resolver.insert(partsUri, smilPart);

        if (message.image != null) {
            ContentValues imagePart = new ContentValues();
            imagePart.put("seq", 0);
            imagePart.put("ct", "image/png");
            imagePart.put("name", message.image.name);
            imagePart.put("fn", message.image.name);
            imagePart.put("cid", "<" + message.image.name + ">");
            imagePart.put("cl", message.image.name);
            Uri partUri = resolver.insert(partsUri, imagePart);
            try {
                OutputStream out = resolver.openOutputStream(partUri);
                try {
                    out.write(png(message.image));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (message.body != null) {
            ContentValues textPart = new ContentValues();
            textPart.put("seq", 0);
            textPart.put("ct", "text/plain");
            textPart.put("chset", CHARSET_UTF8);
            textPart.put("cid", "<text_0>");
            textPart.put("cl", "text_0.txt");
            textPart.put("text", message.body);
            resolver.insert(partsUri, textPart);
        }

        Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
        String own = seed().sim.number;
        ContentValues from = new ContentValues();
        from.put("address", inbox ? message.address : "insert-address-token");
        from.put("type", ADDRESS_FROM);
        from.put("charset", CHARSET_UTF8);
        resolver.insert(addrUri, from);
        ContentValues to = new ContentValues();
        to.put("address", inbox ? own : message.address);
        to.put("type", ADDRESS_TO);
        to.put("charset", CHARSET_UTF8);
        resolver.insert(addrUri, to);
        return uri;
    }

    /** Writes the picture into the gallery folder and adds it to MediaStore.Images. */
    public static Uri addGalleryPicture(Seed.Picture picture) {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            dir = new File(app.getCacheDir(), Environment.DIRECTORY_DCIM);
        }
        dir = new File(dir, "Camera");
        dir.mkdirs();
        File file = new File(dir, picture.name);
        try {
            Files.write(file.toPath(), png(picture));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long millis = picture.millis();
        file.setLastModified(millis);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.name);
        values.put(MediaStore.Images.Media.TITLE, picture.name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.WIDTH, picture.width);
        values.put(MediaStore.Images.Media.HEIGHT, picture.height);
        values.put(MediaStore.Images.Media.DATE_ADDED, millis / 1000L);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, millis / 1000L);
        values.put(MediaStore.Images.Media.DATE_TAKEN, millis);
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // ---------------------------------------------------------------- pictures

    /** The picture as PNG bytes. */
    public static byte[] png(Seed.Picture picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(picture).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A diagonal gradient from color to color2 with a lighter disc in the middle. */
    public static Bitmap bitmap(Seed.Picture picture) {
        int width = picture.width;
        int height = picture.height;
        int from = Color.parseColor(picture.color);
        int to = Color.parseColor(picture.color2 != null ? picture.color2 : picture.color);
        float radius = Math.min(width, height) / 4f;
        float cx = width / 2f;
        float cy = height / 2f;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float t = (x + y) / (float) Math.max(1, width + height - 2);
                int color = mix(from, to, t);
                float dx = x - cx;
                float dy = y - cy;
                if (dx * dx + dy * dy <= radius * radius) {
                    color = mix(color, Color.WHITE, 0.45f);
                }
                pixels[y * width + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int mix(int a, int b, float t) {
        return Color.rgb(
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    // ---------------------------------------------------------------- the data file

    private static Seed load() {
        try {
            Reader reader = new InputStreamReader(openSeed(), StandardCharsets.UTF_8);
            try {
                return new Gson().fromJson(reader, Seed.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the phone seed", e);
        }
    }

    private static InputStream openSeed() throws IOException {
        List<File> candidates = new ArrayList<>();
        String property = System.getProperty(SEED_PROPERTY);
        if (property != null) {
            candidates.add(new File(property));
        }
        candidates.add(new File(SEED_PATH));
        try {
            // From target/test-classes (or any folder below the project) up to the project.
            File dir = new File(Phone.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                candidates.add(new File(dir, SEED_PATH));
            }
        } catch (URISyntaxException | RuntimeException e) {
            // No code source to start from; the other places remain.
        }
        for (File file : candidates) {
            if (file.isFile()) {
                return Files.newInputStream(file.toPath());
            }
        }
        InputStream resource = Phone.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        if (resource != null) {
            return resource;
        }
        throw new IOException("No " + SEED_PATH + " found (set -D" + SEED_PROPERTY + "=<path>)");
    }
}
