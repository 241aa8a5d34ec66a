// The start: runs the app as a phone would, on the phone stand-in (not a test; `mvn test` skips it).
package phone;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.activity.MainActivity;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.service.ChildEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the phone, launches MainActivity with the real manifest, lets the start-up run to the
 * end, prints the conversation list as it shows and writes target/start.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Puts the phone in place and starts the app from the launcher as on a new phone, as the tests
     * do too, and waits until the first import has filled the list.
     */
    public static MainActivity launch() {
        // The preference helper keeps the context of an earlier start in this process.
        SharePreManager.sharePreManager = null;
        Phone.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> list(activity) != null && list(activity).getAdapter() != null);
        runStartedServices();
        idleUntil(() -> SharePreManager.getInstance(activity).getFirstMessage() == 1
                && list(activity).getAdapter().getCount() > 0);
        return activity;
    }

    /** Creates and starts the services the app asked for, as the system would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ChildEventListener.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ChildEventListener.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there in time");
        }
    }

    /** Runs what is due on the main looper, moving its clock on a little, and gives threads a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.swipeMenuListView);
    }

    /** The name, snippet and date a row of the conversation list shows. */
    public static String[] row(MainActivity activity, int position) {
        ListView list = list(activity);
        View view = list.getAdapter().getView(position, null, list);
        return new String[]{text(view, R.id.tvHomeName), text(view, R.id.tvHomeContent), text(view, R.id.tvHomeDate)};
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        ListAdapter adapter = list(activity).getAdapter();
        System.out.println("Messages");
        for (int i = 0; i < adapter.getCount(); i++) {
            String[] row = row(activity, i);
            System.out.println(String.format("%-20s %-12s %s", row[0], row[2], row[1]));
        }
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
