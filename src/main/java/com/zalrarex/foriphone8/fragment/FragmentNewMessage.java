/*
 * Composes a message to one or more recipients typed as a comma-separated list, with an optional
 * image, recorded-audio or sticker payload. Typing in the recipient field filters a contact list,
 * and requestNumber turns that field into normalized numbers in arrNumber. When exactly one number
 * results, that number's stored messages are observed through a Realm change listener that fills
 * the history list. Sending creates one ItemMessage per number and, when a network is available,
 * reads the Firebase root once per number: a child keyed by that number selects typeMMS 4 to 6,
 * otherwise sendMessageNotFireBase selects 0 to 2. A pending attachment is shared state set
 * through updateMms: relativeMMSImage being shown marks it, uriMms locates it and isImage tells an
 * image from other files.
 */
package com.zalrarex.foriphone8.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.adapter.ContactAdapter;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;
import com.zalrarex.foriphone8.adapter.MessageDetailAdapter;
import com.zalrarex.foriphone8.adapter.PagerStickerAdapter;
import com.zalrarex.foriphone8.asynctask.AsyncTackReadGallery;
import com.zalrarex.foriphone8.asynctask.ReadContactAsyncTask;
import com.zalrarex.foriphone8.callback.OnListenerItemCallback;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.dialog.DialogRecorder;
import com.zalrarex.foriphone8.manager.SmsController;
import com.zalrarex.foriphone8.model.ItemContact;
import com.zalrarex.foriphone8.model.ItemGallery;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.zalrarex.foriphone8.utils.ImageUtils;
import com.zalrarex.foriphone8.utils.NetworkUtils;
import com.zalrarex.foriphone8.utils.SoundAndImageUtils;
import com.zalrarex.foriphone8.utils.UIHelpers;
import com.joooonho.SelectableRoundedImageView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.yokeyword.swipebackfragment.SwipeBackFragment;

/**
 * Serves as its own listener for clicks, contact-row clicks, gallery tiles, message-field focus,
 * message-field text and history-item callbacks, so every handler below reads and writes the same
 * fields.
 */
