/*
 * Tests of the contact detail screen, the settings screen's switches and links, SIM number
 * handling, and themes. Local themes are folders under PATH_THEME; server themes are ThemeApi
 * records under themeapp in the database that point to zip files. theme writes a folder of JSON
 * plus PNGs, zip packs it, and seed publishes it with file URIs. Applying a theme finishes and
 * restarts MainActivity, which restart and start follow into field a. click asserts the view
 * handled the tap and then idles.
 */
package com.zalrarex.foriphone8;

import android.app.Dialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.*;
import android.os.*;
import android.provider.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.*;
import android.view.*;
import android.widget.*;

import com.google.common.io.MoreFiles;
import com.google.firebase.database.*;
import com.otherlibrary.tiplibrary.AppPref;
import com.otherlibrary.tiplibrary.rate.DialogFiveStarsNotFinish;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.model.ThemeApi;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.zalrarex.foriphone8.constant.Constant.*;
import static org.junit.Assert.*;
import static phone.StartApp.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsThemesTest {
    /**
     * Holds thumbnails, zips and theme folders for one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced by start whenever the app restarts itself.
     */
    private MainActivity a;

    @Test
    public void headerAvatarOpensContactDetailAndBackReturns() {
        a = launch();
        View d = openDetail(2);
        assertEquals("Binh Tran", text(d, R.id.txt_detail_name));
        assertEquals("+84934567890", text(d, R.id.txt_detail_number));
        // The detail shows the first letter of the contact's name.
        assertEquals("B", text(d, R.id.txt_detail_first));
        click(d.findViewById(R.id.ll_detail_back));
        assertNull(frag("TAG_FRAGMENT_DETAIL_CONTACT"));
        assertNotNull(frag("TAG_FRAGMENT_CONTENT_MESSAGE"));
    }

    @Test
    public void detailShowsPhotoOrPlaceholderAndNumberForUnknownSender() {
        a = launch();
        ImageView photo = openDetail(0).findViewById(R.id.im_detail_avatar);
        int placeholder = centre(a.getDrawable(R.drawable.ic_contact_dark));
        // The contact photo loads asynchronously; success is seen as its centre colour moving away
        // from the placeholder's.
        idleUntil(() -> centre(photo.getDrawable()) != placeholder);
        a = launch();
        View d = openDetail(1);
        assertEquals("+84987654321", text(d, R.id.txt_detail_name));
        // An unknown sender shows the number as name and no initial, keeping the placeholder
        // avatar.
        assertEquals(View.GONE, d.findViewById(R.id.txt_detail_first).getVisibility());
        assertEquals(placeholder, centre(((ImageView) d.findViewById(R.id.im_detail_avatar)).getDrawable()));
    }

    @Test
    public void settingsShowNumberVersionSwitchesHonouredByIncomingSmsAndRows() {
        a = launch();
        View s = openSettings();
        assertEquals("+84901234567", text(s, R.id.txt_numberphone));
        assertEquals("Version v1.1", text(s, R.id.txt_ver));
        ImageView vibrate = s.findViewById(R.id.image_enable_vibration);
        // Vibration off: an incoming SMS plays sound but does not vibrate.
        click(vibrate);
        assertTrue(shows(vibrate, R.drawable.switch_off));
        List<MediaPlayer> sounds = receiveSms();
        assertFalse(shadowOf(a.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        // Sound off and vibration back on: no MediaPlayer is made, and the phone vibrates.
        click(s.findViewById(R.id.image_enable_sound));
        click(vibrate);
        assertTrue(shows(vibrate, R.drawable.switch_on));
        assertTrue(receiveSms().isEmpty());
        assertTrue(shadowOf(a.getSystemService(Vibrator.class)).isVibrating());

        // The support and policy links must start ACTION_SENDTO and ACTION_VIEW with these data
        // strings.
        click(s.findViewById(R.id.layout_email));
        assertEquals("mailto:support@appmail.example", started(Intent.ACTION_SENDTO));
        click(s.findViewById(R.id.layout_pp));
        assertEquals("https://policy.example/home", started(Intent.ACTION_VIEW));
        click(s.findViewById(R.id.layout_rate));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof DialogFiveStarsNotFinish && rate.isShowing());
    }

    @Test
    public void settingsWithoutSimNumberShowHintAndKeepSwitchesOff() {
        a = launch();
        // An empty SIM number, then a fresh activity, so the app starts without a number.
        shadowOf(a.getSystemService(TelephonyManager.class)).setLine1Number("");
        start(null);
        View s = openSettings();
        assertEquals(View.GONE, s.findViewById(R.id.txt_numberphone).getVisibility());
        assertEquals("You did't register a phone number to send message free", text(s, R.id.txt_detail));
        click(s.findViewById(R.id.image_enable_vibration));
        click(s.findViewById(R.id.image_enable_sound));
        a.onBackPressed();
        s = openSettings();
        // Without a number, switches tapped earlier still show off after reopening settings.
        assertTrue(shows((ImageView) s.findViewById(R.id.image_enable_vibration), R.drawable.switch_off));
        assertTrue(shows((ImageView) s.findViewById(R.id.image_enable_sound), R.drawable.switch_off));
    }

    @Test
    public void simNumberInInternationalFormAndNoDefaultSmsApp() {
        a = launch();
        shadowOf(a.getSystemService(TelephonyManager.class)).setLine1Number("+84901234567");
        // With no default SMS app the app must ask to become the default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        start(null);
        started(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        assertEquals("+84901234567", text(openSettings(), R.id.txt_numberphone));
    }

    @Test
    public void themeFolderThatIsAFileOpensThemesWithNoLocalOne() throws Exception {
        a = launch();
        File folder = new File(PATH_THEME);
        // Replaces the theme folder with a plain file of the same path, so the local theme grid
        // has nothing to list.
        MoreFiles.deleteRecursively(folder.toPath());
        assertTrue(folder.createNewFile());
        try {
            assertEquals(0, ((RecyclerView) openThemes().getView().findViewById(R.id.ry_default)).getChildCount());
        } finally {
            // Deleted in finally, so other tests still get a folder.
            folder.delete(); // later starts make the folder again
        }
    }

    @Test
    public void localThemeAsksNoClosesYesRestartsInItsColours() throws Exception {
        a = launch();
        // A colour theme whose header colour is the one checked after the restart.
        theme(new File(PATH_THEME, "Mint"), CATO_COLOR);
        Fragment themes = openThemes();
        View cell = cell(themes, R.id.ry_default, "Mint");
        loaded(cell.findViewById(R.id.img_theme_thumb));
        assertNotNull(cell(themes, R.id.ry_default, DEFAULT_THEME));
        click(cell);
        // No closes the dialog without storing anything; Yes stores the name under NAME_THEME,
        // then restarts.
        answer(themes, "theme_default", R.id.txt_set_theme_no);
        assertNull(child(themes, "theme_default"));
        click(cell);
        answer(themes, "theme_default", R.id.txt_set_theme_yes);
        assertEquals("Mint", AppPref.getPref(a).getString(NAME_THEME, ""));
        restart();
        assertEquals(Color.parseColor("#3EB489"), ((ColorDrawable) a.findViewById(R.id.title).getBackground()).getColor());
    }

    @Test
    public void serverThemeIsListedDownloadedCountedAndAppliedAsImageTheme() throws Exception {
        a = launch();
        // Night lists 41 downloads; a server record named DEFAULT_THEME must not appear in the
        // server grid.
        seed("Night", 41, zip(theme(tmp.newFolder(), CATO_IMAGE)));
        seed(DEFAULT_THEME, 7, tmp.getRoot());
        Fragment themes = openThemes();
        View cell = serverCell(themes, "Night");
        assertEquals("41 downloads", text(cell, R.id.txt_theme_api_downloads));
        loaded(cell.findViewById(R.id.img_theme_api_thumb));
        assertNull(cell(themes, R.id.ry_other, DEFAULT_THEME));

        cell.performClick();
        // The click adds the download dialog through a transaction, run now so it can be found.
        a.getSupportFragmentManager().executePendingTransactions();
        TextView percent = ((DialogFragment) frag("TAG_DIALOG_DOWNLOAD")).getDialog()
                .findViewById(R.id.txt_download_percent);
        idleUntil(() -> child(themes, "other_theme") != null);
        assertEquals("100%", percent.getText().toString());
        assertNull(frag("TAG_DIALOG_DOWNLOAD"));
        // A successful download raises the stored count from 41 to 42.
        assertEquals(42, downloads("Night"));

        answer(themes, "other_theme", R.id.txt_set_theme_yes);
        restart();
        // An image theme hides the colour settings icon and shows the image one; the conversation
        // background becomes a bitmap.
        assertEquals(View.GONE, a.findViewById(R.id.imTabSettingColor).getVisibility());
        loaded(a.findViewById(R.id.imTabSettingImage));
        View conversation = ServerMessagesTest.open(a, 0).findViewById(R.id.layout_content);
        idleUntil(() -> conversation.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void failedDownloadNeitherCountsNorAsksAndDeclinedOneRebuildsGridWithItLocal() throws Exception {
        a = launch();
        // The zip file does not exist, so this download fails.
        seed("Broken", 5, new File(tmp.getRoot(), "missing.zip"));
        seed("Sunset", 3, zip(theme(tmp.newFolder(), CATO_COLOR)));
        Fragment themes = openThemes();
        click(serverCell(themes, "Broken"));
        idleUntil(() -> frag("TAG_DIALOG_DOWNLOAD") == null);
        assertNull(child(themes, "other_theme"));
        // A failed download leaves the count at 5, asks nothing and writes no local folder.
        assertEquals(5, downloads("Broken"));
        assertFalse(new File(PATH_THEME, "Broken").exists());

        click(serverCell(themes, "Sunset"));
        idleUntil(() -> child(themes, "other_theme") != null);
        answer(themes, "other_theme", R.id.txt_set_theme_no);
        // Twelve idles let the grids be rebuilt after the declined theme.
        for (int i = 0; i < 12; i++) {
            idle();
        }
        assertNotNull(cell(themes, R.id.ry_default, "Sunset"));
        assertNull(cell(themes, R.id.ry_other, "Sunset"));
        // Declining still counts the download (3 to 4) and moves Sunset from the server grid to
        // the local one.
        assertEquals(4, downloads("Sunset"));
        RecyclerView other = themes.getView().findViewById(R.id.ry_other);
        int listed = other.getAdapter().getItemCount();
        seed("Aurora", 0, new File(tmp.getRoot(), "missing.zip"));
        serverCell(themes, "Aurora");
        // A record added later still appears, so the rebuilt server grid keeps listening.
        assertEquals(listed + 1, other.getAdapter().getItemCount());
    }

    private View openDetail(int row) {
        click(ServerMessagesTest.open(a, row).findViewById(R.id.imTabContent));
        return frag("TAG_FRAGMENT_DETAIL_CONTACT").getView();
    }

    private View openSettings() {
        click(a.findViewById(R.id.imTabSettingColor));
        return child(frag("TAG_FRAGMENT_SETTING"), "SETTING").getView();
    }

    private Fragment openThemes() {
        click(openSettings().findViewById(R.id.layout_theme));
        return child(frag("TAG_FRAGMENT_SETTING"), "THEME");
    }

    private View serverCell(Fragment themes, String name) {
        // Server records arrive asynchronously; waits until the named cell is laid out.
        idleUntil(() -> cell(themes, R.id.ry_other, name) != null);
        return cell(themes, R.id.ry_other, name);
    }

    private static View cell(Fragment themes, int grid, String name) {
        // Only laid-out children are searched, so an off-screen cell gives null; the label id
        // depends on which grid is searched.
        RecyclerView rv = themes.getView().findViewById(grid);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), grid == R.id.ry_other ? R.id.txt_theme_api_name : R.id.txt_theme_name))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private void answer(Fragment themes, String tag, int button) {
        click(((DialogFragment) child(themes, tag)).getDialog().findViewById(button));
    }

    /** Follows the app's getIntent()/finish()/startActivity() restart into a new MainActivity. */
    private void restart() {
        // Applying a theme must finish the activity; the intent it starts is replayed as the new
        // one.
        assertTrue(a.isFinishing());
        start(shadowOf(a).getNextStartedActivity());
    }

    private void start(Intent intent) {
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until the new activity's conversation list has its adapter.
        idleUntil(() -> list(a) != null && list(a).getAdapter() != null);
    }

    private String started(String action) {
        // Returns the data string of the next started activity after checking its action.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }

    /** Delivers "Hi" from +84912345678 (SMS_DELIVER); returns the media players it made. */
    private List<MediaPlayer> receiveSms() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // One raw PDU in the "pdus" extra, as the platform supplies it for SMS_DELIVER.
        intent.putExtra("pdus", new Object[]{new byte[]{0, 4, 11, (byte) 0x91, 0x48, 0x19, 0x32, 0x54, 0x76,
                (byte) 0xF8, 0, 8, 0x42, 0x30, 0x31, 0x21, 0, 0, 0, 4, 0, 'H', 0, 'i'}});
        a.sendBroadcast(intent);
        idle();
        return players;
    }

    private static long downloads(String name) {
        // Stays -1 if the single-value callback never runs.
        long[] count = {-1};
        ref(name).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                count[0] = snapshot.getValue(ThemeApi.class).getDownloads();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return count[0];
    }

    private static DatabaseReference ref(String name) {
        return FirebaseDatabase.getInstance().getReference().child("themeapp").child(name);
    }

    private void seed(String name, int downloads, File zip) throws Exception {
        File thumb = tmp.newFile();
        Files.write(thumb.toPath(), image());
        // Thumbnail and zip are given as file URIs, so downloads read local files.
        ref(name).setValue(new ThemeApi(name, downloads, thumb.toURI().toString(), zip.toURI().toString(), "1"));
    }

    /** Writes a theme into dir: every ThemeModel key, the thumbnail and image theme's files. */
    private static File theme(File dir, String cato) throws Exception {
        dir.mkdirs();
        // The JSON is built as a string: cato and an empty name_font, then the header colour, with
        // every other colour key set to one shared value.
        String style = "{\"cato\":\"" + cato + "\",\"name_font\":\"\",\"color_header\":\"#3EB489\"";
        for (String key : ("bg_app color_center color_del color_end color_icon color_noti color_start"
                + " color_title_sms color_touch color_content_sms").split(" ")) {
            style += ",\"" + key + "\":\"#203040\"";
        }
        Files.write(new File(dir, JSON_THEME).toPath(), (style + "}").getBytes("UTF-8"));
        for (String picture : new String[]{THUMB_THEME, BG_THEME, ICON_SETTING_THEME, ICON_NEW_THEME,
                ICON_AVATAR_THEME, BACKGROUD_TOUCH_THEME}) {
            Files.write(new File(dir, picture).toPath(), image());
        }
        return dir;
    }

    /**
     * Entries are flat, by file name only; theme folders have no subfolders.
     */
    private File zip(File dir) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : dir.listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        return zip;
    }

    private static byte[] image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 16x16 PNG, enough for thumbnails and theme images to decode.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void loaded(ImageView image) {
        idleUntil(() -> image.getDrawable() != null);
    }

    private static boolean shows(ImageView view, int drawable) {
        // Equal ConstantState objects mean the view shows that drawable resource.
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    private static int centre(Drawable drawable) {
        // Draws the drawable at 64x64 and samples pixel (32, 32), so colour drawables and bitmaps
        // compare the same way.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 32);
    }

    private Fragment frag(String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment child(Fragment parent, String tag) {
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, which fails the test at once.
        assertTrue(view.performClick());
        idle();
    }
}
