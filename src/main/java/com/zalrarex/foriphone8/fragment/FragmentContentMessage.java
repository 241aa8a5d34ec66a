/*
 * Runs a single conversation screen. onCreateView binds the views and restores the thread if
 * needed. onViewCreated then runs initViews, which copies the thread id and builds the one-number
 * recipient list, and initListener, which opens a live Realm query for that thread id, so
 * initViews must run first. The message list adapter is built lazily from the first change
 * notification. Sending reads several pieces of shared state: the typed text, the attachment
 * staged by updateMms (uriMms, isImage, and whether the preview is visible), and, when online,
 * whether the recipient's number is a child of the Firebase root. That Firebase check picks
 * between the two typeMMS families. A long press stores the touched message in fields, and the
 * reaction, copy and delete callbacks read them later.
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
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalrarex.foriphone8.activity.ShowImageViewActivity;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;
import com.zalrarex.foriphone8.adapter.MessageDetailAdapter;
import com.zalrarex.foriphone8.adapter.PagerStickerAdapter;
import com.zalrarex.foriphone8.asynctask.AsyncTackReadGallery;
import com.zalrarex.foriphone8.callback.OnListenerItemCallback;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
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

import me.yokeyword.swipebackfragment.SwipeBackFragment;
import me.yokeyword.swipebackfragment.SwipeBackLayout;

/**
 * Conversation screen for one thread. It lists that thread's messages from Realm and sends text,
 * attachments and stickers to the thread's number, and it can be swiped back from the left edge.
 * itemThreadMessage must be set before the view is created, because every init step reads it. A
 * fragment the system recreates reads it back from Realm by the thread id in its arguments.
 */
public class FragmentContentMessage extends SwipeBackFragment implements TextWatcher, View.OnClickListener, GalleryAdapter.ClickItem, View.OnFocusChangeListener, OnListenerItemCallback, CustomDialogLikeItem.OnClickLikeCopy {

