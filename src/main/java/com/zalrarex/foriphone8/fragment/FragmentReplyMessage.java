/*
 * Runs the reply screen for one message thread hosted by ReplyActivity: it lists the thread's
 * Realm messages and lets the user type text, attach a gallery image, camera photo, recording or
 * sticker, then sends through SmsController. The thread comes from newInstance or, after
 * recreation, from the thread id in the arguments, and onViewCreated must run initViews before
 * initListener because the Realm query and recipient list depend on values set there. Attachment
 * state is shared across methods: uriMms and isImage hold the last choice, and the visibility of
 * relativeMMSImage decides whether a send carries it. With network, sending first checks the
 * Firebase root for the recipient's number to pick typeMMS 4 to 6; otherwise
 * sendMessageNotFireBase picks 0 to 2. Long presses on messages open a reaction, copy and delete
 * popup or a delete dialog.
 */
package com.zalrarex.foriphone8.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zalrarex.foriphone8.activity.ReplyActivity;
import com.zalrarex.foriphone8.activity.ShowImageViewActivity;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;
import com.zalrarex.foriphone8.adapter.MessageDetailReplyAdapter;
import com.zalrarex.foriphone8.adapter.PagerStickerAdapter;
import com.zalrarex.foriphone8.asynctask.AsyncTackReadGallery;
import com.zalrarex.foriphone8.callback.OnListenerItemCallback;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.dialog.CustomDialogLikeItem;
import com.zalrarex.foriphone8.dialog.DialogRecorder;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.manager.SmsController;
import com.zalrarex.foriphone8.model.ItemGallery;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemMessageLikeFireBase;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.model.LikeModel;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.zalrarex.foriphone8.utils.ImageUtils;
import com.zalrarex.foriphone8.utils.NetworkUtils;
import com.zalrarex.foriphone8.utils.OtherUtils;
import com.zalrarex.foriphone8.utils.SoundAndImageUtils;
import com.zalrarex.foriphone8.utils.UIHelpers;
import com.joooonho.SelectableRoundedImageView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as its own listener for text changes, clicks, focus, gallery picks and list item callbacks,
 * so each handler below is wired with this in initListener, handlingTabCamera or the message
 * adapter.
 */
public class FragmentReplyMessage extends Fragment implements TextWatcher, View.OnClickListener, GalleryAdapter.ClickItem, View.OnFocusChangeListener, OnListenerItemCallback {

    /**
     * Preview of the chosen attachment; updateMms loads the picked image, or a fixed icon for
     * non-images, into it.
     */
    @BindView(R.id.imTabTextMms)
    SelectableRoundedImageView imgSelected;
    @BindView(R.id.imTabTextClose)
    ImageView imgCloseImage;
    /**
     * Character count shown only past 79 characters; see onTextChanged.
     */
    @BindView(R.id.tvCountText)
    TextView txtCountText;
    @BindView(R.id.im_wallpaper)
    ImageView imgWallpaper;

    @BindView(R.id.linear_emoji)
    LinearLayout linearEmoji;
    @BindView(R.id.im_tab_camera)
    ImageView imgCamera;
    @BindView(R.id.im_close)
    ImageView imgClose;
    @BindView(R.id.edtTabText)
    EditText editText;
    @BindView(R.id.im_tab_emoji)
    ImageView imgTabEmoji;
    @BindView(R.id.im_sent)
    ImageView imgSend;

    /**
     * Attachment preview container; its visibility is the flag the send path reads to decide
     * whether uriMms goes with the message.
     */
    @BindView(R.id.rl_mms_image)
    RelativeLayout relativeMMSImage;
    @BindView(R.id.recycler_view_gallery)
    RecyclerView recyclerViewGallery;
    @BindView(R.id.relative_show_media)
    RelativeLayout relativeShowMedia;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * List of the thread's messages; its adapter is created on the first Realm change
     * notification.
     */
    @BindView(R.id.recycler_view_content_message)
    ListView lvContent;
    @BindView(R.id.txt_name_number)
    TextView txtNameNumber;


