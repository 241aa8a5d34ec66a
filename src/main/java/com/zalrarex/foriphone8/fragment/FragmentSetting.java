package com.zalrarex.foriphone8.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.fragment.fragmentchild.SettingChildFragment;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

/**
 * Settings screen: a title bar with Back over a container for the child screens. It starts with
 * SettingChildFragment; changeFragment shows another child (ThemeFragment) over it, and Back
 * returns to the previous child before leaving the screen.
 */
public class FragmentSetting extends SwipeBackFragment implements View.OnClickListener {

    private static final String TAG_SETTING_CHILD = "SETTING";

    @BindView(R.id.rl_setting_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.ll_setting_back)
    LinearLayout linearBack;
    @BindView(R.id.im_setting_back)
    ImageView imgBack;
    @BindView(R.id.tv_setting_back)
    TextView txtBack;
    @BindView(R.id.tv_setting_title)
    TextView txtTitle;

    public FragmentSetting() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ButterKnife.bind(this, view);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initColor();
        linearBack.setOnClickListener(this);
        // The child manager keeps its fragments across a recreation, so the first child is added
        // only once.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frame_setting, new SettingChildFragment(), TAG_SETTING_CHILD)
                    .commit();
        }
    }

    private void initColor() {
        ThemeControler themeControler = ThemeControler.getInstance();
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutTitle.setBackgroundColor(themeControler.getColorHeader());
        }
        txtTitle.setTextColor(themeControler.getColorTitleSms());
        if (!themeControler.checkTransparentIcon()) {
            imgBack.setColorFilter(themeControler.getColorIcon());
            txtBack.setTextColor(themeControler.getColorIcon());
        }
    }

    /**
     * Shows f in place of the current child, under tag, through this fragment's child manager,
     * so f's own getFragmentManager() finds it by that tag. The change goes on the child back
     * stack, so Back returns to the previous child.
     */
    public void changeFragment(Fragment f, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_setting, f, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_back:
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
