/*
 * Robolectric tests of the launch screen. Each test builds MainActivity through setup(), advances
 * the main looper's virtual clock and reads which activity was started from the shadow's queue of
 * started intents. The trial code saved as "regCode" in the "RegisterPrefs" preferences decides
 * the path. A fresh install writes a code stamped with today. A code 31 days old goes straight to
 * RegistrationActivity, while one 30 days old keeps the launch screen. startedClass skips intents
 * without a component, so the storage permission request raised at start does not hide the
 * activity starts.
 */
package com.ralvinix.qekoktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;

import host.Phone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Phone.giveDeviceId();
    }

    /**
     * Returns the class name of the next started activity, or null when none is queued. Each call
     * consumes intents from the queue, so a second call sees only later starts.
     */
    private static String startedClass(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the permission request
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void freshInstallStartsTrialShowsAdAndCountsDownToPlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // The ints are concatenated directly, so month and day carry no zero padding: month 3 and
        // day 7 give "-3-7", not "-03-07".
        assertEquals("test-" + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(),
                activity.getSharedPreferences("RegisterPrefs", Context.MODE_PRIVATE).getString("regCode", null));
        assertEquals("https://www.ads-provider.example/ad.html",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        TextView countdown = activity.findViewById(R.id.tvCountdown);
        // The countdown starts at 2 and drops by one per virtual second. Nothing is started before
        // it runs out, and after two more seconds the player has been opened and the launch screen
        // is finishing.
        assertEquals("2", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countdown.getText().toString());
        assertNull(startedClass(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(VideoPlayerActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adPageErrorsOpenThePlayerOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.webView);
        // The proxy's handler returns false for any call, which fits boolean methods such as
        // isForMainFrame; the error argument passed below is null.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        // Two errors arrive for the page. After three virtual seconds exactly one player start is
        // queued, and the second startedClass call finds nothing more.
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VideoPlayerActivity.class.getName(), startedClass(activity));
        assertNull(startedClass(activity));
    }

    @Test
    public void expiredTrialAndRegisterButtonOpenRegistration() {
        RuntimeEnvironment.getApplication().getSharedPreferences("RegisterPrefs", Context.MODE_PRIVATE).edit()
                .putString("regCode", "test-" + LocalDate.now().minusDays(31).toString().replace("-0", "-")).commit();
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A code 31 days old counts as expired: the activity opens registration and finishes at
        // once. A code 30 days old is still within the trial.
        assertEquals(RegistrationActivity.class.getName(), startedClass(expired));
        assertTrue(expired.isFinishing());

        RuntimeEnvironment.getApplication().getSharedPreferences("RegisterPrefs", Context.MODE_PRIVATE).edit()
                .putString("regCode", "test-" + LocalDate.now().minusDays(30).toString().replace("-0", "-")).commit();
        MainActivity inTrial = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(startedClass(inTrial));
        // The register button opens registration even while the trial is running.
        inTrial.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegistrationActivity.class.getName(), startedClass(inTrial));
    }

    @Test
    public void storagePermissionIsAskedAndARefusalShowsItsToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first queued intent is the storage permission request, recorded with the platform's
        // REQUEST_PERMISSIONS action.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Request code 1 with a denied result must leave the permission toast as the latest toast.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("请开文件读取权限.否则无法播放音乐文件", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted before the build, a fresh activity queues no intent at
        // all, so no request is raised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getNextStartedActivity());
    }
}
