/*
 * Builds a title-less, transparent dialog from dialog_set_theme for a blur-backed DialogFragment,
 * and forwards taps on its Yes and No views to a ClickSetTheme listener. newInstance creates the
 * fragment and setmClickSetTheme supplies the listener. onCreateDialog inflates the layout, binds
 * the two views and makes the fragment their click handler. onClick picks the listener method by
 * the tapped view's id.
 */
package com.zalrarex.foriphone8.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

/**
 * Asks whether to apply the chosen theme, over the library's blurred background. Both answers go
 * to the listener, which must be set before the dialog is shown.
 */
public class SetThemeDialogBlur extends SupportBlurDialogFragment implements View.OnClickListener {

    @BindView(R.id.txt_set_theme_yes)
    TextView txtYes;
    @BindView(R.id.txt_set_theme_no)
    TextView txtNo;

    /**
     * Held only in this instance; it is not put into the fragment's arguments or saved state.
     */
    private ClickSetTheme mClickSetTheme;

    public static SetThemeDialogBlur newInstance() {
        return new SetThemeDialogBlur();
    }

    public void setmClickSetTheme(ClickSetTheme mClickSetTheme) {
        this.mClickSetTheme = mClickSetTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = new Dialog(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_theme, null);
        // Binding targets the freshly inflated view, because the dialog has no content yet at this
        // point.
        ButterKnife.bind(this, view);
        txtYes.setOnClickListener(this);
        txtNo.setOnClickListener(this);
        // The title feature has to be requested before setContentView adds content.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        // Clearing the window background means only the inflated layout is drawn over the blurred
        // screen.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    /**
     * Blur settings handed to SupportBlurDialogFragment.
     */
    @Override
    protected float getDownScaleFactor() {
        // The library shrinks the screen copy by this factor before blurring it, so a factor of 5
        // blurs an image one fifth as wide and tall.
        return 5f;
    }

    @Override
    protected int getBlurRadius() {
        return 20;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_set_theme_yes:
                // Neither branch dismisses the dialog; closing it is up to the listener.
                mClickSetTheme.onClickYes();
                break;
            case R.id.txt_set_theme_no:
                mClickSetTheme.onClickNo();
                break;
        }
    }

    public interface ClickSetTheme {
        void onClickYes();

        void onClickNo();
    }
}
