/*
 * Acts as the entry screen and gates the app on a registration string stored in SharedPreferences.
 * onCreate first derives an eight-digit code from the device's ANDROID_ID. It then sends the user
 * to RegistrationActivity if isRegistered fails. Otherwise it loads a web page, shows a countdown
 * and opens VideoPlayerActivity after TOTAL_COUNTDOWN_SECONDS seconds, or sooner on a load error.
 * handler and both runnables exist only on that registered path, and onDestroy cancels the pending
 * navigation.
 */
package com.ralvinix.qekoktv;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    private String validRegCode;

    private Button btnRegister;
    /**
     * Both permissions are requested together, but the result handler reads only grantResults[0],
     * the storage read permission.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };
    private WebView webView;
    private TextView tvCountdown;
    private Handler handler;
    private Runnable countdownRunnable;
    private Runnable navigateRunnable;
    /**
     * The field reads a constant declared below it, which Java allows for compile-time constants,
     * so the countdown starts at 3.
     */
    private int countdownSeconds = TOTAL_COUNTDOWN_SECONDS;
    private static final int TOTAL_COUNTDOWN_SECONDS = 3;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The file name and key under which isRegistered reads and writes the registration string.
     */
    public static final String PREFS_NAME = "RegisterPrefs";
    public static final String KEY_REG_CODE = "regCode";
    private static final String SECRET_KEY = "MySecretKey"; // 注意：实际应用中应妥善保存密钥
    private void checkAndRequestPermissions() {
        // 检查读取存储权限
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 如果没有权限，请求权限
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
        } else {
            // 如果已有权限，则直接执行需要权限的操作
            performOperation();
        }
    }

    // 权限请求结果的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code go only to the superclass.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 检查请求的权限是否被同意
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限同意，执行需要权限的操作
                performOperation();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "请开文件读取权限.否则无法播放音乐文件", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 执行需要权限的操作
    private void performOperation() {
        // 执行你的操作，例如读取文件等
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnRegister = findViewById(R.id.btnRegister);
        // The button leaves for registration on any path where the layout is shown, including
        // after a passed check.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegistrationActivity.class));
                finish();
            }
        });

        // 获取设备唯一ID并生成有效的注册码
        String deviceUniqueId = getDeviceUniqueId();
        // validRegCode depends on ANDROID_ID through two steps: first it is cut to six decimal
        // digits, then that string is hashed to eight digits.
        String numericId = convertDeviceIdToNumeric(deviceUniqueId);
        validRegCode = generateRegistrationCode(numericId);

        // The rest of this branch never runs when the check fails, so handler stays null for
        // onDestroy.
        if (!isRegistered()) {
            // 如果未注册或未通过校验，则跳转到注册页面
            startActivity(new Intent(this, RegistrationActivity.class));
            finish();
        } else {
            webView = findViewById(R.id.webView);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (isFinishing()) return; // this page is already being left
                    // On API 23 and later this callback fires for failed subresources as well as
                    // the main page, and any such failure skips the rest of the countdown.
                    startActivity(new Intent(MainActivity.this, VideoPlayerActivity.class));
                    finish();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Each reload finishes and calls this method again, so the page keeps
                    // reloading until the activity navigates away.
                    webView.reload(); // 页面加载完成后重新加载
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://www.ads-provider.example/ad.html"); // Load your ad URL

            tvCountdown = findViewById(R.id.tvCountdown);
            tvCountdown.setText(String.valueOf(countdownSeconds)); // 初始显示TOTAL_COUNTDOWN_SECONDS秒

            // Uses the main looper so both runnables can update views and start activities on the
            // UI thread.
            handler = new Handler(Looper.getMainLooper());
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    // Trace from 3: the first run (about 0 s) shows 2, the run at 1 s shows 1, and
                    // the run at 2 s reaches 0, shows 1 and stops rescheduling.
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        tvCountdown.setText(String.valueOf(countdownSeconds));
                        handler.postDelayed(this, 1000);
                    } else{
                        tvCountdown.setText(String.valueOf(1));
                    }
                }
            };

            navigateRunnable = new Runnable() {
                @Override
                public void run() {
                    // 跳转到下一个Activity，除非已经离开本页
                    if (isFinishing()) return;
                    startActivity(new Intent(MainActivity.this, VideoPlayerActivity.class));
                    finish();
                }
            };

            handler.post(countdownRunnable);
            // 3 × 1000 = 3000 ms, which is independent of the countdown and fires after the
            // countdown's last run.
            handler.postDelayed(navigateRunnable, TOTAL_COUNTDOWN_SECONDS * 1000);
        }
        // Runs on both paths, including after finish() has been called for registration.
        checkAndRequestPermissions();
    }
    /**
     * Returns false when the stored date is more than 30 days before today. Example: a code dated
     * 31 days ago gives 31 > 30 and fails, while one dated 30 days ago passes.
     */
    private boolean isRegistered(){
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String regCode = sharedPreferences.getString(KEY_REG_CODE, null);

        // 生成当前日期的test注册码作为默认值
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1; // 注意，Calendar.MONTH 从0开始
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        // 如果注册码为空，设置默认注册码
        if (regCode == null) {
            // On first use, stores today's date as the start of the trial; months and days are not
            // zero-padded, and the local value is used at once, so apply() does not need to finish
            // first.
            regCode = "test-" + currentYear + "-" + currentMonth + "-" + currentDay;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_REG_CODE, regCode);
            editor.apply();
        }

        // 解析注册码
        String[] parts = regCode.split("-");
        // A code without any dash gives one part, so the date block is skipped and
        // daysSinceRegistration stays 0.
        String prefix = parts[0];
        long daysSinceRegistration = 0;

        // 解析日期部分，如果注册码包含日期
        if (parts.length > 1) {
            // With dashes, the code must have year, month and day at indexes 1 to 3; missing or
            // non-numeric parts throw out of this method.
            int year = Integer.parseInt(parts[1]);
            int month = Integer.parseInt(parts[2]);
            int day = Integer.parseInt(parts[3]);

            LocalDate registrationDate = LocalDate.of(year, month, day);
            LocalDate today = LocalDate.of(currentYear, currentMonth, currentDay);
            // A registration date later than today gives a negative count, which passes the expiry
            // test.
            daysSinceRegistration = ChronoUnit.DAYS.between(registrationDate, today);
        }

        // 检查是否过期
        if (daysSinceRegistration > 30) { // 假设有效期为30天
            return false; // 日期已过期
        }

        // 检查前缀是否正确
        if (prefix == null && !prefix.equals(validRegCode)) {
            Toast.makeText(MainActivity.this, "试用期已过，请加作者微信获取注册码", Toast.LENGTH_LONG).show();
            return false;
        }

        return true; // 日期和前缀都通过校验
    }
    private String getDeviceUniqueId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId; // 返回设备的唯一标识符
    }
    /**
     * Hashes deviceId plus SECRET_KEY with MD5 three times, where each round digests the previous
     * 16 bytes. It reads the result as an unsigned number in decimal, left-pads it to at least 8
     * digits and keeps the first eight. getBytes uses the platform default charset.
     */
    private String generateRegistrationCode(String deviceId) {
        try {
            // Combine deviceId with the secret key
            String input = deviceId + SECRET_KEY;

            // Hash with MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // Apply the digest multiple times
            byte[] hash = input.getBytes();
            int iterations = 3;
            for (int i = 0; i < iterations; i++) {
                // Each digest() call resets the MessageDigest, so every round hashes only the
                // previous output.
                hash = digest.digest(hash);
            }

            // Convert hash to decimal string
            BigInteger no = new BigInteger(1, hash);
            String decimalHash = no.toString(10); // Base-10 representation

            // Ensure the result is exactly 8 digits
            while (decimalHash.length() < 8) {
                decimalHash = "0" + decimalHash;
            }

            return decimalHash.substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Parses deviceId as hexadecimal, then pads or cuts its decimal form to exactly six leading
     * digits. Example: "ff" gives 255, which is padded to "000255". Input that is not hex is
     * returned unchanged and hashed as is.
     */
    private String convertDeviceIdToNumeric(String deviceId) {
        try {
            BigInteger big = new BigInteger(deviceId, 16); // Parse as hexadecimal
            String decimalString = big.toString(10); // Convert to decimal string

            // Ensure the result is exactly 6 digits
            if (decimalString.length() < 6) {
                while (decimalString.length() < 6) {
                    decimalString = "0" + decimalString;
                }
            } else if (decimalString.length() > 6) {
                decimalString = decimalString.substring(0, 6);
            }

            return decimalString;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return deviceId; // Return the original deviceId if conversion fails
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Only the navigation is cancelled here; the countdown runnable stops by itself once
            // it reaches zero.
            handler.removeCallbacks(navigateRunnable);
        }
    }
}
