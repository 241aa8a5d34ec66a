/*
 * Helpers and tests for messages sent through Firebase Realtime Database and Storage. Each number
 * owns a node holding Hello (a Base64 public key or a plain marker), an iMessage inbox and an
 * iLike inbox. Helpers read nodes with single-value listeners and an idle, publish keys, and run
 * RSA on message text. The tests type into the conversation screen, then check the recipient's
 * inbox by typeMessage (4 text, 5 picture, 8 sticker) and the local Realm rows. ServerReceiveTest
 * and SettingsThemesTest reuse these static helpers.
 */
package com.zalrarex.foriphone8;

import android.content.Intent;
import android.graphics.*;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.*;

import com.google.firebase.database.*;
import com.google.firebase.storage.FirebaseStorage;
import com.zalrarex.foriphone8.activity.*;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.model.*;
import com.zalrarex.foriphone8.realm.RealmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.security.*;
import java.util.*;

import javax.crypto.Cipher;

import phone.Phone;
import phone.StartApp;

import static phone.StartApp.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Free messages, sending side: text, pictures, reactions and stickers through the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
    /**
     * ME is this phone's own number, as the registration test asserts; CONTENT is the conversation
     * fragment's tag.
     */
    static final String ME = "+84901234567", ANNA = "+84912345678", BINH = "+84934567890", SHOP = "+84987654321",
            CONTENT = "TAG_FRAGMENT_CONTENT_MESSAGE";

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static Object read(String path) {
        // A one-slot array lets the anonymous listener hand its value back; after the idle it
        // holds the node's value, or null if absent or cancelled.
        Object[] value = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        StartApp.idle();
        return value[0];
    }

    /** The entries at path once there are count of them, by typeMessage. */
    static List<Map> inbox(String path, int count) {
        // Reads twice per poll; count must match exactly, so extra entries keep it waiting.
        StartApp.idleUntil(() -> read(path) != null && ((Map) read(path)).size() == count);
        List<Map> list = new ArrayList(((Map) read(path)).values());
        // Sorts by typeMessage as a string: "4" comes before "5", but "10" would sort before "4".
        list.sort(Comparator.comparing(m -> String.valueOf(m.get("typeMessage"))));
        return list;
    }

    /** Publishes number's key (or marker), then empties its inbox. */
    static KeyPair register(String number, String marker) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // Makes a fresh 2048-bit pair on each call; without a marker the X.509-encoded public key
        // is published in Base64.
        g.initialize(2048);
        KeyPair pair = g.generateKeyPair();
        db(number + "/Hello").setValue(marker != null ? marker : Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        // Idles so the key is written before the inbox is cleared and no earlier entries stay.
        StartApp.idle();
        db(number + "/iMessage").removeValue();
        return pair;
    }

    static String rsa(int mode, Key key, String text) throws Exception {
        // PKCS#1 v1.5: decryption takes Base64 ciphertext, and encryption returns Base64 of bytes
        // in the platform charset.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        return mode == Cipher.DECRYPT_MODE ? new String(c.doFinal(Base64.getDecoder().decode(text)))
                : Base64.getEncoder().encodeToString(c.doFinal(text.getBytes()));
    }

    static View open(MainActivity activity, int row) {
        ListView list = StartApp.list(activity);
        // Builds the row through the adapter, so the clicked row need not be on screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        StartApp.idle();
        return activity.getSupportFragmentManager().findFragmentByTag(CONTENT).getView();
    }

    static void send(View screen, String text) {
        ((EditText) screen.findViewById(R.id.edtTabText)).setText(text);
        screen.findViewById(R.id.im_sent).performClick();
    }

    /** Scrolls to the row back from the newest, once the newest has typeMMS. */
    static View row(View screen, int typeMMS, int back) {
        ListView list = screen.findViewById(R.id.recycler_view_content_message);
        // Waits until the newest message has the given typeMMS, so rows sent asynchronously are in
        // place.
        StartApp.idleUntil(() -> list.getCount() > 0 && ((ItemMessage) list.getItemAtPosition(list.getCount() - 1)).realmGet$typeMMS() == typeMMS);
        // back counts from the newest: with 10 rows and back 1 this is position 8; if the first
        // visible is 5, the child index is 3.
        int position = list.getCount() - 1 - back;
        // Scrolls so the target becomes a laid-out child before getChildAt.
        list.setSelection(position);
        StartApp.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static ItemMessage item(View row) {
        ListView list = (ListView) row.getParent();
        // Maps a row view back to its ItemMessage through the list's position for that view.
        return (ItemMessage) list.getItemAtPosition(list.getPositionForView(row));
    }

    /** The picture kept in the server's storage at url. */
    static Bitmap download(String url) {
        byte[][] bytes = {null};
        // Downloads at most 1 << 20 bytes (1 MiB); the idle lets the success callback run.
        FirebaseStorage.getInstance().getReferenceFromUrl(url).getBytes(1 << 20).addOnSuccessListener(b -> bytes[0] = b);
        StartApp.idle();
        return BitmapFactory.decodeByteArray(bytes[0], 0, bytes[0].length);
    }

    /** Opens the sticker panel (five tabs, icons) and taps a sticker: it goes out and shows. */
    static void sticker(View screen, String number) {
        screen.findViewById(R.id.im_tab_emoji).performClick();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Waits until the pager's first page has at least one sticker laid out.
        StartApp.idleUntil(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Five sticker tabs, the fifth with a custom tab view, form the panel's expected layout.
        assertEquals(5, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(4).getCustomView());
        ((RecyclerView) pager.getChildAt(0)).getChildAt(0).findViewById(R.id.image_icon).performClick();
        Map message = inbox(number + "/iMessage", 1).get(0);
        assertEquals(8L, message.get("typeMessage"));
        // Stickers are sent as asset paths under sticker_1, not as uploaded images.
        assertTrue(((String) message.get("contentMessage")).startsWith("file:///android_asset/sticker_1/"));
        assertEquals(View.VISIBLE, row(screen, 8, 0).findViewById(R.id.img_item_sticker).getVisibility());
    }

    @Test
    public void registersNumberAndKeyOnceAtStart() {
        MainActivity activity = launch();
        assertEquals(ME, SharePreManager.getInstance(activity).getMyNumberPhone());
        Object key = read(ME + "/Hello");
        // Base64 of an X.509 2048-bit RSA key is about 392 characters, well over 300.
        assertTrue(((String) key).length() > 300);
        StartApp.launch();
        // A second launch must leave the published key unchanged.
        assertEquals(key, read(ME + "/Hello"));
    }

    @Test
    public void sendsTextEncryptedWithTheirKeyAndStoresItSent() throws Exception {
        MainActivity activity = launch();
        KeyPair anna = register(ANNA, null);
        View screen = open(activity, 0);
        send(screen, "Hi there");
        Map message = inbox(ANNA + "/iMessage", 1).get(0);
        // Type 4 is text; its content is RSA-encrypted with the recipient's published key.
        assertEquals(4L, message.get("typeMessage"));
        assertEquals("Hi there", rsa(Cipher.DECRYPT_MODE, anna.getPrivate(), (String) message.get("contentMessage")));
        ItemMessage sent = item(row(screen, 4, 0));
        assertEquals("Hi there", sent.realmGet$body());
        // Type 2 marks the stored copy as sent; the list row's preview shows the text.
        assertEquals(2, sent.realmGet$type());
        assertEquals("Hi there", StartApp.row(activity, 0)[1]);

        db(ANNA + "/Hello").setValue("JaneRoe"); // a later change of her key node sends nothing again,
        StartApp.idle();
        db(ANNA + "/Hello").setValue("bm8ga2V5"); // nor does a key that is not one send a text in the clear
        send(screen, "Hi again");
        StartApp.idleUntil(() -> "Hi again".equals(StartApp.row(activity, 0)[1]));
        // Her inbox still holds only the first message, so neither later change produced a server
        // send.
        assertEquals(1, ((Map) read(ANNA + "/iMessage")).size());
    }

    @Test
    public void plainMarkerGetsPlainTextAndUnregisteredNumberGetsSms() throws Exception {
        MainActivity activity = launch();
        // A non-key marker in Hello makes the app send plain, unencrypted text.
        register(ANNA, "JaneRoe");
        send(open(activity, 0), "Plain hi");
        assertEquals("Plain hi", inbox(ANNA + "/iMessage", 1).get(0).get("contentMessage"));
        activity.onBackPressed();
        // Goes back to the list before opening another conversation so the old fragment is gone.
        StartApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CONTENT) == null);
        send(open(activity, 2), "By SMS");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        StartApp.idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("By SMS", sms.getLastSentTextMessageParams().getText());
        assertEquals(BINH, sms.getLastSentTextMessageParams().getDestinationAddress());
        // Row 2's number has no server node at all, so the text goes by SMS and nothing is written
        // for it.
        assertNull(read(BINH));
    }

    @Test
    public void sendsPictureThroughStorageAndCaptionAsText() throws Exception {
        MainActivity activity = launch();
        KeyPair anna = register(ANNA, null);
        View screen = open(activity, 0);
        screen.findViewById(R.id.im_tab_camera).performClick();
        RecyclerView gallery = screen.findViewById(R.id.recycler_view_gallery);
        StartApp.idleUntil(() -> gallery.findViewHolderForAdapterPosition(1) != null);
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_item_gallery_top).performClick();
        send(screen, "Look");
        // Picture with caption gives two entries: text (4) sorted before picture (5).
        List<Map> messages = inbox(ANNA + "/iMessage", 2);
        assertEquals("Look", rsa(Cipher.DECRYPT_MODE, anna.getPrivate(), (String) messages.get(0).get("contentMessage")));
        assertEquals(5L, messages.get(1).get("typeMessage"));
        String url = (String) messages.get(1).get("dataMMS");
        // The download URL names the object by the sender's number, a run of digits and ".jpg".
        assertTrue(url, url.matches(".*/o/%2B84901234567_\\d+_\\.jpg\\?alt=media"));
        PicturesTest.wentOut(Phone.seed().gallery.get(4), download(url));
        assertEquals("Look", item(row(screen, 4, 0)).realmGet$body());
        // The newest row is the caption text; the row before it shows the picture.
        assertEquals(View.VISIBLE, row(screen, 4, 1).findViewById(R.id.img_item_picture).getVisibility());
    }

    @Test
    public void reactionsGoToTheServerOnlyForServerMessagesAndComeBack() throws Exception {
        MainActivity activity = launch();
        register(ANNA, "JaneRoe");
        View screen = open(activity, 0);
        send(screen, "React to me");
        // back 1 is an older seeded message and back 0 the new one; both take the reaction
        // locally.
        for (int back : new int[]{1, 0}) {
            row(screen, 4, back).findViewById(R.id.txt_item_message).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.img_love).performClick();
            assertEquals("love", item(row(screen, 4, back)).realmGet$isLike());
        }
        long date = item(row(screen, 4, 0)).realmGet$date();
        // Only one like reaches her iLike inbox, the one for the message sent through the server,
        // matched by its date.
        Map like = inbox(ANNA + "/iLike", 1).get(0);
        assertEquals(date, like.get("date"));
        assertEquals("love", like.get("icon"));

        // An incoming like for the same date updates the local row, and the app then removes it
        // from my iLike node.
        db(ME + "/iLike").push().setValue(new ItemMessageLikeFireBase(ANNA, ME, "React to me", date, "haha"));
        StartApp.idleUntil(() -> "haha".equals(item(row(screen, 4, 0)).realmGet$isLike()));
        assertNull(read(ME + "/iLike"));
    }

    @Test
    public void stickerTapSendsItInConversationAndQuickReply() throws Exception {
        MainActivity activity = launch();
        register(ANNA, null);
        sticker(open(activity, 0), ANNA);
        register(SHOP, null);
        // A quick-reply screen opened for the shop's thread must send stickers the same way.
        long thread = new RealmController(activity).getThreadId(SHOP);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class,
                new Intent(activity, ReplyActivity.class).putExtra("THREAD_ID", thread)).setup().get();
        StartApp.idle();
        sticker(reply.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_REPLY").getView(), SHOP);
    }
}
