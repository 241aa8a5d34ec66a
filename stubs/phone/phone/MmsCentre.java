// Stand-in for the carrier's MMS centre, which Robolectric lacks. deliver() announces an MMS to
// the phone with a WAP push (its m-notification-ind); as the SmsManager shadow (named in
// robolectric.properties), the download of that content location is answered with the
// m-retrieve-conf PDU made from the same MMS when it was announced, written to the given URI,
// and RESULT_OK.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(SmsManager.class)
public class MmsCentre extends ShadowSmsManager {

    private static final Map<String, byte[]> waiting = new ConcurrentHashMap<>();
    private static int count;

    /** Announces mms (from its address, with its date, text and picture) to the phone. */
    public static void deliver(Seed.Message mms) {
        Application app = RuntimeEnvironment.getApplication();
        String location = "http://mms.phone/" + ++count;
        byte[] conf = retrieveConf(mms);
        waiting.put(location, conf);
        byte[] notification = new Notification(mms.address, location, conf.length).bytes();
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(app.getPackageName());
        // As Android does, the push goes to the default SMS app's receiver for it by name.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo;
        app.sendBroadcast(push.setClassName(receiver.packageName, receiver.name).putExtra("data", notification));
    }

    @Implementation
    @Override
    protected void downloadMultimediaMessage(Context context, String locationUrl, Uri contentUri,
                                             Bundle configOverrides, PendingIntent downloadedIntent) {
        try (OutputStream out = context.getContentResolver().openOutputStream(contentUri)) {
            out.write(waiting.remove(locationUrl));
            downloadedIntent.send(context, Activity.RESULT_OK, null);
        } catch (IOException | PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MMS as its m-retrieve-conf: a send-req's layout but for the message type octet. */
    private static byte[] retrieveConf(Seed.Message mms) {
        SendReq conf = new SendReq();
        conf.setFrom(new EncodedStringValue(mms.address));
        conf.setTo(new EncodedStringValue[]{new EncodedStringValue(Phone.seed().sim.number)});
        conf.setDate(mms.millis() / 1000L);
        PduBody body = new PduBody();
        if (mms.body != null) {
            body.addPart(part("text/plain", "text_0.txt", mms.body.getBytes(StandardCharsets.UTF_8)));
        }
        if (mms.image != null) {
            body.addPart(part("image/png", mms.image.name, Phone.png(mms.image)));
        }
        conf.setBody(body);
        byte[] pdu = new PduComposer(RuntimeEnvironment.getApplication(), conf).make();
        pdu[1] = (byte) 0x84; // X-Mms-Message-Type: m-retrieve-conf
        return pdu;
    }

    private static PduPart part(String contentType, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(contentType.getBytes(StandardCharsets.US_ASCII));
        part.setContentLocation(name.getBytes(StandardCharsets.US_ASCII));
        part.setCharset(106); // UTF-8
        part.setData(data);
        return part;
    }

    /** The m-notification-ind of an MMS waiting at location, with the library composer's encoders. */
    private static final class Notification extends PduComposer {
        Notification(String from, String location, int size) {
            super(RuntimeEnvironment.getApplication(), new GenericPdu());
            appendOctet(0x8C); // X-Mms-Message-Type
            appendOctet(0x82); // m-notification-ind
            appendOctet(0x98); // X-Mms-Transaction-ID
            appendTextString(location);
            appendOctet(0x8D); // X-Mms-MMS-Version
            appendShortInteger(0x12); // 1.2
            appendOctet(0x89); // From
            appendValueLength(from.length() + 2);
            appendOctet(0x80); // address-present-token
            appendTextString(from);
            appendOctet(0x8A); // X-Mms-Message-Class
            appendOctet(0x80); // personal
            appendOctet(0x8E); // X-Mms-Message-Size
            appendLongInteger(size);
            appendOctet(0x88); // X-Mms-Expiry
            appendValueLength(5);
            appendOctet(0x81); // relative-token
            appendLongInteger(7 * 24 * 3600); // a week, in three octets
            appendOctet(0x83); // X-Mms-Content-Location
            appendTextString(location);
        }

        byte[] bytes() {
            return mMessage.toByteArray();
        }
    }
}
