/*
 * Drives MainActivity's conversation list under Robolectric with real touch events, clicks and
 * dialog buttons. It then checks both the rows on screen and the stored state: read flags and del
 * marks through realmController, and the thread count from the mms-sms provider. The assertions
 * show each launch() starting from three conversations in the order Anna Nguyen, +84987654321,
 * Binh Tran. The helpers turn positions into visible row views, build tap and swipe gestures on
 * the ListView, and find the contact card dialog by its fragment tag. Most checks run the main
 * looper with StartApp.idle or idleUntil first, because the tests expect list changes to land only
 * after queued work runs.
 */
package com.zalrarex.foriphone8;

import android.Manifest;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.model.ItemThreadMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.StartApp;

import static phone.StartApp.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationListTest {

    // ---------------------------------------------------------------- search

    @Test
    public void searchByNameOrNumberAndOpenTheTappedConversation() {
        MainActivity a = launch();
        EditText search = a.findViewById(R.id.edt_search_thread_message);
        // The row's name is written "Binh", so this upper-case query matching it shows the filter
        // is expected to ignore case.
        search.setText("BIN");
        assertEquals("[Binh Tran]", names(a));
        search.setText("");
        assertEquals(3, StartApp.list(a).getAdapter().getCount());
        // A number prefix also filters, leaving only the row whose title is the bare number.
        search.setText("+8498");
        assertEquals("[+84987654321]", names(a));

        // After filtering, position 0 is the number row, so this tap opens that conversation.
        tap(a, 0);
        assertEquals("+84987654321", ((TextView) a.findViewById(R.id.tvTabContent)).getText().toString());
        // Opening a conversation is expected to set its read flag to 1, possibly after queued
        // work, hence the wait.
        StartApp.idleUntil(() -> read(a, "+84987654321") == 1);
        // The other conversation stays unread, so marking applies only to the opened thread.
        assertEquals(0, read(a, "+84912345678"));
        assertEquals("", search.getText().toString());
    }

    // ---------------------------------------------------------------- delete

    @Test
    public void swipeDeleteRemovesTheConversation() {
        MainActivity a = launch();
        // The Delete item is not findable until a swipe reveals the row's menu.
        assertNull(menuItem(a, 2));
        // Position 2 is Binh Tran, the row removed below.
        swipe(a, 2);
        menuItem(a, 2).performClick();
        StartApp.idleUntil(() -> StartApp.list(a).getAdapter().getCount() == 2);
        assertEquals("[Anna Nguyen, +84987654321]", names(a));
        // The provider count drops as well, so the deletion must reach the telephony store and not
        // just the list.
        assertEquals(2, conversations());
    }

    @Test
    public void editMarksRowsAndDeletesThemAfterConfirming() {
        MainActivity a = launch();
        a.findViewById(R.id.tvTabEdit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlHomeCancel).getVisibility());
        // In edit mode the delete button stays hidden until at least one row is ticked.
        assertEquals(View.GONE, a.findViewById(R.id.tvHomeDel).getVisibility());
        // Ticks Anna Nguyen and Binh Tran while leaving the number row unticked, as the next two
        // asserts check.
        tap(a, 0);
        tap(a, 2);
        assertEquals(R.drawable.ic_ticked, tick(a, 2));
        assertEquals(R.drawable.no_tick, tick(a, 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHomeDel).getVisibility());
        a.findViewById(R.id.tvHomeDel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        StartApp.idleUntil(() -> StartApp.list(a).getAdapter().getCount() == 1);
        // Only the unticked conversation survives the confirmed delete.
        assertEquals("[+84987654321]", names(a));
        assertEquals(1, conversations());
        // A finished delete also leaves edit mode.
        assertEquals(View.GONE, a.findViewById(R.id.rlHomeCancel).getVisibility());
    }

    @Test
    public void untickAllCancelAndDialogCancel() {
        MainActivity a = launch();
        a.findViewById(R.id.tvTabEdit).performClick();
        tap(a, 1);
        // A second tap on the same row unticks it, so no row is marked and delete hides again.
        tap(a, 1);
        assertEquals(R.drawable.no_tick, tick(a, 1));
        assertEquals(View.GONE, a.findViewById(R.id.tvHomeDel).getVisibility());
        // "All" is expected to set the del flag on every stored thread, which the loop checks one
        // by one.
        a.findViewById(R.id.tvHomeAll).performClick();
        StartApp.idle();
        for (ItemThreadMessage t : a.realmController.getAllThreadMessage()) {
            assertTrue(t.isDel());
        }
        a.findViewById(R.id.tvHomeDel).performClick();
        // Cancelling the confirmation dialog keeps all three conversations in the provider.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        StartApp.idle();
        assertEquals(3, conversations());
        // Pressing Edit again leaves edit mode and is expected to clear every del mark.
        a.findViewById(R.id.tvTabEdit).performClick();
        StartApp.idle();
        for (ItemThreadMessage t : a.realmController.getAllThreadMessage()) {
            assertFalse(t.isDel());
        }
        assertEquals(View.GONE, a.findViewById(R.id.rlHomeCancel).getVisibility());
    }

    @Test
    public void notTheDefaultSmsAppDeletesNothingAndAsksToBecomeIt() {
        MainActivity a = launch();
        // Takes the default-SMS status away through both the package setting and the SMS role
        // holder, so either check the app makes sees another app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ShadowRoleManager.removeRoleHolder(RoleManager.ROLE_SMS, a.getPackageName(), Process.myUserHandle());
        swipe(a, 2);
        menuItem(a, 2).performClick();
        StartApp.idle();
        assertEquals(3, StartApp.list(a).getAdapter().getCount());
        assertEquals(3, conversations());
        // Instead of deleting, the app is expected to start the change-default request naming its
        // own package.
        Intent prompt = shadowOf(a).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, prompt.getAction());
        assertEquals(a.getPackageName(), prompt.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    // ---------------------------------------------------------------- contact card

    @Test
    public void contactCardOpensTheConversationOrCalls() {
        MainActivity a = launch();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The child count before the long-press lets the test find the extra ImageView layer at
        // that index and see it removed afterwards.
        int layers = decor.getChildCount();
        row(a, 2).findViewById(R.id.txt_name_first).performLongClick();
        Dialog card = card(a);
        assertTrue(decor.getChildAt(layers) instanceof ImageView);
        assertEquals("Binh Tran", text(card, R.id.txt_name));
        // A named contact's card shows the name's first letter as the initial.
        assertEquals("B", text(card, R.id.txt_name_first));
        card.findViewById(R.id.relative_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Decoded so a percent-encoded plus sign in the tel URI still compares equal.
        assertEquals("tel:+84934567890", Uri.decode(call.getData().toString()));
        StartApp.idle();
        assertEquals(layers, decor.getChildCount());

        // A long-press on row 0's image view also opens the card; Anna Nguyen is expected to have
        // a photo, so the avatar has a drawable.
        row(a, 0).findViewById(R.id.imHomeMessage).performLongClick();
        card = card(a);
        assertEquals("Anna Nguyen", text(card, R.id.txt_name));
        assertNotNull(((ImageView) card.findViewById(R.id.img_avatar)).getDrawable());
        card.findViewById(R.id.relative_message).performClick();
        StartApp.idle();
        // The message button opens the conversation, whose header shows the contact name rather
        // than the number.
        assertEquals("Anna Nguyen", ((TextView) a.findViewById(R.id.tvTabContent)).getText().toString());
    }

    @Test
    public void contactCardWithoutNameShowsTheNumberAndCallNeedsPermission() {
        MainActivity a = launch();
        // Without CALL_PHONE the call button must not start any activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        row(a, 1).findViewById(R.id.imHomeMessage).performLongClick();
        Dialog card = card(a);
        // With no contact name the card falls back to the number and hides the initial.
        assertEquals("+84987654321", text(card, R.id.txt_name));
        assertEquals(View.GONE, card.findViewById(R.id.txt_name_first).getVisibility());
        card.findViewById(R.id.relative_call).performClick();
        StartApp.idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The card is expected to close even though no call was started.
        assertFalse(card.isShowing());
    }

    @Test
    public void recreatedActivityKeepsTheContactCardAndEditWaitsForTheList() {
        MainActivity a = launch();
        row(a, 2).findViewById(R.id.txt_name_first).performLongClick();
        card(a);
        // Reads Robolectric's private controller field so that the same activity instance can be
        // recreated.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(a), "controller");
        MainActivity b = (MainActivity) controller.recreate().get();
        // The card must come back in the new activity through the fragment manager, still showing
        // the same contact.
        Dialog card = card(b);
        assertEquals("Binh Tran", text(card, R.id.txt_name));
        card.findViewById(R.id.relative_message).performClick();

        MainActivity c = Robolectric.buildActivity(MainActivity.class).create().start().get();
        // Runs one queued task at a time until the list exists, so Edit is pressed before the rest
        // of the startup work has run.
        while (StartApp.list(c) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        c.findViewById(R.id.tvTabEdit).performClick();
        StartApp.idle();
        // Edit pressed that early must not drop or duplicate rows.
        assertEquals(3, StartApp.list(c).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- contact changes

    @Test
    public void contactChangesOnThePhoneShowInTheList() {
        MainActivity a = launch();
        ContentValues values = new ContentValues();
        values.put("display_name", "Binh Tran Van");
        // Renames the contact behind row 2 directly in the contacts provider, as another app
        // would.
        a.getContentResolver().update(Uri.parse("content://com.android.contacts/contacts/2"), values, null, null);
        values.clear();
        values.putNull(ContactsContract.CommonDataKinds.Photo.PHOTO);
        // Clearing contact 1's photo should make row 0 fall back to its initial letter.
        a.getContentResolver().update(Uri.parse("content://com.android.contacts/contacts/1"), values, null, null);
        // Waits until the rename shows in row 2, so the app must observe contact changes.
        StartApp.idleUntil(() -> "Binh Tran Van".equals(((TextView) row(a, 2).findViewById(R.id.tvHomeName)).getText().toString()));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.txt_name_first).getVisibility());
        assertEquals("A", ((TextView) row(a, 0).findViewById(R.id.txt_name_first)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static String names(MainActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < StartApp.list(a).getAdapter().getCount(); i++) {
            // Index 0 of StartApp.row is the shown name; the list's toString gives, for example,
            // "[Anna Nguyen, +84987654321]".
            names.add(StartApp.row(a, i)[0]);
        }
        return names.toString();
    }

    private static int read(MainActivity a, String number) {
        // Maps the number to its thread id, then returns that thread's stored read value, which
        // the tests expect to be 0 or 1.
        return a.realmController.itemThreadMessage(a.realmController.getThreadId(number)).realmGet$read();
    }

    private static int conversations() {
        // The simple=true conversation query returns one row per thread, so the count is the
        // number of threads.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static View row(MainActivity a, int position) {
        ListView list = StartApp.list(a);
        // Child views exist only for visible rows, so the index is shifted by the first visible
        // position; an off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row's shown "Delete" menu item, or null while its menu is hidden. */
    private static TextView menuItem(MainActivity a, int position) {
        List<View> found = new ArrayList<>();
        // The raw cast lets a List be passed where findViewsWithText wants an ArrayList; text
        // matching there ignores case and matches substrings.
        row(a, position).findViewsWithText((ArrayList<View>) (List) found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private static int tick(MainActivity a, int position) {
        // Gives the resource id the tick drawable was inflated from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) row(a, position).findViewById(R.id.imHomeDelMessage)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog card(MainActivity a) {
        // Idling first lets the pending fragment transaction commit, so the tagged fragment and
        // its dialog exist.
        StartApp.idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("blur_fragment")).getDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void touch(ListView list, int action, float x, float y, long down) {
        // A one-pointer event with the gesture's shared down time; it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(MainActivity a, int position) {
        StartApp.idle();
        ListView list = StartApp.list(a);
        View row = row(a, position);
        // Touches the row's vertical centre at x 100.
        float y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 100, y, down);
        // Up follows down at the same point with no move, so the list treats it as a tap.
        touch(list, MotionEvent.ACTION_UP, 100, y, down);
        // Moves the looper clock forward a second so that any click work the ListView posts with a
        // delay runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartApp.idle();
    }

    private static void swipe(MainActivity a, int position) {
        ListView list = StartApp.list(a);
        View row = row(a, position);
        float y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 300, y, down);
        // Twelve moves from 280 down to 60 in 20-pixel steps with a fixed y, so the drag is purely
        // horizontal and leftward for 240 pixels.
        for (int x = 280; x >= 60; x -= 20) {
            touch(list, MotionEvent.ACTION_MOVE, x, y, down);
        }
        // Releases at the last move's x, ending the swipe where the drag stopped.
        touch(list, MotionEvent.ACTION_UP, 60, y, down);
        StartApp.idle();
    }
}
