/*
 * The start. Robolectric stands in for the phone: this gives the device what a phone has (an
 * ANDROID_ID, a storage volume: stubs/storage or -Dstorage=DIR), starts the launcher activity,
 * lets the clock run, follows each activity that the app starts and prints each screen's visible
 * texts, list rows and toasts. With -Dplaylist=FILE the stand-in song-list server serves that file
 * at the app's own URL. At the end it taps the player's list button, as a user would, to show the
 * playlist sheet. Run: mvn -q test -Dtest=AppHost [-Dstorage=DIR] [-Dplaylist=FILE]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinix.qekoktv.MainActivity;
import com.ralvinix.qekoktv.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppHost {
    private static final int SECONDS_A_SCREEN = 12;
    private String lastScreen = "";
    private int toastsShown;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.giveDeviceId();
        Phone.addVolume(new File(System.getProperty("storage", "stubs/storage")));
        if (System.getProperty("playlist") != null) {
            SongListServer.start(new File(System.getProperty("playlist")));
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (true) {
            System.out.println("== " + activity.getClass().getSimpleName());
            Intent started = null;
            for (int second = 0; second <= SECONDS_A_SCREEN && started == null; second++) {
                Phone.finishBackgroundTasks();
                print(activity);
                started = shadowOf(activity).getNextStartedActivity();
                if (started == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
            if (started == null) {
                View listButton = activity.findViewById(R.id.btn_show_list);
                if (listButton != null) {
                    System.out.println("== tap " + ((Button) listButton).getText());
                    listButton.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    print(activity);
                }
                return;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
    }

    private void print(Activity activity) {
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("-- sheet\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        if (!screen.toString().equals(lastScreen)) {
            System.out.print(screen);
            lastScreen = screen.toString();
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                out.append(view instanceof Button ? "[" + text + "]" : view instanceof EditText ? "<" + text + ">" : text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
