/*
 * Shows a title-less dialog that records microphone audio to a file and reports that file's path.
 * Whether mediaRecorder is null is the dialog's only recording state: onClick starts a recording
 * when it is null, and stops and sends one when it is not. startRecord fills pathVoice, which is
 * read after stopRecord when the result goes to the callback. stopRecord nulls the recorder again.
 */
package com.zalrarex.foriphone8.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip with MediaRecorder. The first tap on Record starts recording into
 * <external>/message/Voice<millis>.3gp; the second stops it and hands the file path to the
 * callback. Cancel stops without a result.
 */
public class DialogRecorder extends Dialog implements View.OnClickListener {

    /**
     * Counts up from the moment recording starts, because startRecord resets its base to the
     * current elapsedRealtime.
     */
    @BindView(R.id.chronometer_recorder)
    Chronometer chronometer;
    @BindView(R.id.txt_recorder_record)
    TextView txtRecord;
    @BindView(R.id.txt_recorder_cancel)
    TextView txtCancel;

    /**
     * Set by startRecord and nulled by stopRecord; onClick treats a non-null value as "recording".
     */
    private MediaRecorder mediaRecorder;
    /**
     * Built from the clock in milliseconds inside startRecord, so each recording gets its own name
     * in the folder.
     */
    private String pathVoice;
    private RecorderResult recorderResult;

    /**
     * path is a plain file path, not a URI.
     */
    public interface RecorderResult {
        void resultVoice(String path);
    }

    /**
     * The title feature has to be requested before setContentView. Binding needs the content in
     * place, since it searches the window's decor view.
     */
    public DialogRecorder(@NonNull Context context, RecorderResult recorderResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recorder);
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.recorderResult = recorderResult;
        txtRecord.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }

    /**
     * MediaRecorder needs this order: source, then output format, then encoder and output file,
     * then prepare, then start. Calling these out of order throws IllegalStateException. An
     * IOException from prepare reaches onClick, which closes the dialog.
     */
    private void startRecord() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/message");
        // An existing folder makes mkdirs return false and change nothing, so later recordings
        // reuse it.
        dir.mkdirs();
        pathVoice = dir + "/Voice" + System.currentTimeMillis() + ".3gp";
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(pathVoice);
        mediaRecorder.prepare();
        mediaRecorder.start();
        // Setting the base to now makes the display read 00:00 at the start of the clip.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // The label changes because the next tap on the same view stops the recording and delivers
        // it.
        txtRecord.setText("Send");
    }

    private void stopRecord() {
        chronometer.stop();
        // stop finishes writing the file, release frees the recorder, and nulling the field puts
        // onClick back in the idle state.
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_recorder_record:
                // A null recorder means nothing is recording yet, so this tap starts.
                if (mediaRecorder == null) {
                    try {
                        startRecord();
                    } catch (IOException e) {
                        // On failure the dialog closes and the callback is never called.
                        e.printStackTrace();
                        dismiss();
                    }
                } else {
                    // The recording is stopped before the path is reported, so the file is
                    // complete when the callback reads it.
                    stopRecord();
                    recorderResult.resultVoice(pathVoice);
                    dismiss();
                }
                break;
            case R.id.txt_recorder_cancel:
                // Cancel while idle only closes the dialog. While recording, it stops the recorder
                // and leaves the file on disk, but reports nothing.
                if (mediaRecorder != null) {
                    stopRecord();
                }
                dismiss();
                break;
        }
    }
}