    /**
     * ButterKnife.bind in onCreateView fills every field annotated below, so none of them may be
     * used before that call.
     */
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.linear_emoji)
    LinearLayout linearEmoji;
    @BindView(R.id.recycler_view_gallery)
    RecyclerView recyclerViewGallery;

    /**
     * Message list. It gets its adapter only when the Realm listener first fires, not when it is
     * bound.
     */
    @BindView(R.id.recycler_view_content_message)
    ListView lvContent;
    @BindView(R.id.edtTabText)
    EditText editText;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.im_sent)
    ImageView imgSend;

    /**
     * Attachment preview. Its visibility is the marker the send paths use to tell a pending
     * attachment (VISIBLE) from a text-only send (GONE).
     */
    @BindView(R.id.rl_mms_image)
    RelativeLayout relativeMMSImage;
    /**
     * Media panel that holds either the gallery strip or the sticker pager. It is hidden again
     * whenever the text field gains focus.
     */
    @BindView(R.id.relative_show_media)
    RelativeLayout relativeShowMedia;
    @BindView(R.id.im_tab_camera)
    ImageView imgCamera;
    @BindView(R.id.im_tab_emoji)
    ImageView imgTabEmoji;
    @BindView(R.id.tvTabContent)
    TextView txtNameContent;
    @BindView(R.id.im_back)
    ImageView imgBack;
    @BindView(R.id.tv_back)
    TextView txtBack;
    /**
     * Hides the preview. uriMms and isImage keep their values, but the next send treats the
     * message as text-only.
     */
    @BindView(R.id.imTabTextClose)
    ImageView imgCloseImage;
    @BindView(R.id.imTabTextMms)
    SelectableRoundedImageView imgSelected;
    @BindView(R.id.llTabContentBack)
    LinearLayout linearBack;
    @BindView(R.id.imTabContentInfo)
    ImageView imgInfo;
    @BindView(R.id.imTabContent)
    SelectableRoundedImageView imgTabContent;
    /**
     * Character counter. onTextChanged shows it only past 79 characters.
     */
    @BindView(R.id.tvCountText)
    TextView txtCountText;

    @BindView(R.id.tab_action_bar)
    RelativeLayout layoutTitle;
    /**
     * Transparent overlay that takes the horizontal drag used to slide the rows and reveal their
     * dates.
     */
    @BindView(R.id.viewTouchContent)
    View viewTouch;

    /**
     * Raw screen x of the last ACTION_DOWN. Each ACTION_MOVE measures its offset from this point.
     */
    private int posX;
    /**
     * Live query of this thread's messages. List positions passed to the long-press and click
     * callbacks index into it directly.
     */
    private RealmResults<ItemMessage> realmResults;
    /**
     * Normalized number. It is the only recipient, the Firebase child key checked on send, and the
     * key reactions are pushed under.
     */
    private String youNumberPhone;
    /**
     * Kind of the last staged attachment, set by updateMms. Every outgoing message copies it,
     * stickers included.
     */
    private boolean isImage;

    /**
     * File the camera app is asked to write to. It is kept so onActivityResult can stage it,
     * because that result carries no URI of its own.
     */
    private Uri uriCamera;
    /**
     * Staged attachment. Both send paths read its bytes only while the preview is visible.
     */
    private Uri uriMms;

    private GalleryAdapter galleryAdapter;
    private MessageDetailAdapter messageDetailAdapter;
    /**
     * Kept in a field so onDestroyView can remove the same instance that initListener registered.
     */
    private RealmChangeListener<RealmResults<ItemMessage>> realmResultsRealmChangeListener;

    /**
     * Used both as the argument key for the thread and as the extra ShowImageViewActivity
     * receives.
     */
    public static final String KEY_THREAD_ID = "KEY_THREAD_ID";
    public static final String KEY_IMAGE_POSITION = "KEY_IMAGE_POSITION";
    /**
     * Copied in initViews. The Realm query, the image viewer intent and the thread-removal call
     * all use this copy.
     */
    private long threadId;

    /**
     * Backing list of the gallery strip. clickImage treats position 0 as the camera and picker
     * tile, not as a stored image.
     */
    private ArrayList<ItemGallery> arrayListUri;
    /**
     * Recipient list handed to SmsController. initViews fills it with exactly one number.
     */
    private ArrayList<String> arrNumber;

    private ItemThreadMessage itemThreadMessage;

    /**
     * Must be called before onCreateView, or the thread is looked up again from the arguments
     * bundle instead.
     */
    public void setItemThreadMessage(ItemThreadMessage itemThreadMessage) {
        this.itemThreadMessage = itemThreadMessage;
    }

    /**
     * The fields from here to idDelete hold the message from the last long press. The dialog
     * callbacks rely on them because the dialog itself only reports the chosen action.
     */
    private CustomDialogLikeItem customDialogLikeItem;
    private int typeMMSSendLike;
    private ItemMessage itemMessageSendLike;
    private long idDelete;
    /**
     * Root reference, set in initViews. Its children are keyed by phone number.
     */
    private DatabaseReference databaseReference;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. State then
     * comes back only through the arguments bundle.
     */
    public FragmentContentMessage() {
    }

    /**
     * The thread is kept in a field, and its thread id in the arguments bundle, so a fragment the
     * system recreates can look the thread up again.
     */
    public static FragmentContentMessage newInstance(ItemThreadMessage itemThreadMessage) {

        FragmentContentMessage fragmentContentMessage = new FragmentContentMessage();
        fragmentContentMessage.setItemThreadMessage(itemThreadMessage);
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_THREAD_ID, itemThreadMessage.realmGet$threadId());
        fragmentContentMessage.setArguments(bundle);
        return fragmentContentMessage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_message, container, false);
        ButterKnife.bind(this, view);
        // After recreation the field is null because only the bundle survives. This cast assumes
        // the host is MainActivity, which owns the Realm controller.
        if (itemThreadMessage == null) {
            itemThreadMessage = ((MainActivity) getActivity()).realmController.itemThreadMessage(getArguments().getLong(KEY_THREAD_ID));
        }
        // The swipe-back wrapper, not the inflated view, must be returned, or edge swipes have
        // nothing to act on.
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops Realm callbacks from touching views that are gone.
        // realmResults is always set by this point because initListener runs in onViewCreated.
        realmResults.removeChangeListener(realmResultsRealmChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only drags that start at the left edge close the screen. This keeps horizontal drags
        // elsewhere free for the date overlay.
        getSwipeBackLayout().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
        // Order matters here. initViews sets threadId and databaseReference before initListener
        // queries Realm, and initColor needs the views already bound.
        initViews();
        initListener();
        eventListenerDataFireBase();
        initColor();
    }

    private void initColor() {
        ThemeControler themeControler = ThemeControler.getInstance();
        // Only the colour and image theme categories set the background and avatar. Any other
        // category changes just the title and back-button colours below.
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutContent.setBackgroundColor(themeControler.getColorBackground());
            layoutTitle.setBackgroundColor(themeControler.getColorHeader());
            // The colour theme always loads the photo URI and relies on the error drawable when it
            // cannot be loaded.
            Glide.with(getContext()).load(Uri.parse(itemThreadMessage.realmGet$uriPhoto())).error(R.drawable.ic_contact_dark).into(imgTabContent);
        } else if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
            ThemeControler.loadImageToLayout(getContext(), layoutContent);
            // In the image theme an empty photo URI falls back to the theme's own avatar icon
            // rather than the generic contact drawable.
            if (!itemThreadMessage.realmGet$uriPhoto().equals("")) {
                Glide.with(getContext()).load(Uri.parse(itemThreadMessage.realmGet$uriPhoto())).error(R.drawable.ic_contact_dark).into(imgTabContent);
            } else {
                ThemeControler.loadImageToImageView(getContext(), imgTabContent, Constant.ICON_AVATAR_THEME);
            }
        }
        txtNameContent.setTextColor(themeControler.getColorTitleSms());
        // The back arrow and label are tinted only when the theme's icons are not transparent.
        // Otherwise they keep their default look.
        if (!themeControler.checkTransparentIcon()) {
            imgBack.setColorFilter(themeControler.getColorIcon());
            txtBack.setTextColor(themeControler.getColorIcon());
        }
    }

    public void eventListenerDataFireBase() {
    }

    private void initListener() {

        // Runs on every change to this thread's messages, including the first delivery of the
        // query's results.
        realmResultsRealmChangeListener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {

                // Rows with type 3 are deleted whenever they appear. Walking from the end keeps
                // the indices still to visit valid if the live list shrinks.
                for (int i = element.size() - 1; i >= 0; i--) {
                    if (element.get(i).realmGet$type() == 3) {
                        ((MainActivity) getActivity()).realmController.delContentMessage(element.get(i).realmGet$id());
                    }
                }

                // The first notification builds the adapter over the live results and scrolls to
                // the newest row. For example, 12 messages select row 11. Later notifications only
                // rescroll and refresh.
                if (messageDetailAdapter == null) {
                    messageDetailAdapter = new MessageDetailAdapter(getContext(), android.R.layout.simple_list_item_1, element);
                    messageDetailAdapter.setOnListenerItemCallback(FragmentContentMessage.this);
                    lvContent.setAdapter(messageDetailAdapter);
                    lvContent.setSelection(realmResults.size() - 1);
                } else {
                    if (element.size() < 0) {
                        ((MainActivity) getActivity()).realmController.removeThreadMessage(threadId);
                        getActivity().onBackPressed();
                        return;
                    } else {
                        lvContent.setSelection(realmResults.size() - 1);

                        messageDetailAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Queries by the threadId copied in initViews. Until the first change notification arrives
        // the list has no adapter and shows nothing.
        realmResults = ((MainActivity) getActivity()).realmController.getAllMessageWithThreadId(threadId);
        realmResults.addChangeListener(realmResultsRealmChangeListener);
        editText.addTextChangedListener(this);
        imgSend.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        linearBack.setOnClickListener(this);
        imgTabEmoji.setOnClickListener(this);
        editText.setOnFocusChangeListener(this);
        imgCloseImage.setOnClickListener(this);
        imgTabContent.setOnClickListener(this);

        // Dragging left shifts the message rows to reveal their dates
        viewTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Lifting the finger always snaps the rows back to offset 0. Before the
                        // first change notification there is no adapter yet.
                        if (messageDetailAdapter != null)
                            messageDetailAdapter.setChangeLayout(0);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is half the leftward drag, clamped to between 0 and
                        // text_date_move. For example, pressing at x 500 and dragging to 380 gives
                        // 60, which is cut to the dimension if that is smaller. Dragging right
                        // gives a negative value, which becomes 0.
                        int move = (int) ((posX - event.getRawX()) / 2);
                        if (move > getActivity().getResources().getDimension(R.dimen.text_date_move)) {
                            move = (int) getActivity().getResources().getDimension(R.dimen.text_date_move);
                        }
                        if (move < 0) {
                            move = 0;
                        }
                        if (messageDetailAdapter != null)
                            messageDetailAdapter.setChangeLayout(move);
                        break;
                }
                // Returning true claims the gesture from ACTION_DOWN on, which is what keeps MOVE
                // and UP events arriving at this listener.
                return true;
            }
        });
    }

    private void initViews() {

        // Read by handlingSentMessage to check whether the recipient's number exists as a child of
        // the root.
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Both panels start hidden, so nothing counts as attached when the screen opens.
        relativeShowMedia.setVisibility(View.GONE);
        relativeMMSImage.setVisibility(View.GONE);

        threadId = itemThreadMessage.realmGet$threadId();

        arrayListUri = new ArrayList<>();
        arrNumber = new ArrayList<>();

        // The normalized form, not the stored raw number, becomes the recipient and the Firebase
        // key.
        youNumberPhone = HelpUtils.convertNumberToNothing(itemThreadMessage.realmGet$number(),getContext());
        arrNumber.add(youNumberPhone);

        String name = itemThreadMessage.realmGet$name();
        // A null or empty name falls back to the raw stored number, not the normalized one.
        if (name == null || name.equals("")) {
            txtNameContent.setText(itemThreadMessage.realmGet$number());
        } else {
            txtNameContent.setText(name);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send icon shows as filled whenever any text is present.
        if (s.length() > 0) {
            imgSend.setImageResource(R.drawable.ic_sent);
        } else {
            imgSend.setImageResource(R.drawable.ic_sent_void);
        }

        // Counting starts at 80 characters. For example, an 80-character message shows "80" and a
        // 79-character one hides the counter.
        if (s.length() > 79) {
            txtCountText.setVisibility(View.VISIBLE);
            txtCountText.setText("" + s.length());
        } else {
            txtCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.im_sent:
                handlingSentMessage();
                break;
            case R.id.llTabContentBack:
                UIHelpers.closeSoftKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.imTabContent:
                // Opens contact details with the normalized number, so the details screen shows
                // the same number messages go to.
                FragmentDetailContact fragmentDetailContact = FragmentDetailContact.newInstance(itemThreadMessage.realmGet$name(), youNumberPhone, itemThreadMessage.realmGet$uriPhoto());
                ((MainActivity) getActivity()).addFragmentAnimation(fragmentDetailContact, "TAG_FRAGMENT_DETAIL_CONTACT");
                break;
            case R.id.imTabContentInfo:
                // Opens a fixed web page in whatever app handles ACTION_VIEW for that URI.
                privacyPolicy("https://privacy.example/home");
                break;
            case R.id.im_tab_camera:
                // The two tab icons are swapped so only the tab just tapped looks selected.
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
        }
    }

    private void handlingTabEmoji() {

        // If closeSoftKeyboard returns true, the panel is shown after 400 ms instead of at once,
        // giving the keyboard time to close first.
        boolean checkVisible = UIHelpers.closeSoftKeyboard(getActivity());

        // Dropping focus means the next tap on the text field counts as gaining focus again, which
        // fires onFocusChange and hides this panel.
        editText.clearFocus();

        int time = 0;
        if (checkVisible) {
            time = 400;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
                relativeShowMedia.startAnimation(animation);
                relativeShowMedia.setVisibility(View.VISIBLE);
                recyclerViewGallery.setVisibility(View.GONE);
                linearEmoji.setVisibility(View.VISIBLE);
                // A new sticker adapter is attached each time the tab opens. Its pages come from
                // the activity's fragment manager.
                PagerStickerAdapter pagerStickerAdapter = new PagerStickerAdapter(getActivity().getSupportFragmentManager());
                viewPager.setAdapter(pagerStickerAdapter);
                // Page listeners are cleared before the tab layout is wired, so reopening the tab
                // does not pile up listeners from earlier openings.
                viewPager.clearOnPageChangeListeners();
                tabLayout.setupWithViewPager(viewPager);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                // Adds one custom tab icon per entry in imageIconTabLayout. The pager must have at
                // least that many pages, or getTabAt returns null.
                for (int i = 0; i < ImageUtils.imageIconTabLayout.length; i++) {
                    View view = LayoutInflater.from(getContext())
                            .inflate(R.layout.custom_icon_sticker, null);
                    ImageView imgIcon = view.findViewById(R.id.img_icon);

                    Glide
                            .with(getActivity())
                            .load(ImageUtils.imageIconTabLayout[i])
                            .override(48, 48)
                            .into(imgIcon);
                    tabLayout.getTabAt(i).setCustomView(view);
                }

                ((MainActivity) getActivity()).setOnListenerStickerActivity(new MainActivity.OnListenerStickerActivity() {
                    @Override
                    public void onClickSticker(String pathIcon) {
                        ItemMessage itemMessage = new ItemMessage();
                        itemMessage.realmSet$isImage(isImage);
                        itemMessage.realmSet$date(System.currentTimeMillis());
                        itemMessage.realmSet$body(pathIcon);

                        itemMessage.realmSet$threadId(itemThreadMessage.realmGet$threadId());
                        // Both id and date come from the current time in milliseconds, so the id
                        // also orders messages by creation.
                        itemMessage.realmSet$id(System.currentTimeMillis());

                        // Stickers use typeMMS 8 when a network is available and 7 otherwise.
                        // Unlike text, they skip the Firebase recipient check.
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
        }, time);
    }

    private void handlingTabCamera() {
        boolean checkVisible = UIHelpers.closeSoftKeyboard(getActivity());

        editText.clearFocus();

        int time = 0;
        if (checkVisible) {
            time = 400;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
                relativeShowMedia.startAnimation(animation);
                relativeShowMedia.setVisibility(View.VISIBLE);
                linearEmoji.setVisibility(View.GONE);

                recyclerViewGallery.setVisibility(View.VISIBLE);
                recyclerViewGallery.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                // The gallery list is replaced and a new adapter is set only in loadComplete, so
                // the strip stays empty until the read ends.
                AsyncTackReadGallery asyncTackReadGallery = new AsyncTackReadGallery(getContext(), new AsyncTackReadGallery.ReadGalleryComplete() {
                    @Override
                    public void loadComplete(ArrayList<ItemGallery> arrUri) {
                        arrayListUri.clear();
                        arrayListUri.addAll(arrUri);
                        galleryAdapter = new GalleryAdapter(getContext(), arrayListUri, FragmentContentMessage.this);
                        recyclerViewGallery.setAdapter(galleryAdapter);
                    }
                });

                asyncTackReadGallery.execute();
            }
        }, time);
    }

    /**
     * A finished recording is staged as a non-image attachment, so the next send takes the typeMMS
     * 2 or 6 branch.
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

    private void privacyPolicy(String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void handlingSentMessage() {
        String body = editText.getText().toString();


        // With no text and no attachment preview, only a toast appears and nothing is sent.
        if (body.isEmpty() && relativeMMSImage.getVisibility() == View.GONE) {
            Toast.makeText(getActivity(), "The recording function will be supported in later versions", Toast.LENGTH_SHORT).show();
        } else {

            if (arrNumber.size() == 0) {
                Toast.makeText(getContext(), "Enter number. Please.", Toast.LENGTH_SHORT).show();
            } else {
                // Built before the network check and declared final so the Firebase callback can
                // fill in the type and attachment bytes later.
                final ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$isImage(isImage);
                itemMessage.realmSet$date(System.currentTimeMillis());
                itemMessage.realmSet$body(body);

                itemMessage.realmSet$threadId(itemThreadMessage.realmGet$threadId());
                itemMessage.realmSet$id(System.currentTimeMillis());

                // Without a network the Firebase lookup is skipped and the message goes straight
                // to the non-Firebase path.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                if (networkAvailable) {
                    // The callback runs later on the main thread. If the read is cancelled, the
                    // message goes out through sendMessageNotFireBase.
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // If the recipient's number is a child of the root, the message uses
                            // Firebase types: 4 for text, 5 for an image, 6 for other files. The
                            // preview is checked when the callback runs, not when Send was tapped.
                            if (dataSnapshot.hasChild(youNumberPhone)) {
                                if (relativeMMSImage.getVisibility() == View.GONE) {
                                    itemMessage.realmSet$typeMMS(4);
                                } else {

                                    if (isImage) {
                                        itemMessage.realmSet$typeMMS(5);
                                        Bitmap bitmap = null;
                                        if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                                            try {
                                                // The image is decoded from uriMms and passed
                                                // through getResizedBitmap with 500. If decoding
                                                // fails, the message is still sent as type 5, just
                                                // without dataMMS.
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

                                        // The file is read whole, and try-with-resources closes
                                        // the stream. On any failure the message still goes out as
                                        // type 6 with no data.
                                        try (InputStream is = getContext().getContentResolver().openInputStream(uriMms)) {
                                            itemMessage.realmSet$dataMMS(SoundAndImageUtils.readBytes(is));
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    // The preview is hidden after its bytes are read, so the
                                    // attachment is not sent twice.
                                    if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                                        relativeMMSImage.setVisibility(View.GONE);
                                    }
                                }
                                SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
                            } else {
                                sendMessageNotFireBase(itemMessage);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            sendMessageNotFireBase(itemMessage);
                        }
                    });
                } else {
                    sendMessageNotFireBase(itemMessage);
                }

                // The field is cleared at once, before any async callback, because body has
                // already been captured into the message.
                editText.setText("");
            }
        }
    }

    public void sendMessageNotFireBase(ItemMessage itemMessage) {
        // Text-only messages get typeMMS 0. Attachments get 1 for an image and 2 for other files.
        if (relativeMMSImage.getVisibility() == View.GONE) {
            itemMessage.realmSet$typeMMS(0);
        } else {

            // With mobile data off, an attachment is not sent at all. The message is dropped, but
            // the preview and its staged URI stay for another try.
            if (!NetworkUtils.isMobileDataEnable(getContext())) {
                Toast.makeText(getContext(), "Not connection mobile data", Toast.LENGTH_SHORT).show();
                return;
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

                // Without decoded bytes the message is still sent as type 1, only without dataMMS.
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
            if (relativeMMSImage.getVisibility() == View.VISIBLE) {
                relativeMMSImage.setVisibility(View.GONE);
            }

        }
        // Every path that reaches here sends once to the single recipient in arrNumber.
        SmsController.sentMessage(getContext(), itemMessage, arrNumber, 1);
    }

    @Override
    public void clickImage(int pos, boolean isTop) {

        // Tile 0 opens the camera from its top half and the system image picker from its bottom
        // half. Any other tile stages the stored path of the half that was tapped.
        if (pos == 0) {
            if (isTop) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Photos are written to a "message" folder under external storage, named with the
                // current time so each capture gets a new file.
                String path = Environment.getExternalStorageDirectory().toString() + "/message";

                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File photo = new File(path, "Message" + System.currentTimeMillis() + ".jpg");

                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                // The same file URI is remembered here because the camera result does not return
                // it.
                uriCamera = Uri.fromFile(photo);
                startActivityForResult(intentCamera, Constant.TAKE_PICTURE);
            } else {
                Intent intentGallery = new Intent();
                intentGallery.setType("image/*");
                intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
                intentGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(Intent.createChooser(intentGallery, "Select image"), Constant.SELECT_IMAGE);
            }
        } else {
            if (isTop) {
                updateMms(Uri.fromFile(new File(arrayListUri.get(pos).uriTop)), true);
            } else
                updateMms(Uri.fromFile(new File(arrayListUri.get(pos).uriBottom)), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled capture or pick leaves any earlier staged
        // attachment as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.TAKE_PICTURE) {
                updateMms(uriCamera, true);
            } else if (requestCode == Constant.SELECT_IMAGE && data != null) {
                updateMms(data.getData(), true);
            }
        }
    }

    /**
     * Stages an attachment for the next send. It shows the preview and stores uriMms and the kind
     * of attachment.
     */
    private void updateMms(Uri uri, boolean isImage) {
        imgSend.setImageResource(R.drawable.ic_sent);

        // A null URI stages nothing and leaves the preview as it was, but isImage below is still
        // overwritten.
        if (uri != null) {
            uriMms = uri;
            relativeMMSImage.setVisibility(View.VISIBLE);

            // Images get a 300 by 300 thumbnail. Other files, such as recordings, show a fixed
            // placeholder drawable.
            if (isImage) {
                Glide
                        .with(getContext())
                        .load(uri)
                        .override(300, 300)
                        .into(imgSelected);
            } else
                Glide
                        .with(getContext())
                        .load(R.drawable.ic_contact_dark)
                        .into(imgSelected);
        }

        this.isImage = isImage;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the text field closes the media panel and resets both tab icons. Losing focus
        // changes nothing.
        if (hasFocus) {
            imgCamera.setImageResource(R.drawable.ic_media_camera);
            imgTabEmoji.setImageResource(R.drawable.ic_media_emoji);
            relativeShowMedia.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLongClickItemContent(int position, View viewLike, int type, int typeMMS) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);

        // x adds the view's own offset to those of its parent and grandparent. For example, 10 +
        // 20 + 5 gives 35. y also adds the great-grandparent's offset. The dialog uses these to
        // place its reaction bar.
        int x = (int) (((View) viewLike.getParent()).getX() + ((View) viewLike.getParent().getParent()).getX() + viewLike.getX());
        int y = (int) (((View) viewLike.getParent()).getY() + ((View) viewLike.getParent().getParent()).getY() + viewLike.getY() + ((View) viewLike.getParent().getParent().getParent()).getY());

        // Stored for onClickReaction, onCopy and onDelete, which run later from the dialog.
        typeMMSSendLike = typeMMS;
        String contentMessage = realmResults.get(position).realmGet$body();
        itemMessageSendLike = realmResults.get(position);
        idDelete = realmResults.get(position).realmGet$id();

        LikeModel likeModel = new LikeModel(contentMessage, x, y, type);
        customDialogLikeItem = new CustomDialogLikeItem(getActivity(), likeModel, typeMMS);
        // Gravity is set before show so the dialog's window opens at the bottom.
        customDialogLikeItem.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        customDialogLikeItem.show();
        customDialogLikeItem.setOnClickLikeCopy(this);
    }

    @Override
    public void onClickItemContentImage(int position, ImageView imageView) {
        Intent intent = new Intent(getActivity(), ShowImageViewActivity.class);
        // The viewer receives only the thread id and the position, and finds the image itself.
        // "showImage" must match the transition name used by the target view.
        intent.putExtra(KEY_THREAD_ID, threadId);
        intent.putExtra(KEY_IMAGE_POSITION, position);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, "showImage");
        startActivity(intent, activityOptionsCompat.toBundle());
    }

    @Override
    public void onLongClickItemImageView(int position, int typeMMS) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);

        // A local id is passed straight to the dialog. The long-press field of the same name is
        // left untouched.
        long idDelete = realmResults.get(position).realmGet$id();
        showDialogDelete(typeMMS, idDelete);
    }

    private void showDialogDelete(final int typeMMS, final long idDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_delete, null);

        TextIOSMedium textBtnCancel = viewDialog.findViewById(R.id.btn_cancel);
        TextIOSMedium textBtnOk = viewDialog.findViewById(R.id.btn_ok);

        builder.setView(viewDialog);
        final AlertDialog alertDialog = builder.create();

        textBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        textBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeMMS 1 rows are deleted from the phone's MMS store, and only when this app is
                // the default messaging app. Otherwise nothing is deleted, but the dialog still
                // closes.
                if (typeMMS == 1) {
                    if (OtherUtils.checkDefaultApp(getActivity())) {
                        // The phone's MMS store is addressed by the message's id.
                        getActivity().getContentResolver().delete(Uri.parse("content://mms/" + idDelete), null, null);
                        ((MainActivity) getActivity()).realmController.delContentMessage(idDelete);
                    }
                } else
                    ((MainActivity) getActivity()).realmController.delContentMessage(idDelete);
                alertDialog.dismiss();
            }
        });
        // The transparent window lets the custom layout's own background shape show, instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }

    @Override
    public void onClickReaction(String nameIcon) {

        final RealmController realmController = new RealmController(getContext());

        final String myNumber = SharePreManager.getInstance(getContext()).getMyNumberPhone();

        // Only type 4 messages push the reaction to Firebase, under the recipient's "iLike" child
        // with a generated key. Every type is updated locally.
        if (typeMMSSendLike == 4) {

            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

            ItemMessageLikeFireBase itemMessageFireBase = new ItemMessageLikeFireBase(myNumber, youNumberPhone, itemMessageSendLike.realmGet$body(), itemMessageSendLike.realmGet$date(), nameIcon);
            databaseReference.child(youNumberPhone).child("iLike").push().setValue(itemMessageFireBase);

        }

        // The local reaction is found by the message's date, not its id. It uses a new
        // RealmController rather than the activity's.
        realmController.updateLikeMessage(itemMessageSendLike.realmGet$date(), nameIcon);
        customDialogLikeItem.dismiss();
    }

    @Override
    public void onCopy(String textCopy) {
        // Copies the text as a plain-text clip labelled "copied", then closes the dialog.
        ClipData clip = ClipData.newPlainText("copied", textCopy);
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        customDialogLikeItem.dismiss();
    }

    @Override
    public void onDelete() {

        // Type 4 messages live only in Realm and are deleted there. Others are deleted from the
        // phone's store, and only when this app is the default one. Otherwise nothing happens and
        // the dialog stays open.
        if (typeMMSSendLike == 4) {
            ((MainActivity) getActivity()).realmController.delContentMessage(idDelete);
            customDialogLikeItem.dismiss();
        } else if (OtherUtils.checkDefaultApp(getActivity())) {
            GetSMSInPhone.delContentMessage(getActivity(), idDelete);
            customDialogLikeItem.dismiss();
        }
    }
}