    /**
     * File Uri passed to the camera as EXTRA_OUTPUT; onActivityResult reads it back because the
     * result intent is not used for captures.
     */
    private Uri uriCamera;
    /**
     * Source of the current attachment, read when sending only while the preview is visible.
     */
    private Uri uriMms;
    /**
     * Kind of the current attachment: true sends a resized bitmap, false the raw bytes; also
     * copied into sticker messages.
     */
    private boolean isImage;
    /**
     * Gallery items shown by galleryAdapter; clickImage indexes it by adapter position.
     */
    private ArrayList<ItemGallery> arrayListUri;

    private GalleryAdapter galleryAdapter;
    /**
     * Recipient list for SmsController, holding the one converted number of this thread.
     */
    private ArrayList<String> arrNumber;
    /**
     * Live Realm query for the thread's messages and its listener; both are set in initListener
     * and the listener is removed in onDestroyView.
     */
    private RealmResults<ItemMessage> realmResults;
    private RealmChangeListener<RealmResults<ItemMessage>> realmResultsRealmChangeListener;
    private long threadId;
    private MessageDetailReplyAdapter messageDetailAdapter;
    private ItemThreadMessage itemThreadMessage;
    /**
     * Recipient number after HelpUtils.convertNumberToNothing; used as the Firebase child key for
     * both the send lookup and reactions.
     */
    private String youNumberPhone;
    private DatabaseReference databaseReference;
    /**
     * Message id, typeMMS and message saved at long-press time so the popup callbacks, which run
     * later, act on the pressed message; each long press overwrites them.
     */
    private long idDelete;
    private int typeMMSSendLike;
    private ItemMessage itemMessageSendLike;

    public void setItemThreadMessage(ItemThreadMessage itemThreadMessage) {
        this.itemThreadMessage = itemThreadMessage;
    }

