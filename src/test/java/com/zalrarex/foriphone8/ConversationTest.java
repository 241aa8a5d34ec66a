/*
 * Drives the SMS app's conversation screen end to end under Robolectric. Each test gets a
 * MainActivity from the shared launch helper, opens a row of the home thread list and acts on the
 * bubble list, the input box, the long-press dialogs or the incoming-message popup. It then checks
 * the results in the SMS content provider, the shadow SmsManager, the Realm store, the adapters
 * and the window manager's attached views. Most helpers idle the main looper between steps, so the
 * app's posted loading and layout finish before a view is read.
 */
package com.zalrarex.foriphone8;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.telephony.SmsManager;
import android.view.*;
import android.widget.*;

import com.otherlibrary.tiplibrary.AppPref;
import com.zalrarex.foriphone8.activity.*;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.dialog.CustomDialogLikeItem;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.realm.RealmController;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static phone.StartApp.*;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * CHI is the sender that pdu() writes into each part and the destination of the quick reply.
     * ASK is exactly the two PDU texts joined ("Are you free " + "tonight?"). LUNCH is the fifth
     * bubble of the first thread.
     */
    private static final String CHI = "+84977111222", ASK = "Are you free tonight?",
            LUNCH = "Thanks for lunch :) Next time is on me.";
    private Application app;
    private MainActivity main;
    /**
     * Filled only by the create listener set in start(). JUnit makes a new instance per test, so
     * each test sees only its own players: index 0 is the first one created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Fresh start (the app keeps its first context per process), network off. */
    @Before
    public void start() {
        main = launch();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Each MediaPlayer the app creates is recorded here, so an empty list proves that no sound
        // was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** 99 characters of Vietnamese need UCS-2, 67 to a part: the text goes in two parts. */
    @Test
    public void unicodeTextOverSeventyCharactersGoesInParts() {
        ListView lv = open(1);
        String text = "Chị để gói hàng ở nhà hàng xóm số 12 nhé, cảm ơn chị. Chiều nay em về muộn, tối em gọi lại sau nha!";
        ((EditText) v(R.id.edtTabText)).setText(text);
        v(R.id.im_sent).performClick();
        // Three existing bubbles plus the sent one; polling waits for the asynchronous send to
        // reach the adapter.
        idleUntil(() -> lv.getAdapter().getCount() == 4);
        // Proves the text never went through the single-part call.
        assertNull(sms().getLastSentTextMessageParams());
        // Joining the parts must give back the exact text, so no character is dropped or doubled
        // at the split.
        assertEquals(text, String.join("", sms().getLastSentMultipartTextMessageParams().getParts()));
    }

    /**
     * Clicks the row's visible child, so row must be on screen in the home list. Returns only once
     * the conversation fragment's list exists and has an adapter, since both appear after posted
     * work.
     */
    private ListView open(int row) {
        ListView list = list(main);
        list.performItemClick(list.getChildAt(row), row, row);
        idleUntil(() -> bubbles() != null && bubbles().getAdapter() != null);
        return bubbles();
    }

    private <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    private ListView bubbles() {
        return v(R.id.recycler_view_content_message);
    }

    /**
     * Scrolls row i into view, then maps the adapter position to a child index. For example, i = 4
     * with first visible position 2 reads child 2. The idle before and after setSelection lets the
     * list lay out, otherwise getChildAt may return null.
     */
    private View bubble(int i, int id) {
        ListView lv = bubbles();
        idle();
        lv.setSelection(i);
        idle();
        return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(id);
    }

    private View msg(int i) {
        return bubble(i, R.id.txt_item_message);
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * One event whose down time and event time are both now; meta state 0.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Press, ten evenly spaced moves 10 ms apart, then release at the end point. With dx = 250 the
     * moves land at x+25, x+50 … x+250, so the view sees a steady horizontal swipe.
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(10);
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private int count(String uri, String where) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://" + uri), null, where, null, null)) {
            return c.getCount();
        }
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Identifies an icon by the resource id its drawable was inflated from, so the swap between
     * drawables can be compared by id.
     */
    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Masking keeps only the horizontal bits, so vertical gravity flags do not stop a plain
     * equality with LEFT or RIGHT.
     */
    private int side(int i) {
        return ((LinearLayout) bubble(i, R.id.layout_item_content)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static ItemMessage item(ListView lv, int i) {
        return (ItemMessage) lv.getAdapter().getItem(i);
    }

    /** Part n of 2 of an SMS-DELIVER PDU from CHI, in UCS-2. */
    private static byte[] pdu(String text, int n) {
        // Two bytes per character: "tonight?" gives a 16-byte body.
        byte[] body = text.getBytes(UTF_16BE);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Exactly 26 fixed header bytes are written. The byte computed from body.length and the
        // final part number n are the only ones that vary, so each part needs its own call with
        // its own text.
        o.write(new byte[]{0, 0x44, 11, (byte) 0x91, 0x48, 0x79, 0x17, 0x11, 0x22, (byte) 0xF2, 0, 8,
                0x42, 0x30, 0x50, 0x21, 0, 0, 0, (byte) (6 + body.length), 5, 0, 3, 7, 2, (byte) n}, 0, 26);
        o.write(body, 0, body.length);
        return o.toByteArray();
    }

    /** The radio delivers ASK in two parts; the system runs the started service. */
    private View receive() {
        // Both parts travel in one intent, so the app has to join them into ASK.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_DELIVER").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{pdu("Are you free ", 1), pdu("tonight?", 2)}));
        idle();
        // The first idle delivers the broadcast; the second lets the work posted by the service
        // reach the screen.
        runStartedServices();
        idle();
        // The last attached view is the popup added for this message.
        return popups().get(popups().size() - 1);
    }

    private List<View> popups() {
        // Lists the views currently added through the window manager; a removed popup drops out of
        // this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /** Draws frames: scrolls and animations move on. */
    private static void frames(View v) {
        for (int i = 0; i < 20; i++) {
            idle();
            // Needs a laid-out view, because a zero width or height cannot make a bitmap.
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void openShowsBubblesInOrderMarksReadDragShowsTimesBackReturns() {
        ListView lv = open(0);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("Hi! Are we still on for lunch tomorrow?", text(msg(0)));
        assertEquals(LUNCH, text(msg(4)));
        assertEquals(Gravity.LEFT, side(4));
        assertEquals(Gravity.RIGHT, side(3));
        // Only the courier's message stays unread, in both stores
        idleUntil(() -> count("sms/inbox", "read=0") == 1);
        assertEquals(1, new RealmController(app).getNotReadThreadMessage());

        View strip = v(R.id.viewTouchContent);
        // A 40 px leftward move (300 to 260) on the touch strip: the time label shifts +40 and the
        // right-side bubble −20.
        touch(strip, MotionEvent.ACTION_DOWN, 300, 10);
        touch(strip, MotionEvent.ACTION_MOVE, 260, 10);
        View time = bubble(3, R.id.txt_item_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("05:11", text(time));
        assertEquals(40f, time.getTranslationX(), 0);
        assertEquals(-20f, bubble(3, R.id.layout_item_content).getTranslationX(), 0);
        // Releasing hides the time again and puts the bubble back at 0.
        touch(strip, MotionEvent.ACTION_UP, 260, 10);
        assertEquals(View.INVISIBLE, bubble(3, R.id.txt_item_time).getVisibility());
        assertEquals(0f, bubble(3, R.id.layout_item_content).getTranslationX(), 0);

        v(R.id.llTabContentBack).performClick();
        idle();
        assertNull(bubbles());
        open(0);
        // A 250 px rightward swipe that starts 2 px from the left edge also closes the
        // conversation.
        drag(main.getWindow().getDecorView(), 2, 200, 250, 0);
        idle();
        assertNull(bubbles());
    }

    @Test
    public void touchBeforeTheListLoadsThenRecreateKeepsTheConversation() {
        // Built directly rather than through launch() so the same controller can recreate the
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleUntil(() -> list(main) != null && list(main).getChildCount() == 3);
        list(main).performItemClick(list(main).getChildAt(0), 0, 0);
        // Runs the transaction synchronously without idling, so the touches land before the bubble
        // list has loaded.
        main.getSupportFragmentManager().executePendingTransactions();
        touch(v(R.id.viewTouchContent), MotionEvent.ACTION_DOWN, 300, 10);
        touch(v(R.id.viewTouchContent), MotionEvent.ACTION_MOVE, 260, 10);
        touch(v(R.id.viewTouchContent), MotionEvent.ACTION_UP, 260, 10);

        // After recreation, the header and all five bubbles must come back without another click.
        main = controller.recreate().get();
        idleUntil(() -> bubbles() != null && bubbles().getAdapter() != null);
        assertEquals("Anna Nguyen", text(v(R.id.tvTabContent)));
        assertEquals(5, bubbles().getAdapter().getCount());
    }

    @Test
    public void sendTextCountsFromEightyStoresOutboxSendsAndMarksSent() throws Exception {
        ListView lv = open(0);
        EditText box = v(R.id.edtTabText);
        String text = "See you at 12:30 at the usual place then. I will bring the photos from the trip!";
        // At 79 characters the counter stays hidden; the full 80-character text makes it show
        // "80".
        box.setText(text.substring(1));
        assertEquals(View.GONE, v(R.id.tvCountText).getVisibility());
        assertEquals(R.drawable.ic_sent, icon(v(R.id.im_sent)));
        box.setText(text);
        assertEquals("80", text(v(R.id.tvCountText)));
        v(R.id.im_sent).performClick();
        // Checked straight after the click, before any idle.
        assertEquals(R.drawable.ic_sent_void, icon(v(R.id.im_sent)));
        idleUntil(() -> lv.getAdapter().getCount() == 6);
        assertEquals("+84912345678", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(text, sms().getLastSentTextMessageParams().getText());
        // Before the sent intent fires, the message sits in the outbox.
        assertEquals(1, count("sms/outbox", null));
        assertEquals(text, text(msg(5)));
        assertEquals(text, row(main, 0)[1]);

        // Firing the sent PendingIntent with RESULT_OK is what moves the row to the sent box and
        // changes the Realm type to 2.
        sms().getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        idle();
        assertEquals(1, count("sms/sent", "body='" + text + "'"));
        assertEquals(2, item(lv, 5).realmGet$type());
    }

    @Test
    public void emptySendToastsLongTextGoesInPartsFailedSendIsMarked() throws Exception {
        ListView lv = open(1);
        // With an empty box the send button only shows a toast, and the outbox stays empty.
        v(R.id.im_sent).performClick();
        idle();
        assertEquals("The recording function will be supported in later versions", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("sms/outbox", null));

        String text = "Please leave the parcel with the neighbour at number 12. ";
        // Three copies of a 57-character sentence give 171 characters, which the assertions below
        // expect to go in two parts.
        text = text + text + text;
        ((EditText) v(R.id.edtTabText)).setText(text);
        v(R.id.im_sent).performClick();
        idleUntil(() -> lv.getAdapter().getCount() == 4);
        ShadowSmsManager.TextMultipartParams parts = sms().getLastSentMultipartTextMessageParams();
        assertEquals(2, parts.getParts().size());
        assertEquals(text, String.join("", parts.getParts()));
        // Failing only the first part's intent is enough to mark the whole message failed in the
        // provider, in Realm and on the bubble.
        parts.getSentIntents().get(0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        idle();
        assertEquals(1, count("sms/failed", null));
        assertEquals(5, item(lv, 3).realmGet$type());
        assertEquals(View.VISIBLE, bubble(3, R.id.txt_item_status).getVisibility());
    }

    @Test
    public void receivedSmsIsStoredListedUnreadBadgedRungAndPopsUp() {
        // A launcher, for the badge
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A fake home activity and a receiver for the badge action give the badge broadcast
        // somewhere to go.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(pm.addActivityIfNotPresent(new ComponentName("launcher", "Home")).getComponentName(), home);
        pm.addIntentFilterForReceiver(pm.addReceiverIfNotPresent(new ComponentName("launcher", "Badge")).getComponentName(),
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        View popup = receive();
        assertEquals(1, count("sms/inbox", "address='" + CHI + "' AND body='" + ASK + "'"));
        assertEquals("Chi Le", row(main, 0)[0]);
        assertEquals(ASK, row(main, 0)[1]);
        assertEquals(View.VISIBLE, list(main).getChildAt(0).findViewById(R.id.imHomeNewMessage).getVisibility());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast carries the unread total of 3.
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertNotNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        assertEquals("Chi Le", text(popup.findViewById(R.id.tvLayoutName)));
        assertEquals(ASK, text(popup.findViewById(R.id.tvLayoutContent)));
        // Closing detaches the popup from the window manager.
        popup.findViewById(R.id.imLayoutClose).performClick();
        assertFalse(popups().contains(popup));
    }

    @Test
    public void silentSettingsThenPullingThePopupOpensTheQuickReply() {
        // With sound and vibration turned off, no player is created and no vibration pattern is
        // set.
        AppPref.getPref(app).putBoolean(Constant.STATE_SOUND, false);
        AppPref.getPref(app).putBoolean(Constant.STATE_VIBRATE, false);
        View popup = receive();
        assertTrue(players.isEmpty());
        assertNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());

        // Drawing frames first lays the popup out; a 150 px downward pull then closes it and
        // starts an activity.
        frames(popup);
        drag(popup, 100, 40, 0, 150);
        frames(popup);
        assertFalse(popups().contains(popup));
        // The same intent is used again below for a second instance.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ListView lv = reply.findViewById(R.id.recycler_view_content_message);
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals("Chi Le", text(reply.findViewById(R.id.txt_name_number)));
        assertNotNull(((ImageView) reply.findViewById(R.id.im_wallpaper)).getDrawable());
        assertEquals(ASK, item(lv, 0).realmGet$body());

        ((EditText) reply.findViewById(R.id.edtTabText)).setText("Yes, at 8?");
        reply.findViewById(R.id.im_sent).performClick();
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals(CHI, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Yes, at 8?", sms().getLastSentTextMessageParams().getText());
        reply.findViewById(R.id.im_close).performClick();
        assertTrue(reply.isFinishing());

        ReplyActivity again = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        idle();
        // A 300 px downward drag on the reply window also finishes it.
        drag(again.getWindow().getDecorView(), 160, 40, 0, 300);
        assertTrue(again.isFinishing());
    }

    @Test
    public void longPressTextReactsCopiesAndDeletes() {
        ListView lv = open(0);
        // Long-pressing a text bubble opens the reaction dialog. Picking "love" stores it in Realm
        // and shows its icon on that bubble.
        msg(4).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogLikeItem);
        tap(R.id.img_love);
        assertEquals("love", item(lv, 4).realmGet$isLike());
        assertEquals(R.drawable.ic_love, icon(bubble(4, R.id.img_item_like)));

        msg(4).performLongClick();
        tap(R.id.relative_copy);
        assertEquals(LUNCH, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        msg(4).performLongClick();
        // Deleting removes the bubble and its provider row, leaving four.
        tap(R.id.relative_delete);
        idle();
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals(0, count("sms", "body like 'Thanks for lunch%'"));
    }

    @Test
    public void longPressPictureDeletesThatPictureOnly() {
        ListView lv = open(2);
        // The picture is the second bubble of the third thread. Confirming removes only that
        // bubble and the MMS row.
        bubble(1, R.id.img_item_picture).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(0, count("mms", null));
        // The courier's first SMS has the picture's id.
        assertEquals(1, count("sms", "body like 'Your parcel%'"));
    }
}
