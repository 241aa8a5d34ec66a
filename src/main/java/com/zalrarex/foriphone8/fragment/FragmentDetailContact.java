/*
 * Shows one contact's avatar, name and number on a swipe-back screen styled by the current theme.
 * newInstance stores the three strings in the fragment's arguments. onCreateView binds the views
 * and returns the root wrapped by attachToSwipeBack. onViewCreated then fills the views in
 * initViews and hooks up the back row. Colours come from the ThemeControler singleton, and its
 * category decides whether the backgrounds are plain colours or an image.
 */
package com.zalrarex.foriphone8.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.joooonho.SelectableRoundedImageView;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

/**
 * Contact detail screen opened from the conversation header: the contact's photo, or the first
 * letter of the name, or a placeholder, with the name and number below. Back returns to the
 * conversation.
 */
public class FragmentDetailContact extends SwipeBackFragment implements View.OnClickListener {

    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_NUMBER = "KEY_NUMBER";
    private static final String KEY_URI_PHOTO = "KEY_URI_PHOTO";

    @BindView(R.id.layout_detail_contact)
    LinearLayout layoutBg;
    @BindView(R.id.rl_detail_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.ll_detail_back)
    LinearLayout linearBack;
    @BindView(R.id.im_detail_back)
    ImageView imgBack;
    @BindView(R.id.tv_detail_back)
    TextView txtBack;
    @BindView(R.id.tv_detail_title)
    TextView txtTitle;
    @BindView(R.id.im_detail_avatar)
    SelectableRoundedImageView imgAvatar;
    @BindView(R.id.txt_detail_first)
    TextView txtNameFirst;
    @BindView(R.id.txt_detail_name)
    TextView txtName;
    @BindView(R.id.txt_detail_number)
    TextView txtNumber;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state
     * goes into the arguments set by newInstance.
     */
    public FragmentDetailContact() {
    }

    /**
     * name may be null or empty; uriPhoto is empty when the contact has no photo.
     */
    public static FragmentDetailContact newInstance(String name, String number, String uriPhoto) {
        FragmentDetailContact fragment = new FragmentDetailContact();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_NUMBER, number);
        bundle.putString(KEY_URI_PHOTO, uriPhoto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, so the layout root can be handed to attachToSwipeBack, which
        // wraps it.
        View view = inflater.inflate(R.layout.fragment_detail_contact, container, false);
        ButterKnife.bind(this, view);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        linearBack.setOnClickListener(this);
    }

    private void initViews() {
        String name = getArguments().getString(KEY_NAME);
        String number = getArguments().getString(KEY_NUMBER);
        String uriPhoto = getArguments().getString(KEY_URI_PHOTO);

        ThemeControler themeControler = ThemeControler.getInstance();
        // A category that is neither colour nor image leaves the layout's own backgrounds in
        // place.
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutBg.setBackgroundColor(themeControler.getColorBackground());
            layoutTitle.setBackgroundColor(themeControler.getColorHeader());
        } else if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
            ThemeControler.loadImageToLayout(getContext(), layoutBg);
        }
        txtTitle.setTextColor(themeControler.getColorTitleSms());
        txtName.setTextColor(themeControler.getColorTitleSms());
        txtNumber.setTextColor(themeControler.getColorContentSms());
        // The icon tint and back-text colour are applied only when checkTransparentIcon is false;
        // otherwise the layout's own look remains.
        if (!themeControler.checkTransparentIcon()) {
            imgBack.setColorFilter(themeControler.getColorIcon());
            txtBack.setTextColor(themeControler.getColorIcon());
        }

        // With no photo, colour themes show the first letter of the name (or the placeholder when
        // there is no name) and image themes show the theme's avatar icon.
        if (TextUtils.isEmpty(uriPhoto)) {
            if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
                ThemeControler.loadImageToImageView(getContext(), imgAvatar, Constant.ICON_AVATAR_THEME);
            } else if (TextUtils.isEmpty(name)) {
                imgAvatar.setImageResource(R.drawable.ic_contact_dark);
            } else {
                // INVISIBLE keeps the avatar's space in the layout while the letter view is shown
                // instead.
                txtNameFirst.setVisibility(View.VISIBLE);
                imgAvatar.setVisibility(View.INVISIBLE);
                // name is non-empty in this branch, so substring(0, 1) cannot throw; "x-ray" gives
                // "x".
                txtNameFirst.setText(name.substring(0, 1));
            }
        } else {
            // Glide loads the URI asynchronously and shows ic_contact_dark if the load fails.
            Glide.with(getContext()).load(Uri.parse(uriPhoto)).error(R.drawable.ic_contact_dark).into(imgAvatar);
        }

        // An empty name falls back to the number.
        if (TextUtils.isEmpty(name)) {
            txtName.setText(number);
        } else {
            txtName.setText(name);
        }
        // The number line is always set, so a contact with no name shows the number in both text
        // views.
        txtNumber.setText(number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_detail_back:
                // Back uses the activity's own back handling, the same path as the system back
                // key.
                getActivity().onBackPressed();
                break;
        }
    }
}
