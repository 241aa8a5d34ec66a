/*
 * Tests the new-message screen. open() launches the app, clears the shadow SmsManager's last text
 * and multimedia records, stores the app's public key under each given number's "Hello" node in
 * Firebase Realtime Database, and opens the screen. Tests type into the To field and the text box,
 * pick suggestions and send. Outcomes are read from the shadow SmsManager, the SMS provider,
 * toasts and each number's "iMessage" node, which server() reads once and flattens to
 * "type:content" strings. send() and the sticker step idle the looper twenty times so queued work
 * can finish.
 */
package com.zalrarex.foriphone8;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.model.ItemContact;
import com.zalrarex.foriphone8.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import phone.Phone;
import phone.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A new message to numbers or contacts, one or several. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    /**
     * Set by open(), or directly by a test that launches the app itself.
     */
    private MainActivity activity;

    /**
     * Launches the app, registers the given numbers on the server and opens the new-message
     * screen. The server and SmsManager keep what earlier tests sent, so tests use other numbers.
     */
    private void open(String... registered) {
        activity = StartApp.launch();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
        for (String number : registered) {
            // The stored value is the app's own public key, so the test can decrypt server
            // messages later with RSADecrypt.
            FirebaseDatabase.getInstance().getReference().child(number).child("Hello")
                    .setValue(EncryptUtils.getPublicKeyString(activity));
        }
        activity.findViewById(R.id.imTabNewSmsColor).performClick();
        // Waits for the suggestion list's adapter; typing before this point is covered by a
        // separate test.
        StartApp.idleUntil(() -> contacts() != null && contacts().getAdapter() != null);
    }

    private ListView contacts() {
        return (ListView) activity.findViewById(R.id.listViewContact);
    }

    private EditText edit(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Adapter item names in adapter order, so a test can compare the whole suggestion set at once.
     */
    private List<String> suggestions() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts().getAdapter().getCount(); i++) {
            names.add(((ItemContact) contacts().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The messages the server holds for a number, as "type:content". */
    private static List<String> server(String number) {
        // A list holds the result because the anonymous listener can only capture an effectively
        // final variable.
        List<Object> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(number).child("iMessage")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) { value.add(snapshot.getValue()); }
                    public void onCancelled(DatabaseError error) { }
                });
        // Blocks until the single read callback has fired.
        StartApp.idleUntil(() -> !value.isEmpty());
        List<String> messages = new ArrayList<>();
        // A number with no messages yields a null value and an empty list.
        if (value.get(0) != null) {
            for (Object m : ((Map<?, ?>) value.get(0)).values()) {
                // For example {typeMessage: 5, contentMessage: "abc"} becomes "5:abc". Callers
                // take substring(0, 2) as the type and substring(2) as the content, which holds
                // only for one-digit types.
                messages.add(((Map<?, ?>) m).get("typeMessage") + ":" + ((Map<?, ?>) m).get("contentMessage"));
            }
        }
        return messages;
    }

    private void send() {
        activity.findViewById(R.id.im_sent).performClick();
        for (int i = 0; i < 20; i++) {
            StartApp.idle();
        }
    }

    @Test
    public void newMessageToContactAndNumberThenCancel() throws Exception {
        open("+84977111222");
        // Only text after the last comma is searched, and picking a suggestion replaces it with
        // the name and a comma. Focus leaving the field appends the final comma.
        edit(R.id.edtTabNewContact).requestFocus();
        edit(R.id.edtTabNewContact).setText("ch");
        assertEquals(Arrays.asList("Chi Le"), suggestions());
        contacts().performItemClick(null, 0, 0);
        edit(R.id.edtTabNewContact).append("+84987654321");
        edit(R.id.edtTabText).requestFocus();
        assertEquals("Chi Le,+84987654321,", edit(R.id.edtTabNewContact).getText().toString());
        edit(R.id.edtTabText).setText("See you at 7");
        send();

        // The registered number gets one encrypted message on the server; the other number gets a
        // plain SMS.
        List<String> server = server("+84977111222");
        assertEquals(1, server.size());
        // substring(2) strips the one-digit type and the colon before decrypting.
        assertEquals("See you at 7", EncryptUtils.RSADecrypt(server.get(0).substring(2)));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+84987654321 See you at 7", sms.getDestinationAddress() + " " + sms.getText());

        activity.findViewById(R.id.tvTabNewCancel).performClick();
        StartApp.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_NEW_MESSAGE"));
    }

    @Test
    public void toFieldSuggestsAfterLastCommaRemovesLastAndEndsWithComma() {
        open();
        EditText to = edit(R.id.edtTabNewContact);
        // Only "155" after the last comma is matched, so the earlier name is left as it is.
        to.setText("Chi Le,155");
        assertEquals(Arrays.asList("Mai Hoang"), suggestions());
        contacts().performItemClick(null, 0, 0);
        assertEquals("Chi Le,Mai Hoang,", to.getText().toString());
        // Each tap removes the last entry together with its comma, until the field is empty.
        activity.findViewById(R.id.img_remove_number).performClick();
        assertEquals("Chi Le,", to.getText().toString());
        activity.findViewById(R.id.img_remove_number).performClick();
        assertEquals("", to.getText().toString());

        // On focus loss the leading comma is dropped and a trailing one added: ",0977111222"
        // becomes "0977111222,".
        to.setText(",0977111222");
        to.requestFocus();
        edit(R.id.edtTabText).requestFocus();
        assertEquals("0977111222,", to.getText().toString());
    }

    @Test
    public void oneRecipientShowsItsHistoryAndUnresolvedOnesSendNothing() {
        open();
        ListView history = (ListView) activity.findViewById(R.id.recycler_view_content_message);
        // A single resolved recipient loads its thread into the history list: three bubbles for
        // this number and five for the contact after the switch.
        edit(R.id.edtTabNewContact).setText("0934567890,");
        edit(R.id.edtTabText).setText("a");
        StartApp.idleUntil(() -> history.getAdapter() != null);
        assertEquals(3, history.getAdapter().getCount());
        edit(R.id.edtTabNewContact).setText("Anna Nguyen,");
        edit(R.id.edtTabText).setText("b");
        StartApp.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 5);

        // With this mix of recipients nothing is sent, and the toast asks for a number.
        edit(R.id.edtTabNewContact).setText("Anna,anna nguyen,Nobody,");
        edit(R.id.edtTabText).setText("c");
        send();
        assertEquals("Enter number. Please.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void nameTypedBeforeContactsLoadEmptyEntryAndNoTrailingComma() {
        // No open() here: the name is typed before the contacts have loaded, and the key and
        // multimedia records are left as they are.
        activity = StartApp.launch();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        activity.findViewById(R.id.imTabNewSmsColor).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        edit(R.id.edtTabNewContact).requestFocus();
        // An empty entry between commas and no trailing comma; both real recipients must still get
        // the text.
        edit(R.id.edtTabNewContact).setText("Dung Pham,,0987654321");
        edit(R.id.edtTabText).setText("On my way");
        StartApp.idleUntil(() -> contacts().getAdapter() != null);
        send();
        // each recipient is sent on its own thread, so either may go last
        StartApp.idleUntil(() -> sent("%966333444") + sent("+84987654321") == 2);
        // Exactly one row for the named contact, matched by the end of its number.
        assertEquals(1, sent("%966333444"));
    }

    /**
     * address is a LIKE pattern passed as an argument, so "%" matches any prefix such as a country
     * code.
     */
    private int sent(String address) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms"), null,
                "address LIKE ? AND body='On my way'", new String[]{address}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void withoutMobileDataAPictureToAnUnregisteredNumberIsNotSent() {
        open();
        // Marks mobile data disconnected, which is what stops a picture to an unregistered number.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.DISCONNECTED));
        edit(R.id.edtTabNewContact).setText("0987654321,");
        activity.findViewById(R.id.im_tab_camera).performClick();
        RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.recycler_view_gallery);
        // Waits until the gallery shows at least two items before clicking the second.
        StartApp.idleUntil(() -> gallery.getChildCount() > 1);
        gallery.getChildAt(1).findViewById(R.id.im_item_gallery_top).performClick();
        edit(R.id.edtTabText).setText("Our new flat");
        send();
        // Neither a text SMS nor an MMS goes out; only the toast shows.
        assertEquals("Not connection mobile data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
    }

    @Test
    public void pictureAndStickerGoToEachRecipient() {
        // Registered, unregistered, registered: each one must still find the picture pending.
        open("+84934567890", "+84981555666");
        edit(R.id.edtTabNewContact).setText("Binh Tran,0987654321,Mai Hoang,");
        activity.findViewById(R.id.im_tab_camera).performClick();
        RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.recycler_view_gallery);
        StartApp.idleUntil(() -> gallery.getChildCount() > 1);
        gallery.getChildAt(1).findViewById(R.id.im_item_gallery_top).performClick();
        send();
        // A sticker is sent right after the picture, to the same three recipients.
        activity.findViewById(R.id.im_tab_emoji).performClick();
        View pager = activity.findViewById(R.id.view_pager);
        StartApp.idleUntil(() -> pager.findViewById(R.id.image_icon) != null);
        pager.findViewById(R.id.image_icon).performClick();
        for (int i = 0; i < 20; i++) {
            StartApp.idle();
        }

        // Only the unregistered number goes through the carrier, as MMS, with no plain text.
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        for (String number : new String[]{"+84934567890", "+84981555666"}) {
            List<String> types = new ArrayList<>();
            for (String m : server(number)) {
                types.add(m.substring(0, 2));
            }
            // Sorting makes the check independent of the order the server returns messages in:
            // each registered number holds one type 5 and one type 8.
            types.sort(null);
            assertEquals(number, Arrays.asList("5:", "8:"), types);
        }
        // The picture stored for the first number is downloaded and compared with seed gallery
        // item 4.
        Map picture = ServerMessagesTest.inbox("+84934567890/iMessage", 2).get(0);
        PicturesTest.wentOut(Phone.seed().gallery.get(4), ServerMessagesTest.download((String) picture.get("dataMMS")));
    }
}
