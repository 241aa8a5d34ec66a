/*
 * Tests of free messages arriving through the server. Each push writes an ItemMessageFireBase into
 * my inbox as another phone would, then waits for the app to consume (delete) it. Results are
 * checked in the conversation list, in the popup window and in Realm. The test covers encrypted
 * text, text and a sticker from a number with no key, a picture via Storage that is deleted after
 * download, an oversized picture left alone, and key changes that store nothing again.
 */
package com.zalrarex.foriphone8;

import android.view.*;
import android.widget.TextView;

import com.google.firebase.storage.*;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.model.*;
import com.zalrarex.foriphone8.realm.RealmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import javax.crypto.Cipher;

import phone.StartApp;

import static com.zalrarex.foriphone8.ServerMessagesTest.*;
import static phone.StartApp.launch;
import static org.junit.Assert.*;

/**
 * Free messages through the server, receiving side, in its own JVM: only this start's service
 * listens on my inboxes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReceiveTest {

    /** The other phone pushes to my inbox; true once the app has consumed it. */
    private static boolean push(String from, String content, int type, long date, String url) {
        db(ME + "/iMessage").push().setValue(new ItemMessageFireBase(from, ME, content, type, date, url));
        // At most 40 reads, each of which idles; the loop ends early once the inbox node is gone.
        for (int i = 0; i < 40 && read(ME + "/iMessage") != null; i++) {
            // read() lets the app run a little
        }
        // False means the app left the entry unconsumed.
        return read(ME + "/iMessage") == null;
    }

    private static String popup(MainActivity activity) {
        // The popup is the last view added to the window manager; its content text is returned.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        return ((TextView) views.get(views.size() - 1).findViewById(R.id.tvLayoutContent)).getText().toString();
    }

    private static StorageReference upload(String name, byte[] bytes, String[] url) {
        StorageReference object = FirebaseStorage.getInstance().getReference().child(name);
        // The download URL comes back in the success callback, so it is set only after the idle.
        object.putBytes(bytes).addOnSuccessListener(s -> url[0] = s.getDownloadUrl().toString());
        StartApp.idle();
        return object;
    }

    @Test
    public void receivesTextStickerAndPicture() throws Exception {
        MainActivity activity = launch();
        register(ANNA, null);
        RealmController realm = new RealmController(activity);
        // This list is expected to grow as the app stores new rows; the size checks below depend
        // on it.
        List<ItemMessage> anna = realm.getAllMessageWithThreadId(realm.getThreadId(ANNA));
        int stored = anna.size();
        // Decodes the key this phone published so pushes can be encrypted as a sender would.
        PublicKey mine = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode((String) read(ME + "/Hello"))));
        assertTrue(push(ANNA, rsa(Cipher.ENCRYPT_MODE, mine, "See you at 7"), 4, 1709900000000L, ""));
        StartApp.idle();
        assertArrayEquals(new String[]{"Anna Nguyen", "See you at 7"}, Arrays.copyOf(StartApp.row(activity, 0), 2));
        assertEquals("See you at 7", popup(activity));
        assertEquals(stored + 1, anna.size());
        // Type 1 marks the stored message as received.
        assertEquals(1, anna.get(stored).realmGet$type());

        String stranger = "+84977000111"; // has no key on the server
        assertTrue(push(stranger, rsa(Cipher.ENCRYPT_MODE, mine, "Hi, new number"), 4, 1709950000000L, ""));
        assertTrue(push(stranger, "file:///android_asset/sticker_1/a.png", 8, 1710000000000L, ""));
        StartApp.idle();
        // The two new senders bring the list to four rows; the newest shows the sticker
        // placeholder.
        assertEquals(4, StartApp.list(activity).getAdapter().getCount());
        assertArrayEquals(new String[]{stranger, "(sticker)"}, Arrays.copyOf(StartApp.row(activity, 0), 2));
        assertEquals("(sticker)", popup(activity));

        String chi = "+84977111222"; // a contact with no conversation yet sends a picture first
        register(chi, null);
        String[] url = {null};
        byte[] bytes = {1, 2, 3};
        // Three bytes stand for the picture; the app is expected to store them unchanged as
        // dataMMS.
        StorageReference object = upload(chi + "_1_.jpg", bytes, url);
        assertTrue(push(chi, "", 5, 1710100000000L, url[0]));
        StartApp.idle();
        assertEquals("Chi Le", StartApp.row(activity, 0)[0]);
        assertEquals("This is mms Messenger", popup(activity));
        assertTrue(push(chi, rsa(Cipher.ENCRYPT_MODE, mine, "From the trip"), 4, 1710100000001L, ""));
        List<ItemMessage> fromChi = realm.getAllMessageWithThreadId(realm.getThreadId(chi));
        int count = fromChi.size();
        assertArrayEquals(bytes, fromChi.get(0).realmGet$dataMMS());
        assertEquals("From the trip", fromChi.get(1).realmGet$body());
        Exception[] gone = {null};
        // Once consumed, the Storage object is gone, so a read fails.
        object.getBytes(100).addOnFailureListener(e -> gone[0] = e);
        StartApp.idle();
        assertNotNull(gone[0]);

        // A 2 << 20 byte (2 MiB) object; the app leaves this entry in the inbox and stores
        // nothing.
        upload(chi + "_2_.jpg", new byte[2 << 20], url);
        assertFalse(push(chi, "", 5, 1710200000000L, url[0]));
        assertEquals(count, fromChi.size());

        // New keys from the other phone and from this one must not store any earlier message
        // again.
        register(ANNA, null); // Anna, then this phone, publish new keys: nothing is stored again
        register(ME, null);
        assertEquals(stored + 1, anna.size());
    }
}
