/*
 * Shows a dialog with a horizontal list of apps that accept an image share, plus a cancel action.
 * The constructor builds the list once through getInfoActionSend, hands it to a ShareAdapter and
 * registers itself for item and cancel clicks. A chosen app is passed as a BasicShare to the
 * OnListenerShareImage set by the host; cancel dismisses the dialog.
 */
package com.zalrarex.foriphone8.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.adapter.ShareAdapter;
import com.zalrarex.foriphone8.model.BasicShare;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogShare extends Dialog implements ShareAdapter.OnClickItemShare, View.OnClickListener {

    @BindView(R.id.recycler_horizontal)
    RecyclerView recyclerView;
    @BindView(R.id.txt_cancel_dialog)
    TextView txtCancelDialog;

    private ShareAdapter shareAdapter;

    public interface OnListenerShareImage {
        void onShareImage(BasicShare basicShare);
    }

    private OnListenerShareImage onListenerShareImage;

    public void setOnListenerShareImage(OnListenerShareImage onListenerShareImage) {
        this.onListenerShareImage = onListenerShareImage;
    }

    public CustomDialogShare(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_share_image);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent and full width so the layout's own background and width take effect; this
        // runs when the dialog is first shown, after the constructor built the list.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initViews() {
        shareAdapter = new ShareAdapter(getInfoActionSend());
        recyclerView.setAdapter(shareAdapter);
        shareAdapter.setOnClickItemShare(this);
        txtCancelDialog.setOnClickListener(this);
    }

    public ArrayList<BasicShare> getInfoActionSend() {
        ArrayList<BasicShare> packages = new ArrayList<>();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My picture");
        sendIntent.setType("image/*");

        List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {

            if (!resolveInfo.loadLabel(getContext().getPackageManager()).toString().contains("Sao")) {
                packages.add(new BasicShare(resolveInfo.activityInfo.loadIcon(getContext().getPackageManager()),
                        resolveInfo.loadLabel(getContext().getPackageManager()).toString(),
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
            }
        }
        return packages;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public void onClickShare(BasicShare basicShare) {
        // Requires setOnListenerShareImage first, as there is no null check; the dialog stays open
        // after a choice.
        onListenerShareImage.onShareImage(basicShare);
    }
}
