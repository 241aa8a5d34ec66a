/*
 * Robolectric tests for picture messages. They pick a picture from the conversation's media strip,
 * the camera or the document picker into a preview, send it by MMS, receive an MMS with its
 * alerts, and open a received picture full screen to share it. Each test starts the app and keeps
 * the activity in field a. The helpers open a conversation row and then the strip, and tap tiles
 * by adapter position and view id. Bitmaps are compared only by their centre colour through near.
 * previewShows keeps running the main looper until the preview draws the expected picture.
 */
package com.zalrarex.foriphone8;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.klinker.android.send_message.Transaction;
import com.otherlibrary.tiplibrary.AppPref;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.activity.ReplyActivity;
import com.zalrarex.foriphone8.activity.ShowImageViewActivity;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.realm.RealmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.MmsCentre;
import phone.Phone;
import phone.Seed;
import phone.StartApp;

import static phone.StartApp.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics give real pixels for Bitmap, Canvas drawing and PNG decoding, which near and
 * shot depend on to compare colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * Upper tile of each two-tile strip column; the lower one is im_item_gallery_bottom.
     */
    private static final int TOP = R.id.im_item_gallery_top;
    /**
     * Set by openStrip or launch in each test before any helper reads it; open, previewShows,
     * first and receive all act on this activity.
     */
    private MainActivity a;

    @Test
    public void stripShowsNewestTwoPerColumnTapPreviewsCloseRemoves() {
        RecyclerView strip = openStrip();
        // Position 0 is the camera/gallery header column, so four items mean the header plus three
        // picture columns.
        assertEquals(4, strip.getAdapter().getItemCount());
        List<Seed.Picture> gallery = Phone.seed().gallery;
        // For i = 0..4 this taps column 1 top, 1 bottom, 2 top, 2 bottom, 3 top, expecting gallery
        // entries 4, 3, 2, 1, 0 in that order.
        for (int i = 0; i < 5; i++) {
            tile(strip, 1 + i / 2, i % 2 == 0 ? TOP : R.id.im_item_gallery_bottom).performClick();
            previewShows(Phone.bitmap(gallery.get(4 - i)));
        }
        // Five pictures fill only the top slot of the third column, so its bottom tile stays
        // invisible rather than gone.
        assertEquals(View.INVISIBLE, tile(strip, 3, R.id.im_item_gallery_bottom).getVisibility());
        a.findViewById(R.id.imTabTextClose).performClick();
        // Closing hides the whole preview container, not just the image.
        assertEquals(View.GONE, a.findViewById(R.id.rl_mms_image).getVisibility());
    }

    @Test
    public void cameraAndPickerResultsShowAsPreview() throws Exception {
        RecyclerView strip = openStrip();
        tile(strip, 0, R.id.rl_header_camera).performClick();
        // A cancelled camera result must leave the preview hidden.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, a.findViewById(R.id.rl_mms_image).getVisibility());
        tile(strip, 0, R.id.rl_header_camera).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its file itself, so the test writes a 1200x900 PNG to the EXTRA_OUTPUT
        // uri before reporting RESULT_OK.
        Seed.Picture photo = picture("{width:1200,height:900}");
        try (OutputStream out = a.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Phone.png(photo));
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        previewShows(Phone.bitmap(photo));

        tile(strip, 0, R.id.rl_header_gallery).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // The picker is started as a chooser; the actual OPEN_DOCUMENT request travels inside
        // EXTRA_INTENT.
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " image/*", open.getAction() + " " + open.getType());
        // The test expects media row 2 to hold seed gallery entry 1, which line up with it in the
        // preview check below.
        Uri chosen = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        previewShows(Phone.bitmap(Phone.seed().gallery.get(1)));
    }

    @Test
    public void pictureToUnregisteredNumberGoesByMms() throws Exception {
        // Column 1 top holds gallery entry 4, which wentOut checks against the sent part.
        tile(openStrip(), 1, TOP).performClick();
        ListView bubbles = a.findViewById(R.id.recycler_view_content_message);
        int before = bubbles.getAdapter().getCount();
        a.findViewById(R.id.im_sent).performClick();
        // The bubble is added as soon as the send starts, before any sent result arrives.
        StartApp.idleUntil(() -> bubbles.getAdapter().getCount() == before + 1);

        // The MMS settings the app hands to the sending library: MMSC, then proxy host and port
        // joined as host:port.
        assertEquals("http://203.162.21.114/mmsc", Transaction.settings.getMmsc());
        assertEquals("203.162.21.114:8080", Transaction.settings.getProxy() + ":" + Transaction.settings.getPort());
        long id = first("content://mms/outbox", null);
        Bitmap sent;
        // The image part is found in the parts table by content type and by the outbox message id
        // as mid.
        try (InputStream in = a.getContentResolver().openInputStream(Uri.parse("content://mms/part/"
                + first("content://mms/part", "ct LIKE 'image/%' AND mid=?", "" + id)))) {
            sent = BitmapFactory.decodeStream(in);
        }
        wentOut(Phone.seed().gallery.get(4), sent);
        // Type 4 while the message waits in the outbox; it becomes 2 once the sent intent reports
        // success.
        assertEquals(4, new RealmController(a).getItemContentMessage(id, 1).realmGet$type());
        assertEquals("Binh Tran", StartApp.row(a, 0)[0]);
        assertEquals("<This is message MMS>", StartApp.row(a, 0)[1]);

        // The shadow SmsManager keeps the parameters of the last MMS; its sent PendingIntent must
        // carry the package-prefixed MMS_SENT action.
        PendingIntent sentIntent = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams().getSentIntent();
        assertEquals(a.getPackageName() + ".MMS_SENT", shadowOf(sentIntent).getSavedIntent().getAction());
        // Firing the sent intent with RESULT_OK plays the carrier's confirmation: no extra bubble,
        // and the row moves from outbox to sent.
        sentIntent.send(a, Activity.RESULT_OK, null);
        StartApp.idle();
        assertEquals(before + 1, bubbles.getAdapter().getCount());
        assertEquals(id, first("content://mms/sent", null));
        assertEquals(2, new RealmController(a).getItemContentMessage(id, 1).realmGet$type());
    }

    @Test
    public void withoutMobileDataPictureIsNotSent() {
        tile(openStrip(), 1, TOP).performClick();
        ConnectivityManager connectivity = a.getSystemService(ConnectivityManager.class);
        // Wi-Fi is active while mobile data is disconnected, so only the mobile-data check can
        // stop the send.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        a.findViewById(R.id.im_sent).performClick();
        StartApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Not connection mobile data", ShadowToast.getTextOfLatestToast());
        // first returns -1 on an empty outbox, showing nothing was queued.
        assertEquals(-1, first("content://mms/outbox", null));
    }

    @Test
    public void recreatedQuickReplySendsPictureByMmsThenTextBySms() {
        a = launch();
        Intent intent = new Intent(a, ReplyActivity.class).putExtra("THREAD_ID", new RealmController(a).getThreadId("+84934567890"));
        // recreate() checks that the quick-reply screen still sends after its activity is rebuilt.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().recreate().get();
        reply.findViewById(R.id.im_tab_camera).performClick();
        RecyclerView strip = reply.findViewById(R.id.recycler_view_gallery);
        StartApp.idleUntil(() -> strip.getAdapter() != null && strip.getChildCount() > 0);
        tile(strip, 1, TOP).performClick();
        reply.findViewById(R.id.im_sent).performClick();
        // The send is asynchronous; wait until the outbox has a row.
        StartApp.idleUntil(() -> first("content://mms/outbox", null) != -1);
        // The preview is cleared after a picture goes out, so the next tap sends plain text by
        // SMS.
        assertEquals(View.GONE, reply.findViewById(R.id.rl_mms_image).getVisibility());

        ((EditText) reply.findViewById(R.id.edtTabText)).setText("Got it?");
        reply.findViewById(R.id.im_sent).performClick();
        StartApp.idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("Got it?", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void receivedMmsIsStoredListedBadgedAndSoundsPerSwitches() {
        a = launch();
        ComponentName launcher = new ComponentName("com.example.home", "Badges");
        // A fake launcher receiver for BADGE_COUNT_UPDATE gives the app's badge broadcast a
        // package to target.
        shadowOf(a.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(a.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // Gson reads the unquoted keys and values of this JSON leniently.
        Seed.Message mms = new Gson().fromJson("{kind:mms,address:'+84977111222',box:inbox,body:'Look!',"
                + "date:'2024-03-06T10:00:00Z'}", Seed.Message.class);
        mms.image = picture("{name:'cat.png',width:300,height:200}");
        // Waits until one message is stored for the sender's thread, collecting the media players
        // made meanwhile.
        List<MediaPlayer> sounds = receive(mms, 1);
        ShadowVibrator vibrator = shadowOf(a.getSystemService(Vibrator.class));

        // The conversation list row shows the contact's name and the MMS placeholder text.
        assertArrayEquals(new String[]{"Chi Le", "<This is message MMS>"}, Arrays.copyOf(StartApp.row(a, 0), 2));
        ItemMessage stored = new RealmController(a).getAllMessageWithThreadId("+84977111222").get(0);
        assertEquals("Look!", stored.realmGet$body());
        assertEquals(1, stored.realmGet$typeMMS());
        byte[] data = stored.realmGet$dataMMS();
        assertTrue(near(Phone.bitmap(mms.image), BitmapFactory.decodeByteArray(data, 0, data.length)));
        // Keeps the last broadcast aimed at the fake launcher's package, so the final badge count
        // is the one checked.
        Intent badge = null;
        for (Intent sent : shadowOf(a.getApplication()).getBroadcastIntents()) {
            badge = launcher.getPackageName().equals(sent.getPackage()) ? sent : badge;
        }
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        assertTrue(vibrator.isVibrating());

        // Vibration must end first, so the check after the second delivery sees only that
        // delivery's effect.
        StartApp.idleUntil(() -> !vibrator.isVibrating());
        AppPref.getPref(a).putBoolean(Constant.STATE_SOUND, false);
        AppPref.getPref(a).putBoolean(Constant.STATE_VIBRATE, false);
        // With both switches off, the second delivery (two stored messages) must create no
        // MediaPlayer.
        assertTrue(receive(mms, 2).isEmpty());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void tappedPictureShowsFullScreenAndSharesAsPng() throws Exception {
        a = launch();
        open(2);
        ListView bubbles = a.findViewById(R.id.recycler_view_content_message);
        // Child 1 of the open conversation holds the picture of seed message 3.
        bubbles.getChildAt(1).findViewById(R.id.img_item_picture).performClick();
        ShowImageViewActivity viewer = Robolectric.buildActivity(ShowImageViewActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.img_show_image)).getDrawable()).getBitmap();
        assertTrue(near(Phone.bitmap(Phone.seed().messages.get(3).image), shown));

        ComponentName app = new ComponentName("com.example.photos", "Share");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = "Photos";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        viewer.findViewById(R.id.img_share).performClick();
        StartApp.idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_horizontal);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Photos", ((TextView) apps.getChildAt(0).findViewById(R.id.txt_name_app)).getText().toString());
        apps.getChildAt(0).performClick();
        // Tapped twice; the single-file check below shows that the repeat leaves one file in the
        // share folder.
        apps.getChildAt(0).performClick();

        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app, send.getComponent());
        // The shared uri is a file path; its parent folder is where the app saves the PNG.
        File folder = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getParentFile();
        assertEquals("Image iMessage", folder.getName());
        assertEquals(1, folder.list().length);
        // The saved file must decode to exactly the bitmap on screen, not just a matching centre.
        assertTrue(BitmapFactory.decodeFile(folder.listFiles()[0].getPath()).sameAs(shown));
        viewer.findViewById(R.id.txt_done).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Opens Binh Tran's conversation, then the media strip. */
    private RecyclerView openStrip() {
        a = launch();
        open(2);
        a.findViewById(R.id.im_tab_camera).performClick();
        RecyclerView strip = a.findViewById(R.id.recycler_view_gallery);
        // The strip's adapter is attached asynchronously; tiles exist only once at least one child
        // is laid out.
        StartApp.idleUntil(() -> strip.getAdapter() != null && strip.getChildCount() > 0);
        return strip;
    }

    private void open(int row) {
        // Clicks the visible child at row, so the row must already be on screen; waits for the
        // message list, then idles once more so it fills.
        ListView list = StartApp.list(a);
        list.performItemClick(list.getChildAt(row), row, row);
        StartApp.idleUntil(() -> a.findViewById(R.id.recycler_view_content_message) != null);
        StartApp.idle();
    }

    private static View tile(RecyclerView strip, int column, int id) {
        // findViewHolderForAdapterPosition returns null for columns not laid out, so only bound
        // columns can be tapped.
        return strip.findViewHolderForAdapterPosition(column).itemView.findViewById(id);
    }

    private void previewShows(Bitmap expected) {
        View preview = a.findViewById(R.id.imTabTextMms);
        // The width check runs first so shot never builds a zero-sized bitmap.
        StartApp.idleUntil(() -> preview.getWidth() > 0 && near(expected, shot(preview)));
    }

    /** The _id of the first row at uri, or -1. */
    private long first(String uri, String selection, String... args) {
        // The cursor is closed by try-with-resources; an empty result gives -1.
        try (Cursor c = a.getContentResolver().query(Uri.parse(uri), null, selection, args, null)) {
            return c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : -1;
        }
    }

    /** The carrier's MMS centre announces the MMS; once the app holds stored ones, the sounds played. */
    private List<MediaPlayer> receive(Seed.Message mms, int stored) {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is set before delivery so every MediaPlayer made while the message
        // is handled is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MmsCentre.deliver(mms);
        RealmController realm = new RealmController(a);
        // stored is the expected total number of messages in the sender's thread after this
        // delivery, not the number added.
        StartApp.idleUntil(() -> realm.getAllMessageWithThreadId(mms.address) != null
                && realm.getAllMessageWithThreadId(mms.address).size() == stored);
        return players;
    }

    private static Seed.Picture picture(String json) {
        // Only size or name come from the JSON; both colours are fixed, so the centre colour of
        // every picture made here is known.
        Seed.Picture picture = new Gson().fromJson(json, Seed.Picture.class);
        picture.color = "#C0392B";
        picture.color2 = "#27AE60";
        return picture;
    }

    private static Bitmap shot(View view) {
        // ARGB_8888 at the view's current size; the view draws its present state onto this canvas.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The picked picture went out: fitted into 500 px with its aspect, same centre colour. */
    static void wentOut(Seed.Picture picked, Bitmap sent) {
        // A 1200x900 picture fits to 500x375: the longer side is 500 and the ratio stays 1.333
        // within 0.01.
        assertEquals(500, Math.max(sent.getWidth(), sent.getHeight()));
        assertEquals(picked.width / (float) picked.height, sent.getWidth() / (float) sent.getHeight(), 0.01);
        assertTrue(near(Phone.bitmap(picked), sent));
    }

    /** Same colour at the centres (the pictures' discs), give or take scaling. */
    private static boolean near(Bitmap expected, Bitmap actual) {
        // Only the centre pixel is sampled, so borders and scaling near the edges do not count.
        int e = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
        int c = actual.getPixel(actual.getWidth() / 2, actual.getHeight() / 2);
        // The summed channel differences must stay below 8; for example off by 3 red, 2 green and
        // 2 blue gives 7 and passes.
        return Math.abs(Color.red(e) - Color.red(c)) + Math.abs(Color.green(e) - Color.green(c))
                + Math.abs(Color.blue(e) - Color.blue(c)) < 8;
    }
}
