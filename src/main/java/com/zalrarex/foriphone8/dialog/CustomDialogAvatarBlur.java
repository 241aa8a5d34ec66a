/*
 * Shows one contact in a dialog over a blurred copy of the screen, with the contact's avatar, name
 * and rows to call or message. newInstance stores name, photo URI and number both in fields and in
 * the arguments bundle, and onCreate reloads the fields from that bundle. onCreateDialog then
 * inflates the layout, binds its views, styles them in setUpView from the shared ThemeControler
 * and wires the call and message rows to onClick. The call row places a call and closes the
 * dialog; the message row only hands off to the OnListenerClickMessage set by the host.
 */
package com.zalrarex.foriphone8.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;
import com.joooonho.SelectableRoundedImageView;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class CustomDialogAvatarBlur extends SupportBlurDialogFragment implements View.OnClickListener {

    @BindView(R.id.img_avatar)
    SelectableRoundedImageView imgAvatar;
    @BindView(R.id.view_blur)
    View viewBlur;
    @BindView(R.id.txt_name_first)
    TextView txtNameFirst;
    @BindView(R.id.relative_call)
    RelativeLayout relativeCall;
    @BindView(R.id.relative_message)
    RelativeLayout relativeMessage;
    @BindView(R.id.relative_name)
    RelativeLayout relativeName;
    /**
     * Despite its name this field holds the relative_blur view; setUpView makes its background
     * transparent in image themes.
     */
    @BindView(R.id.relative_blur)
    RelativeLayout relativePhone;
    @BindView(R.id.txt_name)
    TextIOSSemiBold txtName;
    @BindView(R.id.txt_message)
    TextIOSMedium txtSMS;
    @BindView(R.id.txt_call)
    TextIOSMedium txtCall;
    @BindView(R.id.image_sms)
    ImageView imageSMS;
    @BindView(R.id.image_call)
    ImageView imageCall;
    @BindView(R.id.image_bg)
    ImageView imageBg;

    /**
     * Filled by newInstance and overwritten in onCreate from the arguments, so the bundled values
     * are the ones setUpView and onClick read.
     */
    private String name;
    private String uriPhoto;
    private String number;

    public void setName(String name) {
        this.name = name;
    }

    public void setUriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * name, uriPhoto and number must not be null: setUpView calls isEmpty on the first two, and
     * onClick calls it on number. They are kept in the arguments too, so a dialog that the system
     * recreates shows the same contact.
     */
    public static CustomDialogAvatarBlur newInstance(String name, String uriPhoto, String number) {
        CustomDialogAvatarBlur frag = new CustomDialogAvatarBlur();
        frag.setName(name);
        frag.setUriPhoto(uriPhoto);
        frag.setNumber(number);
        Bundle args = new Bundle();
        args.putStringArray("contact", new String[]{name, uriPhoto, number});
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "contact" array put there by newInstance, ordered name, photo URI, number; a
        // fragment made with the plain constructor has no arguments and fails here.
        String[] contact = getArguments().getStringArray("contact");
        name = contact[0];
        uriPhoto = contact[1];
        number = contact[2];
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = new Dialog(getActivity());


        // Inflated with no parent because the dialog window becomes its container once
        // setContentView runs.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_detail_user, null);
        // Binding must come before setUpView, which reads every bound field.
        ButterKnife.bind(this, view);
        setUpView();
        // Android only accepts window features before content is added, so this precedes
        // setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        d.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    public void setUpView() {
        ThemeControler themeControler = ThemeControler.getInstance();
        // Only CATO_COLOR and CATO_IMAGE set up the avatar. Any other value keeps the layout's
        // default avatar but still applies colors and the name.
        if (themeControler.getCato().equals(Constant.CATO_IMAGE)) {
            // Image themes hide the blur overlay and show the theme's touch background image
            // instead; the name and relative_blur rows become fully transparent so that image
            // shows through.
            viewBlur.setVisibility(View.GONE);
            imageBg.setVisibility(View.VISIBLE);
            ThemeControler.loadImageToImageView(getContext(), imageBg, Constant.BACKGROUD_TOUCH_THEME);
            relativeName.setBackgroundColor(Color.parseColor("#00000000"));
            relativePhone.setBackgroundColor(Color.parseColor("#00000000"));
            // No photo URI falls back to the theme's avatar icon.
            if (uriPhoto.isEmpty()) {
                ThemeControler.loadImageToImageView(getContext(),imgAvatar, Constant.ICON_AVATAR_THEME);
            } else {
                imgAvatar.setImageURI(Uri.parse(uriPhoto));
            }
        } else if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            if (uriPhoto.isEmpty()) {
                // Without a photo, a name shows its first character in place of the picture, e.g.
                // "Anna" shows "A"; no name shows the dark contact icon.
                if (name.isEmpty()) {
                    txtNameFirst.setVisibility(View.GONE);
                    imgAvatar.setVisibility(View.VISIBLE);
                    imgAvatar.setImageResource(R.drawable.ic_contact_dark);
                } else {
                    txtNameFirst.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                    imgAvatar.setVisibility(View.INVISIBLE);
                    txtNameFirst.setText(Character.toString(name.charAt(0)));
                }
            } else {
                imgAvatar.setImageURI(Uri.parse(uriPhoto));
            }
        }
        // Text and icon tints follow the theme's touch color whichever branch ran above.
        txtName.setTextColor(themeControler.getColorTouch());
        txtSMS.setTextColor(themeControler.getColorTouch());
        txtCall.setTextColor(themeControler.getColorTouch());
        imageSMS.setColorFilter(themeControler.getColorTouch());
        imageCall.setColorFilter(themeControler.getColorTouch());
        // An empty name shows the number instead, e.g. name "" and number "0123" shows "0123".
        if (name.isEmpty())
            txtName.setText(number);
        else
            txtName.setText(name);
        initListener();
    }

    private void initListener() {
        // Only the call and message rows are routed to onClick.
        relativeCall.setOnClickListener(this);
        relativeMessage.setOnClickListener(this);

    }

    /**
     * Both values are read by the base blur fragment when it blurs the screen behind the dialog.
     */
    @Override
    protected float getDownScaleFactor() {
        return 5f;
    }

    @Override
    protected int getBlurRadius() {
        return 20;
    }

    /**
     * Lets the host react to the message action. A dialog that the system recreates has none, so
     * there the message row does nothing.
     */
    public interface OnListenerClickMessage {
        void onClickRelativeMessage();

    }

    /**
     * May stay null; onClick checks it before use.
     */
    private OnListenerClickMessage onListenerClickMessage;

    public void setOnListenerClickMessage(OnListenerClickMessage onListenerClickMessage) {
        this.onListenerClickMessage = onListenerClickMessage;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_message:
                if (onListenerClickMessage != null)
                    onListenerClickMessage.onClickRelativeMessage();
                break;
            case R.id.relative_call:
                try {
                    // A call starts only when the number is non-empty and CALL_PHONE is already
                    // granted; otherwise nothing happens and no permission is asked for.
                    // Uri.encode escapes characters such as # that would otherwise end the tel:
                    // number. Any exception while starting the call shows a toast.
                    if (!number.isEmpty() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        getActivity().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Call fail...", Toast.LENGTH_LONG).show();
                }
                // Runs whether or not a call started, so the dialog closes on every tap of the
                // call row; the message row leaves it open.
                dismiss();
                break;
        }
    }
}