public class FragmentNewMessage      extends SwipeBackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        GalleryAdapter.ClickItem, View.OnFocusChangeListener, TextWatcher, OnListenerItemCallback {
    @BindView(R.id.edtTabText)
    EditText editText;
    @BindView(R.id.edtTabNewContact)
    EditText edtSearch;
    @BindView(R.id.im_sent)
    ImageView imgSend;
    @BindView(R.id.im_tab_camera)
    ImageView imgCamera;
    @BindView(R.id.im_tab_emoji)
    ImageView imgTabEmoji;
    @BindView(R.id.recycler_view_content_message)
    ListView lvContent;
    @BindView(R.id.tvCountText)
    TextView txtCountText;
    @BindView(R.id.imTabTextClose)
    ImageView imgCloseImage;
    @BindView(R.id.tv_new_to)
    TextView txtTo;
    @BindView(R.id.img_remove_number)
    ImageView imgRemoveNumber;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.layout_edit)
    RelativeLayout layoutEdit;
    @BindView(R.id.tv_new_title)
    TextView txtTitle;
    @BindView(R.id.layout_all)
    LinearLayout layoutAll;
    @BindView(R.id.linear_emoji)
    LinearLayout linearEmoji;
    @BindView(R.id.rl_mms_image)
    RelativeLayout relativeMMSImage;
    @BindView(R.id.tvTabNewCancel)
    TextIOSMedium txtCancel;
    @BindView(R.id.imTabTextMms)
    SelectableRoundedImageView
            imgSelected;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.recycler_view_gallery)
    RecyclerView recyclerViewGallery;
    @BindView(R.id.relative_show_media)
    RelativeLayout relativeShowMedia;
    @BindView(R.id.listViewContact)
    ListView listContact;
    /**
     * Gallery items behind GalleryAdapter. Each gallery load clears and refills this list, and
     * clickImage indexes it by adapter position.
     */
    private ArrayList<ItemGallery> arrayListUri;
    /**
     * The Realm results currently observed by listener. It is null whenever no single recipient's
     * thread is loaded.
     */
    private RealmResults<ItemMessage> arrMessage;
    private GalleryAdapter galleryAdapter;
    /**
     * uriMms is the pending attachment. uriCamera is the file the camera app was told to write,
     * read back in onActivityResult.
     */
    private Uri  uriMms, uriCamera;
    /**
     * isImage is true when the attachment came in as an image and picks typeMMS 1 or 5 over 2 or
     * 6. flagAddListener is true exactly while listener is registered on arrMessage, so removal is
     * only attempted on an observed result.
     */
    private boolean isImage, flagAddListener;
    private RealmChangeListener<RealmResults<ItemMessage>> listener;
    private ContactAdapter contactAdapter;
    /**
     * Numbers resolved by requestNumber, emptied and rebuilt on every call; the send and sticker
     * loops iterate over it.
     */
    private ArrayList<String> arrNumber;
    /**
     * Built lazily by the Realm listener on its first notification, and set back to null by
     * initDataMessage whenever the observed thread changes.
     */
    private MessageDetailAdapter messageDetailAdapter;
    public static FragmentNewMessage newInstance() {
        return new FragmentNewMessage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fields must be bound here, before onViewCreated runs the init methods that dereference
        // them.
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        ButterKnife.bind(this, view);
        // The inflated view is wrapped by SwipeBackFragment so the fragment can be dismissed with
        // a swipe gesture.
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops Realm from calling onChange, which works
        // on lvContent, for a destroyed view.
        if (flagAddListener) {
            arrMessage.removeChangeListener(listener);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: it creates arrNumber and the Realm listener, which the
        // watchers wired in initListener reach through requestNumber.
        initViews();
        initListener();
        initColor();
    }
    /**
     * Applies ThemeControler colors. Only the color and image categories restyle the header,
     * background and edit box; any other category keeps the layout defaults.
     */
    private void initColor() {
        ThemeControler themeControler = ThemeControler.getInstance();
        txtTitle.setTextColor(themeControler.getColorTitleSms());
        // The color category takes header and background colors from the theme. The image category
        // loads the theme picture into layoutAll and gives the edit box a translucent fill
        // instead.
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutHeader.setBackgroundColor(themeControler.getColorHeader());
            layoutAll.setBackgroundColor(themeControler.getColorBackground());
            customView(layoutEdit, themeControler.getColorBackground(), 1);
        } else if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
            customView(layoutEdit,Color.parseColor("#55efeff1"), 1);
            ThemeControler.loadImageToLayout(getContext(), layoutAll);
        }
        edtSearch.setTextColor(themeControler.getColorContentSms());
        // Icon tinting is applied only when checkTransparentIcon returns false; otherwise the
        // cancel text, remove icon and "to" label keep their layout colors.
        if (!themeControler.checkTransparentIcon()) {
            txtCancel.setTextColor(themeControler.getColorIcon());
            imgRemoveNumber.setColorFilter(themeControler.getColorIcon());
            txtTo.setTextColor(themeControler.getColorIcon());
        }
    }
    /**
     * Builds a rounded-rectangle background and installs it on view. strokeColors is used as an
     * ARGB color; callers here pass 1, whose alpha byte is zero, so the 3-pixel stroke is drawn
     * fully transparent.
     */
    public static void customView(View view, int color, int strokeColors) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        float radius = 12;
        // Eight values are x/y radius pairs for the four corners, so every corner gets 24 (12
        // doubled) on both axes.
        shape.setCornerRadii(new float[]{radius * 2, radius * 2, radius * 2, radius * 2, radius * 2, radius * 2, radius * 2, radius * 2});
        shape.setColor(color);
        shape.setStroke(3, strokeColors);
        view.setBackgroundDrawable(shape);
    }
    private void initListener() {
        txtCancel.setOnClickListener(this);
        listContact.setOnItemClickListener(this);
        // Editing recipients switches the lower area from history to the contact list and filters
        // contacts by the entry after the last comma.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The history list and the contact list share the area above the input; this
                // watcher and the message-text watcher each hide one list and show the other.
                if (lvContent.getVisibility() == View.VISIBLE) {
                    lvContent.setVisibility(View.GONE);
                }
                if (listContact.getVisibility() == View.GONE) {
                    listContact.setVisibility(View.VISIBLE);
                }
                // Prepending a comma guarantees lastIndexOf finds one. For "Anna,Bo" the string
                // becomes ",Anna,Bo", the last comma sits at 5, and the filter gets "Bo"; a single
                // entry "Bo" also yields "Bo", and text ending in a comma yields "".
                String recipients = "," + charSequence.toString();
                if (recipients.lastIndexOf(",") < recipients.length()) {
                    if (contactAdapter != null)
                    contactAdapter.filterContact(recipients.substring(recipients.lastIndexOf(",") + 1));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // When the field loses focus, its text is normalized to end with a comma and not start
        // with one, so the last entry counts as finished.
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String recipients = edtSearch.getText().toString();
                    // Examples: "123" becomes "123,"; ",Anna" becomes ",Anna," and then "Anna,"
                    // through the next check; an empty field becomes "," and then "". Each setText
                    // also fires the recipient watcher above.
                    if (recipients.lastIndexOf(",") != recipients.length() - 1) {
                        recipients += ",";
                        edtSearch.setText(recipients);
                    }
                    // The length check keeps substring(0, 1) from throwing on an empty string.
                    if (recipients.length() >= 1 && recipients.substring(0, 1).equals(",")) {
                        edtSearch.setText(recipients.substring(1));
                    }
                }
            }
        });
        // Typing the message brings back the history list and re-resolves recipients, so the
        // history shown follows the recipient field at the moment of typing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (listContact.getVisibility() == View.VISIBLE) {
                    listContact.setVisibility(View.GONE);
                }
                if (lvContent.getVisibility() == View.GONE) {
                    lvContent.setVisibility(View.VISIBLE);
                }
                // Runs on every keystroke, including the programmatic clears in the send and
                // sticker loops.
                requestNumber();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        imgSend.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgTabEmoji.setOnClickListener(this);
        // The fragment's own onFocusChange closes the media panel when the message field gains
        // focus.
        editText.setOnFocusChangeListener(this);
        // A second watcher on the same field: the fragment's onTextChanged updates the send icon
        // and the character counter, alongside the anonymous watcher above.
        editText.addTextChangedListener(this);
        imgCloseImage.setOnClickListener(this);
        imgRemoveNumber.setOnClickListener(this);
    }

    private DatabaseReference databaseReference;
    /**
     * Sets up the Firebase root reference, empty lists, the asynchronous contact read and the
     * Realm listener, with the media panel, attachment panel and counter hidden.
     */
    private void initViews() {
        OverScrollDecoratorHelper.setUpOverScroll(lvContent);
        // The root reference is read whole by each recipient's single-value lookup when sending.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        relativeShowMedia.setVisibility(View.GONE);
        relativeMMSImage.setVisibility(View.GONE);
        arrayListUri = new ArrayList<>();
        arrNumber = new ArrayList<>();
        // Contacts arrive asynchronously, so contactAdapter stays null until onComplete runs; the
        // recipient watcher and requestNumber both check it for null.
        ReadContactAsyncTask readContactAsyncTask = new ReadContactAsyncTask(getContext(), new ReadContactAsyncTask.OnListenerReadContact() {
            @Override
            public void onComplete(ArrayList<ItemContact> arrContact) {
                contactAdapter =
                        new ContactAdapter(getContext(), R.layout.item_contact, arrContact);
                listContact.setAdapter(contactAdapter);

            }
        });
        readContactAsyncTask.execute();
        txtCountText.setVisibility(View.GONE);
        lvContent.setDividerHeight(0);
        // The history list is filled only from this callback; initDataMessage merely registers it.
        listener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {
                // First notification after a thread switch: a new adapter is built on the results,
                // given this fragment for item callbacks, and the list jumps to the newest
                // message.
                if (messageDetailAdapter == null) {
                    messageDetailAdapter = new MessageDetailAdapter(getActivity(), android.R.layout.simple_list_item_1, element);
                    lvContent.setAdapter(messageDetailAdapter);
                    messageDetailAdapter.setOnListenerItemCallback(FragmentNewMessage.this);
                    lvContent.setSelection(arrMessage.size() - 1);
                } else {
                    if (arrMessage.size() > 0) {
                        lvContent.setSelection(arrMessage.size() - 1);
                    }
                    messageDetailAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The camera and emoji cases also swap the two tab icons so exactly
        // one shows as selected.
        switch (view.getId()) {
            case R.id.im_tab_camera:
                imgCamera.setImageResource(R.drawable.ic_media_camera_selected);
                imgTabEmoji.setImageResource(R.drawable.ic_media_emoji);
                handlingTabCamera();
                break;
            case R.id.im_tab_emoji:
                imgCamera.setImageResource(R.drawable.ic_media_camera);
                imgTabEmoji.setImageResource(R.drawable.ic_media_emoji_selected);
                handlingTabEmoji();
                break;
            case R.id.imTabTextClose:
                relativeMMSImage.setVisibility(View.GONE);
                break;
            // Recipients are re-resolved first, so arrNumber matches the current recipient text
            // when the send loop reads it.
            case R.id.im_sent:
                requestNumber();
            handlingSentMessage();
                break;
            case R.id.tvTabNewCancel:
                UIHelpers.closeSoftKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
            // Removes the last recipient entry. For "Anna,123,Bo" the split gives three parts and
            // the field becomes "Anna,123,"; for "Anna,123," split drops the trailing empty part,
            // so the field becomes "Anna,". One entry or none clears the field.
            case R.id.img_remove_number:

                try {
                    String s = "";
                    // Any exception from this edit is caught and ignored, leaving the field as it
                    // was.
                    String[] arr = edtSearch.getText().toString().split(",");
                    if (arr.length == 0 || arr.length == 1) {
                        edtSearch.setText("");

                    } else {
                        // All parts but the last are rejoined, each followed by a comma, and the
                        // cursor is then moved to the end.
                        for (int i = 0; i < arr.length - 1; i++) {
                            s += arr[i] + ",";
                        }
                        edtSearch.setText(s);
                        edtSearch.setSelection(edtSearch.getText().length());
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Opens the media panel on the sticker pager. Hiding the keyboard and clearing the message
     * field's focus lets the next tap into that field regain focus, which closes the panel again
     * through onFocusChange.
     */
    private void handlingTabEmoji() {
        UIHelpers.closeSoftKeyboard(getActivity());
        editText.clearFocus();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        relativeShowMedia.startAnimation(animation);
        relativeShowMedia.setVisibility(View.VISIBLE);
        recyclerViewGallery.setVisibility(View.GONE);
        linearEmoji.setVisibility(View.VISIBLE);
        // A new sticker adapter is built on every opening of the tab.
        PagerStickerAdapter pagerStickerAdapter = new PagerStickerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerStickerAdapter);
        // The page-change listeners of an earlier opening of this tab are cleared first.
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // One custom tab view per entry of ImageUtils.imageIconTabLayout, each icon loaded by
        // Glide at 48 by 48 pixels.
        for (int i = 0; i < ImageUtils.imageIconTabLayout.length; i++) {
            View view =
                    LayoutInflater.from(getContext()).inflate(R.layout.custom_icon_sticker, null);
            ImageView imgIcon = view.findViewById(R.id.img_icon);
            Glide.with(this).load(ImageUtils.imageIconTabLayout[i]).override(48, 48).into(imgIcon);
            tabLayout.getTabAt(i).setCustomView(view);
        }
        ((MainActivity) getActivity()).setOnListenerStickerActivity(new MainActivity.OnListenerStickerActivity() {
            @Override
            public void onClickSticker(final String pathIcon) {
                requestNumber();
                final boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                // One message per resolved number whose body is the sticker path; isImage is
                // whatever the last updateMms call left.
                for (int i = 0; i < arrNumber.size(); i++) {
                    final int finalI = i;
                    final ItemMessage itemMessage = new ItemMessage();
                    itemMessage.realmSet$isImage(isImage);
                    itemMessage.realmSet$body(pathIcon);
                    // id and date both take the current time in milliseconds.
                    itemMessage.realmSet$id(System.currentTimeMillis() );
                    itemMessage.realmSet$date(System.currentTimeMillis());
                    if (networkAvailable) {
                        // With a network, each number gets a one-shot read of the Firebase root;
                        // onCancelled does nothing, and nothing is sent on that path.
                        databaseReference.addListenerForSingleValueEvent(
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // A message goes out only when the root has a child keyed
                                        // by the normalized number, and it is sent as typeMMS 8.
                                        if (dataSnapshot.hasChild(arrNumber.get(finalI))) {
                                            //gui message
                                            itemMessage.realmSet$typeMMS(8);
                                            SmsController.sentOneMessage(getContext(), itemMessage, arrNumber.get(finalI), 1L);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    } else  {
                        // Without a network, the item only gets typeMMS 7 here; no send call is
                        // made.
                        itemMessage.realmSet$typeMMS(7);
                    }
                    // Clearing the field fires the message watcher, which runs requestNumber again
                    // while this loop still reads arrNumber.
                    editText.setText("");
                }
            }
        });
    }

    /**
     * Replaces the entry being typed, after the last comma, with the chosen contact's name plus a
     * comma; requestNumber later maps the name back to a number.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String stringAll = edtSearch.getText().toString();
        // Example: "Anna,Bo" has its last comma at 4, so picking "Bob" gives "Anna,Bob,". With no
        // comma, or one only at index 0, the else branch writes just "Bob,".
        if (stringAll.lastIndexOf(",") > 0) {
            stringAll = stringAll.substring(0, stringAll.lastIndexOf(",")) + "," + contactAdapter.getItem(position).getName() + ",";
            edtSearch.setText(stringAll);
            edtSearch.setSelection(edtSearch.length());
        } else {
            // position indexes the adapter's current filtered rows. Trim strips surrounding
            // whitespace, and the cursor is moved to the end.
            edtSearch.setText((contactAdapter.getItem(position).getName() + ",").trim());
            edtSearch.setSelection(edtSearch.length());
        }
    }

    /**
     * Opens the media panel on a horizontal gallery strip and reloads the device gallery on every
     * opening.
     */
    private void handlingTabCamera() {
        UIHelpers.closeSoftKeyboard(getActivity());
        editText.clearFocus();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        relativeShowMedia.startAnimation(animation);
        relativeShowMedia.setVisibility(View.VISIBLE);
        linearEmoji.setVisibility(View.GONE);
        recyclerViewGallery.setVisibility(View.VISIBLE);
        recyclerViewGallery.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // When loading completes, arrayListUri is refilled in place and a new adapter is built
        // over it with this fragment as the tile click handler.
        AsyncTackReadGallery asyncTackReadGallery = new AsyncTackReadGallery(getContext(), new AsyncTackReadGallery.ReadGalleryComplete() {
            @Override
            public void loadComplete(ArrayList<ItemGallery> arrUri) {
                arrayListUri.clear();
                arrayListUri.addAll(arrUri);
                galleryAdapter = new GalleryAdapter(getContext(), arrayListUri, FragmentNewMessage.this);
                recyclerViewGallery.setAdapter(galleryAdapter);
            }
        });
        asyncTackReadGallery.execute();
    }

    /**
     * The recorded file becomes the attachment with isImageUri false, so sending reads its raw
     * bytes as typeMMS 2 or 6 and the panel shows a placeholder icon.
     */
    public void showDialogRecorder() {
        DialogRecorder dialogRecorder = new DialogRecorder(getContext(), new DialogRecorder.RecorderResult() {
            @Override
            public void resultVoice(String path) {
                updateMms(Uri.fromFile(new File(path)), false);
            }
        });
        dialogRecorder.show();
    }

    /**
     * Sends the current text and any pending attachment to every resolved number, one ItemMessage
     * each.
     */
    private void handlingSentMessage() {
        // The body is captured once, before the loop, because the loop clears the field and the
        // Firebase callbacks run later.
        final String body = editText.getText().toString();
        // Nothing is sent when there is neither text nor a shown attachment panel; only a toast
        // appears.
        if (body.isEmpty() && relativeMMSImage.getVisibility() == View.GONE) {
                Toast.makeText(getActivity(), "The recording function will be supported in later versions", Toast.LENGTH_SHORT).show();
            return;
        }
        if (arrNumber.size() == 0) {
            Toast.makeText(getContext(), "Enter number. Please.", Toast.LENGTH_SHORT).show();
        } else {
            // Network availability is checked once for the whole loop.
            final boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            for (int i = 0; i < arrNumber.size(); i++) {
                final int finalI = i;
                final ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$isImage(isImage);
                itemMessage.realmSet$date(System.currentTimeMillis()  );
                itemMessage.realmSet$body(body);
                itemMessage.realmSet$id(System.currentTimeMillis());
                if (networkAvailable) {
                    // Each number gets its own one-shot read of the Firebase root. The callbacks
                    // run after the loop has finished, so they see the attachment panel as it is
                    // at that later time.
                    databaseReference.addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A child keyed by the number selects the Firebase types: 4
                                    // for text only, 5 for an image, 6 for any other attachment.
                                    if (dataSnapshot.hasChild(arrNumber.get(finalI))) {
                                        if (relativeMMSImage.getVisibility() == View.GONE) {
                                            //gui message
                                            itemMessage.realmSet$typeMMS(4);
                                        } else {
                                            if (isImage) {
                                                itemMessage.realmSet$typeMMS(5);
                                                Bitmap bitmap = null;
                                                if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                                                    try {
                                                        // The image is loaded through the ContentResolver
                                                        // and passed to getResizedBitmap with 500 as its
                                                        // size argument; a failed load leaves dataMMS unset,
                                                        // and the message is still sent.
                                                        bitmap = SoundAndImageUtils.getResizedBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uriMms), 500);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (bitmap != null) {
                                                    itemMessage.realmSet$dataMMS(SoundAndImageUtils.bitmapToByte(bitmap));
                                                }
                                            } else {
                                                itemMessage.realmSet$typeMMS(6);
                                                // The stream is closed by try-with-resources. On any
                                                // exception the stack trace is printed and the
                                                // message goes out without dataMMS.
                                                try (InputStream inputStream = getContext().getContentResolver().openInputStream(uriMms)) {
                                                    itemMessage.realmSet$dataMMS(SoundAndImageUtils.readBytes(inputStream));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The panel is hidden once the last recipient's
                                            // attachment bytes have been read, which clears the
                                            // pending-attachment state.
                                            if (finalI == arrNumber.size() - 1 && relativeMMSImage.getVisibility() == View.VISIBLE) {
                                                relativeMMSImage.setVisibility(View.GONE);
                                            }
                                        }
                                        // The Firebase-typed message is handed to SmsController
                                        // for this number with 1L as the final argument.
                                        SmsController.sentOneMessage(getContext(), itemMessage, arrNumber.get(finalI), 1L);
                                    } else if (sendMessageNotFireBase(itemMessage, finalI == arrNumber.size() - 1)) {
                                        // A number with no Firebase child falls back to types 0 to
                                        // 2; with an attachment and no mobile data, that number
                                        // gets nothing sent.
                                        SmsController.sentOneMessage(getContext(), itemMessage, arrNumber.get(finalI), 1L);
                                    }
                                }

                                // A cancelled read takes the same fallback as a missing child.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    if (sendMessageNotFireBase(itemMessage, finalI == arrNumber.size() - 1)) {
                                        SmsController.sentOneMessage(getContext(), itemMessage, arrNumber.get(finalI), 1L);
                                    }
                                }
                            });
                } else if (sendMessageNotFireBase(itemMessage, finalI == arrNumber.size() - 1)) {
                    // Without any network the fallback runs synchronously inside the loop, so the
                    // last-recipient check there hides the panel before the loop ends.
                    SmsController.sentOneMessage(getContext(), itemMessage, arrNumber.get(finalI), 1L);
                }
                // Clearing the message field fires the watcher that runs requestNumber, which
                // rebuilds arrNumber from the unchanged recipient text.
                editText.setText("");
            }
        }
    }

    /**
     * Sets typeMMS for the non-Firebase path: 0 for text only, 1 for an image, 2 for another
     * attachment. Attachments require mobile data. Without it, this returns false after a toast and
     * sets neither type nor data, and the caller sends nothing.
     */
    public boolean sendMessageNotFireBase(ItemMessage itemMessage, boolean last) {
        if (relativeMMSImage.getVisibility() == View.GONE) {
            //gui message
            itemMessage.realmSet$typeMMS(0);
        } else {
            // Only attachments need mobile data; a text-only message returns true without this
            // check.
            if (!NetworkUtils.isMobileDataEnable(getContext())) {
                Toast.makeText(getContext(), "Not connection mobile data", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (isImage) {
                itemMessage.realmSet$typeMMS(1);
                Bitmap bitmap = null;
                if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                    try {
                        bitmap = SoundAndImageUtils.getResizedBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uriMms), 500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    itemMessage.realmSet$dataMMS(SoundAndImageUtils.bitmapToByte(bitmap));
                }
            } else {
                itemMessage.realmSet$typeMMS(2);
                try (InputStream inputStream = getContext().getContentResolver().openInputStream(uriMms)) {
                    itemMessage.realmSet$dataMMS(SoundAndImageUtils.readBytes(inputStream));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (last && relativeMMSImage.getVisibility() == View.VISIBLE) {
                relativeMMSImage.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Rebuilds arrNumber from the recipient field on every call. Entries are split on commas, and
     * the loop stops after 100 entries or once no text follows the entry just taken. For example,
     * "123,+4567," and "123,+4567" both yield 123, then +4567. An empty entry, as between two
     * commas, is skipped. An entry of digits, optionally led by "+", is
     * taken as a number. Any other entry is matched by exact name against the contact adapter's
     * filtered list, and the first match's number is used.
     */
    private void requestNumber() {
        arrNumber.clear();
        // The null check covers calls that arrive before views are bound.
        if (edtSearch != null) {
            String recipients = edtSearch.getText().toString();
            if (!recipients.isEmpty()) {
                for (int i = 0; i < 100; i++) {
                    // an entry without a trailing comma is taken whole
                    int comma = recipients.indexOf(",");
                    String number = comma < 0 ? recipients : recipients.substring(0, comma);
                    if (number.isEmpty()) {
                        // an empty entry names no recipient
                    } else if ((number.substring(0, 1).equals("+") && TextUtils.isDigitsOnly(number.substring(1))) || TextUtils.isDigitsOnly(number)) {
                        // Typed numbers and contact numbers both pass through
                        // HelpUtils.convertNumberToNothing with spaces removed, so either form
                        // produces the same thread key.
                        number = HelpUtils.convertNumberToNothing(number, getContext()).replace(" ", "");
                        arrNumber.add(number);
                    } else if (contactAdapter != null) {
                        // Only contacts in the adapter's current filtered list can match a name,
                        // and the first matching one wins.
                        for (ItemContact itemContact : contactAdapter.getArrFilter()) {
                            if (number.equals(itemContact.getName())) {
                                String numberContact = itemContact.getNumber();
                                numberContact = HelpUtils.convertNumberToNothing(numberContact, getContext()).replace(" ", "");
                                arrNumber.add(numberContact);
                                break;
                            }
                        }
                    }
                    // Stops when the entry taken had no comma after it, or its comma was the last
                    // character.
                    if (comma < 0 || comma == recipients.length() - 1) {
                        break;
                    }
                    recipients = recipients.substring(recipients.indexOf(",") + 1);
                }
            }
        }
        // The history is switched only when exactly one number resolves; with none or several, the
        // thread already shown stays.
        if (arrNumber.size() > 0) {
            if (arrNumber.size() == 1) {
                RealmResults<ItemMessage> arrItem =
                        ((MainActivity) getActivity()).realmController.getAllMessageWithThreadId(arrNumber.get(0));
                if (arrItem != null) {

                    initDataMessage(arrItem);

                } else
                    initDataMessage(null);
            }

        }
    }

    /**
     * Moves the Realm listener from the old results to new ones and drops the old adapter, so the
     * history list stays empty until the next change notification rebuilds it.
     */
    private void initDataMessage(RealmResults<ItemMessage> arrayList) {
        // Removal is guarded by the flag because arrMessage is null whenever no listener is
        // registered.
        if (flagAddListener) {
            arrMessage.removeChangeListener(listener);
        }
        arrMessage = null;
        // Detaching the adapter also makes the listener's next onChange take its
        // first-notification branch.
        if (messageDetailAdapter != null) {
            messageDetailAdapter = null;
            lvContent.setAdapter(null);
        }
        // A null result leaves nothing observed and the flag false, so later removals are skipped.
        if (arrayList == null) {
            flagAddListener = false;
        } else {
            arrMessage = arrayList;
            arrMessage.addChangeListener(listener);
            flagAddListener = true;
        }
    }
    /**
     * Position 0 is the camera or picker tile, and isTop chooses which. Other positions attach
     * uriTop or uriBottom of that gallery item, again chosen by isTop.
     */
    @Override
    public void clickImage(int positon, boolean isTop) {
        if (positon == 0) {
            if (isTop) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to a "message" folder on external storage, named Message plus the
                // current milliseconds and ".jpg".
                String path = Environment.getExternalStorageDirectory().toString()+"/message";
                File dir = new File(path);
                if(!dir.exists())
                    dir.mkdirs();
                File file = new File(path, "Message" + System.currentTimeMillis() + ".jpg");
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
                // Kept because the camera writes to this file, and onActivityResult reads it from
                // here rather than from the result intent.
                uriCamera = Uri.fromFile(file);
                // Request code TAKE_PICTURE is the camera and SELECT_IMAGE is the picker. These must
                // match the checks in onActivityResult.
                startActivityForResult(intentCamera, Constant.TAKE_PICTURE);
            } else {
                // The picker asks for any image through ACTION_OPEN_DOCUMENT inside a chooser; its
                // result URI is read later through the ContentResolver.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select image"), Constant.SELECT_IMAGE);
            }
        } else {
            if (isTop) {
                // Gallery items hold file paths, wrapped here as file URIs and attached as images.
                updateMms(Uri.fromFile(new File(arrayListUri.get(positon).uriTop)), true);
            } else {
                updateMms(Uri.fromFile(new File(arrayListUri.get(positon).uriBottom)), true);
            }
        }
    }


    /**
     * Only RESULT_OK results are used, so a cancelled camera or picker leaves any earlier
     * attachment unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.TAKE_PICTURE) {
                // The camera result uses the file chosen in clickImage.
                updateMms(uriCamera, true);
            } else if (requestCode == Constant.SELECT_IMAGE) {
                // A picker result without data is ignored.
                if (data != null) {
                    updateMms(data.getData(), true);
                }
            }
        }
    }

    /**
     * Records a new attachment: the send icon switches to its active form, the URI is stored and
     * the panel shows a 300 by 300 thumbnail for images or a placeholder icon otherwise.
     */
    private void updateMms(Uri uri, boolean isImageUri) {
        imgSend.setImageResource(R.drawable.ic_sent);
        if (uri != null) {
            uriMms = uri;
            relativeMMSImage.setVisibility(View.VISIBLE);
            if (isImageUri) {
                Glide.with(getContext()).load(uri).override(300, 300).into(imgSelected);
            } else {
                Glide.with(getContext()).load(R.drawable.ic_contact_dark).into(imgSelected);
            }
        }
        // isImage is updated even when uri is null, while uriMms and the panel keep their earlier
        // state.
        isImage = isImageUri;
    }

    /**
     * Gaining focus on the message field closes the media panel and shows both tab icons as
     * unselected.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            imgCamera.setImageResource(R.drawable.ic_media_camera);
            imgTabEmoji.setImageResource(R.drawable.ic_media_emoji);
            relativeShowMedia.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * The send icon shows as active whenever the message field has text.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() > 0) {
            imgSend.setImageResource(R.drawable.ic_sent);
        } else {
            imgSend.setImageResource(R.drawable.ic_sent_void);
        }
        // The counter appears from 80 characters on: 79 characters keep it hidden, while 80 show
        // "80".
        if (charSequence.length() > 79) {
            txtCountText.setVisibility(View.VISIBLE);
            txtCountText.setText("" + charSequence.length());
        } else {
            txtCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * History-item callbacks from MessageDetailAdapter: long presses and image taps have no effect
     * on this screen.
     */
    @Override
    public void onLongClickItemContent(int position, View view, int type, int typeMMS) {

    }

    @Override
    public void onClickItemContentImage(int position, ImageView imageView) {

    }

    @Override
    public void onLongClickItemImageView(int position, int typeMMS) {

    }
}
