/*
 * Robolectric tests of RegistrationActivity's buttons and toasts, with the device number taken
 * from Phone.ANDROID_ID. Copy puts that number on the clipboard, paste fills the code field from
 * the clipboard, and clear empties the field. Registering with no code keeps the activity open. A
 * wrong code finishes it about two seconds later without writing "regCode".
 */
package com.ralvinix.qekoktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;
import java.time.Duration;

import host.Phone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    private RegistrationActivity activity;
    private EditText code;

    @Before
    public void setUp() {
        Phone.giveDeviceId();
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        code = activity.findViewById(R.id.etRegCode);
    }

    @Test
    public void showsDeviceNumberAndCopyPasteClearWorkTheField() {
        // The shown number is the hexadecimal ANDROID_ID read as a BigInteger and cut to its first
        // six decimal digits, so hex "186a0" would give "100000".
        String number = new BigInteger(Phone.ANDROID_ID, 16).toString().substring(0, 6);
        assertEquals("设备编号: " + number, ((TextView) activity.findViewById(R.id.tvDeviceId)).getText().toString());

        // Pasting from an empty clipboard shows a toast and leaves the field empty.
        activity.findViewById(R.id.btnPaste).performClick();
        assertEquals("剪贴板中无文本", ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());

        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("注册码已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Paste takes the number just copied.
        activity.findViewById(R.id.btnPaste).performClick();
        assertEquals(number, code.getText().toString());

        activity.findViewById(R.id.btnClear).performClick();
        assertEquals("", code.getText().toString());
        assertEquals("输入框已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCodeAsksForOneAndAWrongCodeClosesWithoutSaving() {
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("请输入注册码", ShadowToast.getTextOfLatestToast());
        // Three virtual seconds after the empty-code toast, the activity is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());

        code.setText("00000000");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("注册码无效，退出", ShadowToast.getTextOfLatestToast());
        // Finishing is delayed: the activity is still open at 1.9 s and finishing by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        // The rejected code is not stored.
        assertFalse(activity.getSharedPreferences("RegisterPrefs", Context.MODE_PRIVATE).contains("regCode"));
    }
}
