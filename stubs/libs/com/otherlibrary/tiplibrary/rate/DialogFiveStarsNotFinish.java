// Stand-in for com.otherlibrary.tiplibrary.rate.DialogFiveStarsNotFinish (a private library, not
// published): written from the app's callers; a five-star rating dialog built in code that leaves
// the screen under it open.
package com.otherlibrary.tiplibrary.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otherlibrary.tiplibrary.OtherMethor;

/**
 * Asks for a rating of one to five stars. Four or five stars open the app's page in the store
 * (market://details?id=package); fewer open an e-mail to the feedback address when one was given.
 * Either way the dialog then closes.
 */
public class DialogFiveStarsNotFinish extends Dialog {

    private static final int STAR_COUNT = 5;
    private static final int GOOD_RATING = 4;

    private String feedbackEmail;
    private StarView[] stars = new StarView[STAR_COUNT];

    /**
     * @param feedbackEmail address for the feedback of a low rating; empty for none
     */
    public DialogFiveStarsNotFinish(Context context, String feedbackEmail) {
        super(context);
        this.feedbackEmail = feedbackEmail;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("Rate this app");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        LinearLayout starRow = new LinearLayout(context);
        starRow.setOrientation(LinearLayout.HORIZONTAL);
        starRow.setPadding(0, padding / 2, 0, 0);
        int size = (int) (40 * density);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int rating = i + 1;
            stars[i] = new StarView(context);
            stars[i].setContentDescription(rating + (rating == 1 ? " star" : " stars"));
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(rating);
                }
            });
            starRow.addView(stars[i], new LinearLayout.LayoutParams(size, size));
        }
        layout.addView(starRow);
        setContentView(layout);
    }

    private void rate(int rating) {
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setFilled(i < rating);
        }
        if (rating >= GOOD_RATING) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on the phone: nothing opens.
            }
        } else if (!feedbackEmail.isEmpty()) {
            OtherMethor.sentEmail(getContext(), feedbackEmail);
        }
        dismiss();
    }

    /**
     * A five-pointed star, filled gold when chosen and outlined in grey otherwise.
     */
    private static class StarView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();

        StarView(Context context) {
            super(context);
            paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            setFilled(false);
        }

        void setFilled(boolean filled) {
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(filled ? Color.parseColor("#FFC107") : Color.GRAY);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float outer = Math.min(w, h) * 0.45f;
            float inner = outer * 0.4f;
            path.reset();
            for (int k = 0; k < 10; k++) {
                double angle = Math.toRadians(-90 + k * 36);
                float radius = k % 2 == 0 ? outer : inner;
                float x = w / 2f + (float) (radius * Math.cos(angle));
                float y = h / 2f + (float) (radius * Math.sin(angle));
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
