// Stand-in for fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment (library not served
// on Maven Central): written from the app's callers; while the dialog shows, a blurred snapshot of
// the activity lies behind it.
package fr.tvbarthel.lib.blurdialogfragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * DialogFragment that, on resume, draws the activity's decor view into a bitmap scaled down by
 * getDownScaleFactor(), box-blurs it by getBlurRadius() and lays it over the activity, under the
 * dialog's window. The snapshot is removed when the dialog is dismissed.
 */
public abstract class SupportBlurDialogFragment extends DialogFragment {

    private ImageView blurView;

    protected float getDownScaleFactor() {
        return 4f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (blurView == null) {
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            float factor = getDownScaleFactor();
            int width = Math.max(1, (int) (decorView.getWidth() / factor));
            int height = Math.max(1, (int) (decorView.getHeight() / factor));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / factor, 1f / factor);
            decorView.draw(canvas);
            boxBlur(bitmap, getBlurRadius());

            blurView = new ImageView(getActivity());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageBitmap(bitmap);
            decorView.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (blurView != null) {
            ((ViewGroup) blurView.getParent()).removeView(blurView);
            blurView = null;
        }
    }

    /**
     * Blurs the bitmap in place: each channel is averaged over a (2r+1)-wide window, first along
     * the rows, then along the columns. Edges repeat the outermost pixel.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Blurs count pixels starting at start, step apart, using a running sum per channel.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = line[Math.max(0, Math.min(count - 1, i))];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
            int out = line[Math.max(0, i - radius)];
            int in = line[Math.min(count - 1, i + radius + 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
