/*
 * Shows the phone's message threads as a list fed by a live Realm query, with search,
 * swipe-to-delete for one thread, an edit mode for marking and deleting several threads, and taps
 * that open a conversation, a new message or the settings screen. The views are bound in
 * onCreateView. onViewCreated then runs initViews, then initListener, then applies the current
 * theme. The Realm listener builds the adapter the first time it runs and only refreshes it after
 * that. Threads are marked for deletion through isDel flags stored in Realm, and posDelMessage
 * tells the shared delete routine whether to delete one swiped row or every marked thread.
 */
package com.zalrarex.foriphone8.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.adapter.AdapterThreadMessage;
import com.zalrarex.foriphone8.asynctask.DeleteItemMessageAsyncTask;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;
import com.zalrarex.foriphone8.dialog.CustomDialogAvatarBlur;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.utils.FileUtils;
import com.zalrarex.foriphone8.utils.OtherUtils;
import com.zalrarex.foriphone8.utils.UIHelpers;
import com.otherlibrary.tiplibrary.AppPref;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FragmentThreadMessage extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterThreadMessage.OnListenerLongClickImage {
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.swipeMenuListView)
    SwipeMenuListView swipeMenuListView;
    @BindView(R.id.tvTabEdit)
    TextIOSSemiBold tvEdit;
    @BindView(R.id.rlHomeCancel)
    RelativeLayout rlDel;
    @BindView(R.id.layout_edit)
    RelativeLayout layoutEdit;
    @BindView(R.id.tvHomeDel)
    TextView tvDel;
    @BindView(R.id.tvHomeAll)
    TextView tvAll;
    @BindView(R.id.tvTabTitle)
    TextIOSSemiBold txtTitle;
    @BindView(R.id.edt_search_thread_message)
    EditText edtSearchThreadMessage;
    @BindView(R.id.imTabSettingColor)
    ImageView imageSettingColor;
    @BindView(R.id.imTabNewSmsColor)
    ImageView imageTabNewSmsColor;
    @BindView(R.id.imTabSettingImage)
    ImageView imageSettingImage;
    @BindView(R.id.imTabNewSmsImage)
    ImageView imageTabNewSmsImage;
    @BindView(R.id.title)
    LinearLayout layoutTitle;
    @BindView(R.id.tabHome)
    RelativeLayout layoutTool;
    @BindView(R.id.txt_message)
    TextView txtMes;
    @BindView(R.id.img_search)
    ImageView imageSearch;

    /**
     * Stays null until the Realm listener first runs, and is reset to null in onDestroyView; the
     * search watcher and handlingTabEdit both check for null before using it.
     */
    private AdapterThreadMessage adapterThreadMessage;
    /**
     * The full thread query, not the adapter's filtered view; the loops that read or change isDel
     * flags walk this list, so they see every thread even while a search is active.
     */
    private RealmResults<ItemThreadMessage> realmResults;
    /**
     * Loaded once in initViews and played each time the edit bar slides in; the slide-out
     * animation is loaded fresh at each use.
     */
    private Animation animationCancel;
    private RealmChangeListener<RealmResults<ItemThreadMessage>> realmResultsRealmChangeListener;
    /**
     * Row index for a swipe delete, or PICK_MULTI_MESSAGE (-1) for deleting all marked threads.
     */
    private int posDelMessage;
    /**
     * Marks a multi-thread delete; it can never collide with a row index because positions start
     * at 0.
     */
    private final int PICK_MULTI_MESSAGE = -1;

    public FragmentThreadMessage() {
    }

    public static FragmentThreadMessage newInstance() {
        return new FragmentThreadMessage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_message, container, false);
        // ButterKnife fills the @BindView fields here, so every method that touches a view must
        // run after onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener goes with the view; a rebuilt view adds its own and gets a new adapter.
        realmResults.removeChangeListener(realmResultsRealmChangeListener);
        adapterThreadMessage = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the theme is applied, so the theme try/catch below covers
        // only the styling calls.
        initViews();
        initListener();

        ThemeControler  themeControler = ThemeControler.getInstance();

        try {
            // Only the color and image categories get their specific styling; any other category
            // value skips both branches and gets only the shared colors set after them.
            if(themeControler.getCato().equals(Constant.CATO_COLOR)) {
                layoutTitle.setBackgroundColor(themeControler.getColorHeader());
                layoutTool.setBackgroundColor(themeControler.getColorHeader());
                swipeMenuListView.setBackgroundColor(themeControler.getColorBackground());
                customView(layoutEdit, themeControler.getColorBackground(), 1);
                // Icons keep their layout colors when the theme asks for transparent icons;
                // otherwise the Edit label and both color icons take the theme icon color.
                if (!themeControler.checkTransparentIcon()) {
                    int colorIcon = themeControler.getColorIcon();
                    tvEdit.setTextColor(colorIcon);
                    imageSettingColor.setColorFilter(colorIcon);
                    imageTabNewSmsColor.setColorFilter(colorIcon);
                }
            } else if(themeControler.getCato().equals(Constant.CATO_IMAGE)) {
                // Image themes hide the tinted icon pair and show the image pair, which is loaded
                // from the theme's own icon files.
                imageSettingColor.setVisibility(View.GONE);
                imageTabNewSmsColor.setVisibility(View.GONE);
                imageSettingImage.setVisibility(View.VISIBLE);
                imageTabNewSmsImage.setVisibility(View.VISIBLE);

                ThemeControler.loadImageToImageView(getContext(), imageSettingImage, Constant.ICON_SETTING_THEME);
                ThemeControler.loadImageToImageView(getContext(), imageTabNewSmsImage, Constant.ICON_NEW_THEME);
                customView(layoutEdit, Color.parseColor("#55efeff1"), 1);
                edtSearchThreadMessage.setHintTextColor(themeControler.getColorContentSms());
                edtSearchThreadMessage.setTextColor(themeControler.getColorContentSms());
                imageSearch.setColorFilter(themeControler.getColorContentSms());
                if(!themeControler.checkTransparentIcon()){
                    tvEdit.setTextColor(themeControler.getColorIcon());
                }
            }
            // These colors apply in both categories; the content color repeats what the image
            // branch already set on the search field.
            rlDel.setBackgroundColor(themeControler.getColorDel());
            txtMes.setTextColor(themeControler.getColorTitleSms());
            txtTitle.setTextColor(themeControler.getColorTitleSms());
            edtSearchThreadMessage.setTextColor(themeControler.getColorContentSms());
        } catch (Exception e){
            AppPref.getPref(getContext()).putString(Constant.NAME_THEME, Constant.DEFAULT_THEME);
            FileUtils.clearThemeOld(getContext());

            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }
    }

    /**
     * Builds a rounded-rectangle background for any view: the eight radii are x/y pairs for the
     * four corners, so every corner is 24 px. The stroke is 3 px wide in borderColor. The shape
     * replaces the view's current background.
     */
    public static void customView(View v, int backgroundColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 24, 24, 24,24,
                24, 24, 24, 24 });
        shape.setColor(backgroundColor);
        shape.setStroke(3, borderColor);
        v.setBackgroundDrawable(shape);
    }

    private void initListener() {
        // On its first run it wraps the live results in a new adapter, attaches it, registers this
        // fragment for avatar long-clicks and scrolls to the top. Every later run, after any Realm
        // write to the threads, only asks the adapter to refresh its data.
        realmResultsRealmChangeListener = new RealmChangeListener<RealmResults<ItemThreadMessage>>() {
            @Override
            public void onChange(RealmResults<ItemThreadMessage> element) {
                if (adapterThreadMessage == null) {
                    adapterThreadMessage = new AdapterThreadMessage(element, getContext());
                    swipeMenuListView.setAdapter(adapterThreadMessage);
                    adapterThreadMessage.setOnListenerLongClickImage(FragmentThreadMessage.this);
                    swipeMenuListView.setSelection(0);
                } else {
                    adapterThreadMessage.changeData();
                }
            }
        };

        // The cast means the fragment works only when MainActivity hosts it; the same holds for
        // every later realmController and addFragmentAnimation call.
        realmResults = ((MainActivity) getActivity()).getRealmController().getAllThreadMessage();
        realmResults.addChangeListener(realmResultsRealmChangeListener);


        // list xóa 1 mục:
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets exactly one swipe item, so index 0 in the click listener below is
                // the only case.
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#EE1003")));
                openItem.setWidth((int) getContext().getResources().getDimension(R.dimen.width_view_delete));
                openItem.setTitle("Delete");
                openItem.setTitleSize(13);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // A swipe delete stores the row index and deletes at once, without the
                        // confirmation dialog that the multi-delete path shows.
                        posDelMessage = position;
                        handlingDeleteItemThreadMessage();
                        break;
                }
                return false;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and goes negative as it
                // collapses; for example -250 shows the small title and -100 hides it.
                if (verticalOffset < -230) {
                    txtTitle.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setVisibility(View.GONE);
                }

            }
        });

        edtSearchThreadMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initViews hides the cursor, so the search field shows one only after the user
                // taps it.
                edtSearchThreadMessage.setCursorVisible(true);
            }
        });

        edtSearchThreadMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries are lowercased with the device locale before filtering; text typed
                // before the adapter exists is ignored.
                String charText = s.toString();
                if (adapterThreadMessage != null)
                    adapterThreadMessage.filterMessage(charText.toLowerCase(Locale.getDefault()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imageSettingColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragmentAnimation(new FragmentSetting(),"TAG_FRAGMENT_SETTING");
            }
        });
        imageSettingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragmentAnimation(new FragmentSetting(),"TAG_FRAGMENT_SETTING");
            }
        });

        // The remaining taps go through onClick's switch on the view id.
        swipeMenuListView.setOnItemClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        imageTabNewSmsColor.setOnClickListener(this);
        imageTabNewSmsImage.setOnClickListener(this);
    }

    /**
     * Shared by the swipe item and the dialog's OK button. It first closes the edit bar, then
     * collects thread ids by posDelMessage, then leaves edit mode. The background delete task
     * starts only when OtherUtils.checkDefaultApp returns true; otherwise nothing is removed, but
     * edit mode still ends.
     */
    private void handlingDeleteItemThreadMessage() {
        delMessageComplete();
        ArrayList<Long> arrThreadId = new ArrayList<>();
        if (posDelMessage != PICK_MULTI_MESSAGE) {
            // The index comes from the swiped row, so it is looked up through the adapter, which
            // matches the list the user sees even while it is filtered.
            arrThreadId.add(adapterThreadMessage.getItem(posDelMessage).getThreadId());
        } else {
            // Walks the full result list from last to first, so ids are collected in reverse query
            // order; the loop only reads the flags.
            for (int i = realmResults.size() - 1; i >= 0; i--) {
                if (realmResults.get(i).isDel()) {
                    arrThreadId.add(realmResults.get(i).getThreadId());
                }
            }
        }
        if (OtherUtils.checkDefaultApp(getActivity())) {
            new DeleteItemMessageAsyncTask(getActivity(), arrThreadId).execute();
        }

        adapterThreadMessage.setFlagDel(false);
    }

    /**
     * Resets the label and slides the edit bar out only if it is showing, so calling it outside
     * edit mode changes only the label.
     */
    private void delMessageComplete() {
        tvEdit.setText("Edit");
        if (rlDel.getVisibility() == View.VISIBLE) {
            rlDel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_above));
            rlDel.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        edtSearchThreadMessage.setCursorVisible(false);
        animationCancel = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_below);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handlingClickItemThreadMessage(position);
    }

    /**
     * Public so the avatar dialog can reuse it. While the edit bar is visible, a tap toggles that
     * thread's mark; otherwise it opens the conversation.
     */
    public void handlingClickItemThreadMessage(int position) {
        ItemThreadMessage itemThreadMessage = adapterThreadMessage.getItem(position);
        if (rlDel.getVisibility() == View.VISIBLE) {
            // The new flag is written to Realm, and that write fires the change listener, which
            // refreshes the adapter so the row shows its new mark.
            boolean flagDel = !itemThreadMessage.isDel();
            ((MainActivity) getActivity()).realmController.changeIsDel(itemThreadMessage.getThreadId(), flagDel);

            // show the delete button only while some thread is marked
            boolean flagGoneTvDel = true;
            // Scans the full results and stops at the first marked thread; for example, unmarking
            // the only marked thread leaves the flag unset and hides Delete.
            for (int i = 0; i < realmResults.size(); i++) {
                if (realmResults.get(i).isDel()) {
                    tvDel.setVisibility(View.VISIBLE);
                    flagGoneTvDel = false;
                    break;
                }
            }
            if (flagGoneTvDel)
                tvDel.setVisibility(View.GONE);

        } else {
            // Before opening the conversation it closes the keyboard. Clearing the search text
            // also resets the adapter filter through the TextWatcher. The thread is then marked
            // read and the launcher badge count is removed.
            UIHelpers.closeSoftKeyboard(getActivity());
            FragmentContentMessage fragmentContentMessage = FragmentContentMessage.newInstance(itemThreadMessage);
            ((MainActivity) getActivity()).addFragmentAnimation(fragmentContentMessage, "TAG_FRAGMENT_CONTENT_MESSAGE");
            edtSearchThreadMessage.setCursorVisible(false);
            edtSearchThreadMessage.setText("");
            GetSMSInPhone.readAllThreadMessage(getContext(),itemThreadMessage.getThreadId());
            ShortcutBadger.removeCount(App.getContext());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imTabNewSmsColor:
            case R.id.imTabNewSmsImage:
                FragmentNewMessage fragmentNewMessage = FragmentNewMessage.newInstance();
                ((MainActivity) getActivity()).addFragmentAnimation(fragmentNewMessage, "TAG_FRAGMENT_NEW_MESSAGE");
                break;
            case R.id.tvTabEdit:
                handlingTabEdit();
                break;
            case R.id.tvHomeDel:
                // Set before the dialog opens, so a confirmed OK takes the all-marked branch in
                // handlingDeleteItemThreadMessage.
                posDelMessage = PICK_MULTI_MESSAGE;
                showDialogDelete();
                break;
            case R.id.tvHomeAll:
                // Marks every thread in the full results and skips ones already marked, so each
                // thread is written at most once; Delete is then shown because at least the marked
                // threads exist.
                for(int i = 0; i < realmResults.size(); i++) {
                    if(!realmResults.get(i).isDel()) {
                        ((MainActivity) getActivity()).realmController.changeIsDel(realmResults.get(i).getThreadId(),true);
                    }
                }
                tvDel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only OK deletes, through handlingDeleteItemThreadMessage with whatever posDelMessage holds.
     * The transparent window background and wrap-content size let the inflated layout show its own
     * shape instead of the default dialog frame.
     */
    private void showDialogDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_delete, null);
        TextIOSMedium btnCancel = view.findViewById(R.id.btn_cancel);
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
                handlingDeleteItemThreadMessage();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }


    private void handlingTabEdit() {
        // Before the first Realm notification there is no adapter and nothing to edit.
        // Entering edit mode hides Delete until something is marked.
        if (adapterThreadMessage == null)
            return;
        // Entering edit mode turns on the adapter's flag and slides the bar in; leaving it turns
        // the flag off, slides the bar out and clears every stored isDel mark, so no selection
        // survives into the next edit session.
        if (!adapterThreadMessage.isFlagDel()) {
            adapterThreadMessage.setFlagDel(true);
            tvEdit.setText("Cancel");
            rlDel.setVisibility(View.VISIBLE);
            rlDel.startAnimation(animationCancel);
            tvDel.setVisibility(View.GONE);
        } else {
            adapterThreadMessage.setFlagDel(false);
            tvEdit.setText("Edit");
            rlDel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_above));
            rlDel.setVisibility(View.GONE);
            for (int i = 0; i < realmResults.size(); i++) {
                if (realmResults.get(i).isDel()) {
                    ((MainActivity) getActivity()).realmController.changeIsDel(realmResults.get(i).getThreadId(), false);
                }
            }
        }
    }

    @Override
    public void onLongClickImage(String name, String uriPhoto, String number,final int position) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);


        final CustomDialogAvatarBlur customDialogAvatarBlur = CustomDialogAvatarBlur.newInstance(name, uriPhoto, number);
        customDialogAvatarBlur.show(getActivity().getSupportFragmentManager(), "blur_fragment");
        customDialogAvatarBlur.setOnListenerClickMessage(new CustomDialogAvatarBlur.OnListenerClickMessage() {
            @Override
            public void onClickRelativeMessage() {
                handlingClickItemThreadMessage(position);
                customDialogAvatarBlur.dismiss();
            }
        });
    }
}
