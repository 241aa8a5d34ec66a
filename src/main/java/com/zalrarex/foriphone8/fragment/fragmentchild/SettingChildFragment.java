/*
 * Builds the settings screen: onCreateView inflates the layout and binds the annotated fields,
 * then onViewCreated colours the views from the ThemeControler singleton, shows the stored phone
 * number, restores the vibration and sound switch images from preferences and attaches click
 * handlers. The theme row asks the parent FragmentSetting to show a ThemeFragment under the tag
 * "THEME". The privacy, email and rate rows and both switches go through this class's onClick.
 * Switch images and the STATE_VIBRATE and STATE_SOUND preferences stay in step because each toggle
 * first reads the stored value, taking true when nothing is stored.
 */
package com.zalrarex.foriphone8.fragment.fragmentchild;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.fragment.FragmentSetting;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.otherlibrary.tiplibrary.AppPref;
import com.otherlibrary.tiplibrary.OtherMethor;
import com.otherlibrary.tiplibrary.rate.DialogFiveStarsNotFinish;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Every bound field is set by ButterKnife.bind in onCreateView from the matching id in
     * fragment_setting_child, so the fields can only be used between that call and the binding's
     * unbind.
     */
    @BindView(R.id.layout_bg)
    LinearLayout layoutBg;
    @BindView(R.id.layout_theme)
    TableRow layoutTheme;
    @BindView(R.id.layout_pp)
    TableRow layoutPP;
    @BindView(R.id.layout_email)
    TableRow layoutEmail;
    @BindView(R.id.layout_rate)
    TableRow layoutRate;
    @BindView(R.id.txt_theme)
    TextView txtTheme;
    @BindView(R.id.txt_email)
    TextView txtEmail;
    @BindView(R.id.txt_pp)
    TextView txtPP;
    @BindView(R.id.txt_rate)
    TextView txtRate;
    @BindView(R.id.image_theme)
    ImageView imageTheme;
    @BindView(R.id.image_pp)
    ImageView imagePP;
    @BindView(R.id.image_feedback)
    ImageView imageFeedback;
    @BindView(R.id.image_rate)
    ImageView imageRate;
    @BindView(R.id.image_vibration)
    ImageView imageVibration;
    @BindView(R.id.image_enable_vibration)
    ImageView imageEnableVibration;
    @BindView(R.id.image_sound)
    ImageView imageSound;
    @BindView(R.id.image_enable_sound)
    ImageView imageEnableSound;
    @BindView(R.id.image_next)
    ImageView imageNext;
    @BindView(R.id.txt_numberphone)
    TextView txtNumber;
    @BindView(R.id.txt_detail)
    TextView txtDetail;
    @BindView(R.id.txt_vibration)
    TextView txtVibration;
    @BindView(R.id.txt_sound)
    TextView txtSound;
    @BindView(R.id.image_avatar)
    ImageView imageAvatar;
    @BindView(R.id.txt_ver)
    TextView txtVer;

    /**
     * Built once per created view and reused each time the rate row is tapped.
     */
    private DialogFiveStarsNotFinish dialogFiveStarsNotFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_setting_child, container, false);
        // Binding must happen before onViewCreated, which dereferences nearly every bound field.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        dialogFiveStarsNotFinish = new DialogFiveStarsNotFinish(getContext(),"");
        ThemeControler themeControler = ThemeControler.getInstance();
        // Only the two listed categories change the backdrop: a colour theme paints a solid
        // background, an image theme loads the avatar icon, and any other category keeps the
        // layout's default look; getCato() is dereferenced, so it must return a value.
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutBg.setBackgroundColor(themeControler.getColorBackground());
        } else if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
            ThemeControler.loadImageToImageView(App.context, imageAvatar, Constant.ICON_AVATAR_THEME);
        }
        // Icons are tinted with the title colour through a colour filter, while the text labels
        // further down take the content colour.
        imageTheme.setColorFilter(themeControler.getColorTitleSms());
        imagePP.setColorFilter(themeControler.getColorTitleSms());
        imageRate.setColorFilter(themeControler.getColorTitleSms());
        imageFeedback.setColorFilter(themeControler.getColorTitleSms());
        imageVibration.setColorFilter(themeControler.getColorTitleSms());
        imageSound.setColorFilter(themeControler.getColorTitleSms());
        imageNext.setColorFilter(themeControler.getColorTitleSms());
        txtNumber.setTextColor(themeControler.getColorTitleSms());
        // The stored number is read twice from SharePreManager; when it is empty the number line
        // is removed from the layout with GONE and the detail line shows a prompt instead.
        if (SharePreManager.getInstance(getContext()).getMyNumberPhone().length() > 0) {
            txtNumber.setText(SharePreManager.getInstance(getContext()).getMyNumberPhone());
        } else {
            txtNumber.setVisibility(View.GONE);
            txtDetail.setText("You did't register a phone number to send message free");
        }
        txtTheme.setTextColor(themeControler.getColorContentSms());
        txtEmail.setTextColor(themeControler.getColorContentSms());
        txtPP.setTextColor(themeControler.getColorContentSms());
        txtRate.setTextColor(themeControler.getColorContentSms());
        txtVer.setTextColor(themeControler.getColorContentSms());
        txtDetail.setTextColor(themeControler.getColorContentSms());
        txtVibration.setTextColor(themeControler.getColorContentSms());
        txtSound.setTextColor(themeControler.getColorContentSms());
        txtVer.setText("Version " + Constant.NAME_VERSION_NOW);
        // This row has its own listener instead of going through onClick; the cast requires the
        // parent fragment to be a FragmentSetting, otherwise it throws ClassCastException.
        layoutTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FragmentSetting) getParentFragment()).changeFragment(new ThemeFragment(), "THEME");
            }
        });
        // With true as the default, a missing preference shows the switch as on, so only the off
        // state needs to replace the image here.
        boolean vibrateOn = AppPref.getPref(getContext()).getBoolean(Constant.STATE_VIBRATE, true);
        if (!vibrateOn) {
            imageEnableVibration.setImageResource(R.drawable.switch_off);
        }
        imageEnableVibration.setOnClickListener(this);
        boolean soundOn = AppPref.getPref(getContext()).getBoolean(Constant.STATE_SOUND, true);
        if (!soundOn) {
            imageEnableSound.setImageResource(R.drawable.switch_off);
        }
        imageEnableSound.setOnClickListener(this);
        // The scroll view is looked up by id rather than bound, and gets an overscroll bounce
        // effect.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) view.findViewById(R.id.sw_setting));
        layoutPP.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutRate.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_enable_vibration:
                // The toggle is decided by the stored preference, not by the image: stored true
                // shows switch_off and writes false, while stored false shows switch_on and writes
                // true.
                boolean vibrateOn = AppPref.getPref(getContext()).getBoolean(Constant.STATE_VIBRATE, true);
                if (vibrateOn) {
                    imageEnableVibration.setImageResource(R.drawable.switch_off);
                } else {
                    imageEnableVibration.setImageResource(R.drawable.switch_on);
                }
                AppPref.getPref(getContext()).putBoolean(Constant.STATE_VIBRATE, !vibrateOn);
                break;
            case R.id.image_enable_sound:
                boolean soundOn = AppPref.getPref(getContext()).getBoolean(Constant.STATE_SOUND, true);
                if (soundOn) {
                    imageEnableSound.setImageResource(R.drawable.switch_off);
                } else {
                    imageEnableSound.setImageResource(R.drawable.switch_on);
                }
                AppPref.getPref(getContext()).putBoolean(Constant.STATE_SOUND, !soundOn);
                break;
            // The email and privacy rows hand a fixed target to OtherMethor helpers with the
            // current context.
            case R.id.layout_email:
                OtherMethor.sentEmail(getContext(),"support@appmail.example");
                break;
            case R.id.layout_pp:
                OtherMethor.privacyPolicy(getContext(),"https://policy.example/home");
                break;
            case R.id.layout_rate:
                // Shows the dialog built in onViewCreated.
                dialogFiveStarsNotFinish.show();
                break;
        }
    }
}