    /**
     * Use this factory. initViews reads the thread id, number and name from itemThreadMessage, so
     * it must be set before onViewCreated runs. The thread id also goes into the arguments, from
     * which a fragment the system recreates looks the thread up again.
     */
    public static FragmentReplyMessage newInstance(ItemThreadMessage itemThreadMessage) {
        FragmentReplyMessage fragment = new FragmentReplyMessage();
        fragment.setItemThreadMessage(itemThreadMessage);
        Bundle bundle = new Bundle();
        bundle.putLong(FragmentContentMessage.KEY_THREAD_ID, itemThreadMessage.realmGet$threadId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_message, container, false);
        ButterKnife.bind(this, view);
        // Set only when newInstance's setter was skipped, such as after the system recreates the
        // fragment; the lookup needs the host to be ReplyActivity and the arguments to hold the
        // thread id.
        if (itemThreadMessage == null) {
            itemThreadMessage = ((ReplyActivity) getActivity()).realmController.itemThreadMessage(getArguments().getLong(FragmentContentMessage.KEY_THREAD_ID));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // realmResults is assigned in initListener, so this relies on onViewCreated having run;
        // removing the listener stops callbacks into views that are being destroyed.
        realmResults.removeChangeListener(realmResultsRealmChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews sets threadId and the recipient, which initListener's Realm query needs, so
        // this order matters.
        initViews();
        initListener();
        eventListenerDataFireBase();
    }

    public void eventListenerDataFireBase() {
    }

    private void initListener() {
        realmResultsRealmChangeListener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {
                // Removes every entry with type 3 from Realm on each change; walking from the end
                // keeps the indexes not yet visited in place if the results shrink during the
                // loop.
                for (int i = element.size() - 1; i >= 0; i--) {
                    if (element.get(i).realmGet$type() == 3) {
                        ((ReplyActivity) getActivity()).realmController.delContentMessage(element.get(i).realmGet$id());
                    }
                }
                // The first notification builds the adapter over the live results and selects the
                // last row; later ones only select the last row and refresh.
                if (messageDetailAdapter == null) {
                    messageDetailAdapter = new MessageDetailReplyAdapter(getContext(), android.R.layout.simple_list_item_1, element);
                    messageDetailAdapter.setOnListenerItemCallback(FragmentReplyMessage.this);
                    lvContent.setAdapter(messageDetailAdapter);
                    lvContent.setSelection(realmResults.size() - 1);
                } else {
                    if (element.size() < 0) {
                        ((ReplyActivity) getActivity()).realmController.removeThreadMessage(threadId);
                        getActivity().onBackPressed();
                    } else {
                        lvContent.setSelection(realmResults.size() - 1);
                        messageDetailAdapter.notifyDataSetChanged();
                    }

                }
            }
        };

        // Query runs after threadId is set in initViews; the listener is attached right away so
        // the list fills from notifications.
        realmResults = ((ReplyActivity) getActivity()).realmController.getAllMessageWithThreadId(threadId);
        realmResults.addChangeListener(realmResultsRealmChangeListener);

        editText.addTextChangedListener(this);
        imgSend.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgTabEmoji.setOnClickListener(this);
        // Focus on the text box closes the media panel; see onFocusChange.
        editText.setOnFocusChangeListener(this);

        imgCloseImage.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    private void initViews() {
        databaseReference = FirebaseDatabase.getInstance().getReference();

        relativeShowMedia.setVisibility(View.GONE);
        imgWallpaper.setImageBitmap(HelpUtils.getWallpaperBlur(getContext()));
        recyclerViewGallery.setVisibility(View.GONE);
        relativeMMSImage.setVisibility(View.GONE);
        threadId = itemThreadMessage.realmGet$threadId();

        arrayListUri = new ArrayList<>();
        arrNumber = new ArrayList<>();
        // The converted number is the recipient and Firebase key, while the title below falls back
        // to the number as stored when the name is null or empty.
        youNumberPhone = HelpUtils.convertNumberToNothing(itemThreadMessage.realmGet$number(), getContext());
        arrNumber.add(youNumberPhone);
        String name = itemThreadMessage.realmGet$name();
        if (name != null && !name.equals("")) {
            txtNameNumber.setText(name);
        } else {
            txtNameNumber.setText(itemThreadMessage.realmGet$number());
        }

        txtCountText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send icon switches to the active image for any text; updateMms also sets it when an
        // attachment is picked.
        if (s.length() > 0) {
            imgSend.setImageResource(R.drawable.ic_sent);
        } else {
            imgSend.setImageResource(R.drawable.ic_sent_void);
        }
        // The counter appears from 80 characters on: typing the 80th character shows 80, deleting
        // back to 79 hides it.
        if (s.length() > 79) {
            txtCountText.setVisibility(View.VISIBLE);
            txtCountText.setText(String.valueOf(s.length()));
        } else {
            txtCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void onClick(View v) {
        // The two media tabs swap icons so only the tapped one shows as selected before its panel
        // opens.
        switch (v.getId()) {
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
            // Hiding the preview keeps uriMms but makes the next send go out as text, since
            // sending checks this visibility.
            case R.id.imTabTextClose:
                relativeMMSImage.setVisibility(View.GONE);
                break;
            case R.id.im_sent:
                handlingSentMessage();
                break;
            case R.id.im_close:
                getActivity().finish();
                break;
        }
    }

    private void handlingTabEmoji() {
        // Clearing focus here lets the next tap in the text box count as gaining focus, which is
        // the only case onFocusChange reacts to.
        UIHelpers.closeSoftKeyboard(getActivity());
        editText.clearFocus();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        relativeShowMedia.startAnimation(animation);
        relativeShowMedia.setVisibility(View.VISIBLE);
        recyclerViewGallery.setVisibility(View.GONE);
        linearEmoji.setVisibility(View.VISIBLE);
        // A new sticker adapter is built on each open; clearing page listeners first keeps earlier
        // opens from leaving extra ones behind.
        PagerStickerAdapter pagerStickerAdapter = new PagerStickerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerStickerAdapter);
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Replaces each tab with a 48x48 icon; the loop expects the pager to provide at least one
        // tab per entry in ImageUtils.imageIconTabLayout.
        for (int i = 0; i < ImageUtils.imageIconTabLayout.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_icon_sticker, null);
            ImageView imgIcon = view.findViewById(R.id.img_icon);
            Glide.with(this).load(ImageUtils.imageIconTabLayout[i]).override(48, 48).into(imgIcon);
            tabLayout.getTabAt(i).setCustomView(view);
        }
        ((ReplyActivity) getActivity()).setOnListenerStickerActivity(new ReplyActivity.OnListenerStickerActivity() {
            @Override
            public void onClickSticker(String pathIcon) {
                ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$isImage(isImage);
                itemMessage.realmSet$date(System.currentTimeMillis());
                itemMessage.realmSet$body(pathIcon);
                itemMessage.realmSet$threadId(itemThreadMessage.realmGet$threadId());
                itemMessage.realmSet$id(System.currentTimeMillis());
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                if (networkAvailable) {
                    itemMessage.realmSet$typeMMS(8);
                } else {
                    itemMessage.realmSet$typeMMS(7);
                }
                SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
            }
        });
    }

    private void handlingTabCamera() {
        // Same panel opening steps as the emoji tab, but showing the horizontal gallery strip
        // instead of the sticker pager.
        UIHelpers.closeSoftKeyboard(getActivity());
        editText.clearFocus();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        relativeShowMedia.startAnimation(animation);
        relativeShowMedia.setVisibility(View.VISIBLE);
        linearEmoji.setVisibility(View.GONE);
        recyclerViewGallery.setVisibility(View.VISIBLE);
        recyclerViewGallery.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The gallery is read by AsyncTackReadGallery on every open; on completion the list is
        // refilled in place and a fresh adapter is bound with this fragment as the click handler.
        AsyncTackReadGallery asyncTackReadGallery = new AsyncTackReadGallery(getContext(), new AsyncTackReadGallery.ReadGalleryComplete() {
            @Override
            public void loadComplete(ArrayList<ItemGallery> arrUri) {
                arrayListUri.clear();
                arrayListUri.addAll(arrUri);
                galleryAdapter = new GalleryAdapter(getContext(), arrayListUri, FragmentReplyMessage.this);
                recyclerViewGallery.setAdapter(galleryAdapter);
            }
        });
        asyncTackReadGallery.execute();
    }

    public void showDialogRecorder() {
        // A finished recording becomes the attachment as a non-image, so sending reads its raw
        // bytes as typeMMS 2 or 6.
        DialogRecorder dialogRecorder = new DialogRecorder(getContext(), new DialogRecorder.RecorderResult() {
            @Override
            public void resultVoice(String path) {
                updateMms(Uri.fromFile(new File(path)), false);
            }
        });
        dialogRecorder.show();
    }

    private void handlingSentMessage() {
        // Body is read before the box is cleared at the end, so clearing does not affect the
        // message even though the Firebase branch completes later.
        String body = editText.getText().toString();
        // Nothing to send when the text is empty and no preview is shown; only a toast appears.
        if (body.isEmpty() && relativeMMSImage.getVisibility() == View.GONE) {
            Toast.makeText(getActivity(), "The recording function will be supported in later versions", Toast.LENGTH_SHORT).show();
        } else if (arrNumber.size() == 0) {
            Toast.makeText(getContext(), "Enter number. Please.", Toast.LENGTH_SHORT).show();
        } else {
            final ItemMessage itemMessage = new ItemMessage();
            itemMessage.realmSet$isImage(isImage);
            itemMessage.realmSet$date(System.currentTimeMillis());
            itemMessage.realmSet$body(body);
            itemMessage.realmSet$threadId(itemThreadMessage.realmGet$threadId());
            itemMessage.realmSet$id(System.currentTimeMillis());
            // With network, the recipient's presence as a child of the Firebase root decides the
            // path; offline goes straight to sendMessageNotFireBase.
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            if (networkAvailable) {
                // Reads the root once; onDataChange and onCancelled run after handlingSentMessage
                // has already returned.
                databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Recipient found: typeMMS 4 for text, 5 for an image resized with a 500
                        // limit, 6 for raw bytes, mirroring 0, 1 and 2 in sendMessageNotFireBase
                        // but without its mobile data check.
                        if (dataSnapshot.hasChild(youNumberPhone)) {
                            if (relativeMMSImage.getVisibility() == View.GONE) {
                                itemMessage.realmSet$typeMMS(4);
                            } else {
                                if (isImage) {
                                    itemMessage.realmSet$typeMMS(5);
                                    Bitmap bitmap = null;
                                    if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                                        try {
                                            // If decoding throws, bitmap stays null and the
                                            // message is sent without dataMMS.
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
                                    // try-with-resources closes the stream; any failure leaves
                                    // dataMMS unset and the send still happens.
                                    try (InputStream is = getContext().getContentResolver().openInputStream(uriMms)) {
                                        itemMessage.realmSet$dataMMS(SoundAndImageUtils.readBytes(is));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The preview is hidden once the payload is read, here and in
                                // sendMessageNotFireBase.
                                if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                                    relativeMMSImage.setVisibility(View.GONE);
                                }
                            }
                            SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
                        } else if (sendMessageNotFireBase(itemMessage)) {
                            SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read falls back the same way as a missing recipient.
                        if (sendMessageNotFireBase(itemMessage)) {
                            SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
                        }
                    }
                });
            } else if (sendMessageNotFireBase(itemMessage)) {
                SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
            }
            // Cleared right away, before any Firebase callback; the attachment preview is hidden
            // later by whichever branch reads it.
            editText.setText("");
        }
    }

    /**
     * Sets typeMMS and attachment data for a message that bypasses Firebase: 0 means text, 1 an
     * image resized with a 500 limit, 2 raw bytes. The caller sends the message afterwards when
     * this returns true.
     */
    public boolean sendMessageNotFireBase(ItemMessage itemMessage) {
        // Hidden preview means plain text, even if uriMms still holds an earlier attachment.
        if (relativeMMSImage.getVisibility() == View.GONE) {
            itemMessage.realmSet$typeMMS(0);
        } else {
            // Without mobile data only the toast is shown, and false tells the caller not to send.
            if (!NetworkUtils.isMobileDataEnable(getContext())) {
                Toast.makeText(getContext(), "Not connection mobile data", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (isImage) {
                    itemMessage.realmSet$typeMMS(1);
                    Bitmap bitmap = null;
                    if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                        try {
                            // Same resize as the Firebase branch; a failed decode leaves dataMMS
                            // unset.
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
                    try (InputStream is = getContext().getContentResolver().openInputStream(uriMms)) {
                        itemMessage.realmSet$dataMMS(SoundAndImageUtils.readBytes(is));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Hiding the preview ends the attachment, so the next send is text unless a new
                // one is picked.
                relativeMMSImage.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public void clickImage(int pos, boolean isTop) {
        // At position 0, isTop chooses the camera and false the document picker; at other
        // positions isTop chooses the item's uriTop or uriBottom path.
        if (pos == 0) {
            if (isTop) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to a message folder on external storage, created on first use,
                // under a name made of Message and the current time in milliseconds.
                String path = Environment.getExternalStorageDirectory().toString() + "/message";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File photo = new File(path, "Message" + System.currentTimeMillis() + ".jpg");
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                uriCamera = Uri.fromFile(photo);
                startActivityForResult(intentCamera, Constant.TAKE_PICTURE);
            } else {
                Intent intentGallery = new Intent();
                intentGallery.setType("image/*");
                intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
                intentGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
                // Only images are offered, and the chosen Uri arrives in onActivityResult's data.
                startActivityForResult(Intent.createChooser(intentGallery, "Select image"), Constant.SELECT_IMAGE);
            }
        } else {
            if (isTop) {
                // Gallery paths are files, so they become file Uris and are attached as images.
                updateMms(Uri.fromFile(new File(arrayListUri.get(pos).uriTop)), true);
            } else {
                updateMms(Uri.fromFile(new File(arrayListUri.get(pos).uriBottom)), true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.TAKE_PICTURE) {
                // Captures use uriCamera saved in clickImage; picks use the returned data Uri,
                // skipped when data is null.
                updateMms(uriCamera, true);
            } else if (requestCode == Constant.SELECT_IMAGE) {
                if (data != null) {
                    updateMms(data.getData(), true);
                }
            }
        }
    }

    private void updateMms(Uri uri, boolean isImage) {
        imgSend.setImageResource(R.drawable.ic_sent);
        // A null uri leaves the previous preview and uriMms as they were, yet isImage is still
        // updated below.
        if (uri != null) {
            uriMms = uri;
            relativeMMSImage.setVisibility(View.VISIBLE);
            if (isImage) {
                // Images preview at 300x300; non-images show a fixed contact icon.
                Glide.with(getContext()).load(uri).override(300, 300).into(imgSelected);
            } else {
                Glide.with(getContext()).load(R.drawable.ic_contact_dark).into(imgSelected);
            }
        }
        this.isImage = isImage;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters: both tab icons return to unselected and the media panel
        // hides.
        if (hasFocus) {
            imgCamera.setImageResource(R.drawable.ic_media_camera);
            imgTabEmoji.setImageResource(R.drawable.ic_media_emoji);
            relativeShowMedia.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongClickItemContent(int position, View view, int type, int typeMMS) {
        // Short 50 ms buzz on long press.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);

        // Popup position: sum of the bubble's offsets within its ancestor views
        ViewParent wrapperContent = view.getParent();
        float xWrapper = ((View) wrapperContent).getX();

        ViewParent wrapper = wrapperContent.getParent();
        float xRoot = ((View) wrapper).getX();

        // Example: with the parent at x 10, the grandparent at x 20, the bubble at x 30 and
        // margin_8dp resolving to 16 px, xPopup is 76.
        int xPopup = (int) (xWrapper + xRoot + view.getX() + getResources().getDimension(R.dimen.margin_8dp));
        float yWrapper = ((View) wrapperContent).getY();
        float yRoot = ((View) wrapper).getY();
        float yPopup = view.getY() + yWrapper + yRoot;

        // Adds the y of the grandparent's parent and lifts the result by margin_popup; with yPopup
        // 200, that view at y 100 and margin_popup 60 px, yRecycler is 240. The bubble needs three
        // ancestor levels that are Views.
        int yRecycler = (int) (((View) wrapper.getParent()).getY() + yPopup - getResources().getDimension(R.dimen.margin_popup));

        // Saved to fields for the popup callbacks; position indexes realmResults, the same live
        // results the adapter was built over.
        typeMMSSendLike = typeMMS;
        String contentMessage = realmResults.get(position).realmGet$body();
        itemMessageSendLike = realmResults.get(position);
        idDelete = realmResults.get(position).realmGet$id();
        LikeModel likeModel = new LikeModel(contentMessage, xPopup, yRecycler, type);
        final CustomDialogLikeItem customDialogLikeItem = new CustomDialogLikeItem(getActivity(), likeModel, typeMMS);
        Window window = customDialogLikeItem.getWindow();
        WindowManager.LayoutParams wLayoutParams = window.getAttributes();
        wLayoutParams.gravity = Gravity.BOTTOM;
        customDialogLikeItem.show();
        customDialogLikeItem.setOnClickLikeCopy(new CustomDialogLikeItem.OnClickLikeCopy() {
            @Override
            public void onClickReaction(String nameIcon) {
                RealmController realmController = new RealmController(getContext());
                String myNumber = SharePreManager.getInstance(getContext()).getMyNumberPhone();
                // Reactions to typeMMS 4 messages are also pushed under the recipient's iLike
                // child in Firebase; every reaction is stored locally through RealmController with
                // the message's date and the icon name.
                if (typeMMSSendLike == 4) {
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                    ItemMessageLikeFireBase itemMessageFireBase = new ItemMessageLikeFireBase(myNumber, youNumberPhone, itemMessageSendLike.realmGet$body(), itemMessageSendLike.realmGet$date(), nameIcon);
                    databaseReference.child(youNumberPhone).child("iLike").push().setValue(itemMessageFireBase);
                }
                realmController.updateLikeMessage(itemMessageSendLike.realmGet$date(), nameIcon);
                customDialogLikeItem.dismiss();
            }

            @Override
            public void onCopy(String textCopy) {
                // Copies the text the popup hands back, labeled copied, to the system clipboard.
                ClipData clip = ClipData.newPlainText("copied", textCopy);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                customDialogLikeItem.dismiss();
            }

            @Override
            public void onDelete() {
                // typeMMS 4 messages are removed from Realm; others are deleted from the phone's
                // store through GetSMSInPhone only when this app is the default SMS app, and
                // otherwise the popup stays open.
                if (typeMMSSendLike == 4) {
                    ((ReplyActivity) getActivity()).realmController.delContentMessage(idDelete);
                    customDialogLikeItem.dismiss();
                } else {
                    if (OtherUtils.checkDefaultApp(getActivity())) {
                        GetSMSInPhone.delContentMessage(getActivity(), idDelete);
                        customDialogLikeItem.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onClickItemContentImage(int position, ImageView imageView) {
        Intent intent = new Intent(getActivity(), ShowImageViewActivity.class);
        // The viewer gets the thread id and position; the tapped image is the shared element under
        // the name showImage.
        intent.putExtra(FragmentContentMessage.KEY_THREAD_ID, threadId);
        intent.putExtra(FragmentContentMessage.KEY_IMAGE_POSITION, position);

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.
                makeSceneTransitionAnimation(getActivity(), imageView, "showImage");

        startActivity(intent, optionsCompat.toBundle());
    }

    @Override
    public void onLongClickItemImageView(int position, int typeMMS) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        // This local id shadows the field, so a pending popup from onLongClickItemContent keeps
        // its own target.
        long idDelete = realmResults.get(position).realmGet$id();
        showDialogDelete(typeMMS, idDelete);
    }

    private void showDialogDelete(final int typeMMS, final long idDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_delete, null);
        final TextIOSMedium btnCancel = view.findViewById(R.id.btn_cancel);
        TextIOSMedium btnOk = view.findViewById(R.id.btn_ok);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeMMS 1 entries are deleted from the phone's MMS store, and only when this app
                // is the default SMS app. All other types are deleted from Realm.
                if (typeMMS == 1) {
                    if (OtherUtils.checkDefaultApp(getActivity())) {
                        getActivity().getContentResolver().delete(Uri.parse("content://mms/" + idDelete), null, null);
                        ((ReplyActivity) getActivity()).realmController.delContentMessage(idDelete);
                    }
                } else {
                    ((ReplyActivity) getActivity()).realmController.delContentMessage(idDelete);
                }
                alertDialog.dismiss();
            }
        });
        // The window background is made transparent so only the custom layout's own drawing shows,
        // and the window wraps its content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }
}
