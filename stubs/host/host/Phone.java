/*
 * Part of the host: what a phone gives the app that Robolectric, standing in for it, does not
 * give by itself.
 */
package host;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    public static final String ANDROID_ID = "9774d56d682e549c";

    private Phone() {
    }

    /** A phone always has an ANDROID_ID; Robolectric's is null until set. */
    public static void giveDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** Mounts a folder as a storage volume, as StorageManager.getVolumePaths() reports it. */
    public static void addVolume(File folder) {
        StorageManager storageManager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("volume" + folder.hashCode(),
                folder.getAbsoluteFile(), folder.getName(), Process.myUserHandle(), "mounted").build());
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main looper. */
    public static void finishBackgroundTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
