/*
 * Shows a numeric device number and checks a typed registration code against one derived from it,
 * storing the accepted code with the current date in SharedPreferences. In onCreate the Android ID
 * is turned into a 6-digit decimal string, and that string is hashed with a fixed key to give the
 * expected 8-digit code. The clipboard buttons move text between the screen and the input field,
 * and a WebView loads a fixed page. After Register is pressed with non-empty input, the app closes
 * its whole task two seconds later, whether or not the code matched.
 */
package com.ralvinix.qekoktv;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class RegistrationActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "RegisterPrefs";
    public static final String KEY_REG_CODE = "regCode";
    /**
     * Appended to the device number before hashing, so changing this value changes every expected
     * code.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY"; // 固定的密钥（可以根据需要修改）

    private EditText etRegCode;
    private Button btnRegister, btnPaste, btnClear, btnCopy;
    private TextView tvDeviceId;
    private WebView webView; // WebView 控件
    /**
     * After onCreate this is the 6-digit decimal form of the Android ID, or the raw ID if hex
     * parsing failed; the screen, the Copy button and the expected code all use this same string.
     */
    private String deviceId;
    /**
     * Computed once in onCreate and only compared against input, never stored on its own.
     */
    private String validRegCode; // 合法的注册码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        etRegCode = findViewById(R.id.etRegCode);
        btnRegister = findViewById(R.id.btnRegister);
        tvDeviceId = findViewById(R.id.tvDeviceId);
        btnPaste = findViewById(R.id.btnPaste);
        btnClear = findViewById(R.id.btnClear);
        btnCopy = findViewById(R.id.btnCopy);

        // 获取设备的唯一标识符（Android ID）并生成合法注册码
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Conversion must run before generation because the expected code is hashed from the
        // converted string, which is also the value shown to the user.
        deviceId = convertDeviceIdToNumeric(deviceId); // 将字母转换为数字
        validRegCode = generateRegistrationCode(deviceId); // 根据设备ID生成注册码

        // 更新设备ID显示（6位数字）
        tvDeviceId.setText("设备编号: " + deviceId);

        // 读取已保存的注册码
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String savedRegCode = prefs.getString(KEY_REG_CODE, null);

        String url = "https://ads.example/ad.html"; // 替换为您要加载的网页地址
        webView = findViewById(R.id.webView);

        // 设置 WebView 的客户端，以确保链接点击后在 WebView 内加载
        webView.setWebViewClient(new WebViewClient());

        // 启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // 加载网页
        webView.loadUrl(url);

        // 注册按钮点击事件
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The date is read at the moment of the click, so it records when the code was
                // accepted.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = (calendar.get(Calendar.MONTH)); // Calendar.MONTH is 0-indexed
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                String regCode = etRegCode.getText().toString().trim();

                // Blank or whitespace-only input only shows a prompt and leaves the activity open;
                // every other input ends with the app closing.
                if (TextUtils.isEmpty(regCode)) {
                    Toast.makeText(RegistrationActivity.this, "请输入注册码", Toast.LENGTH_SHORT).show();
                } else if (regCode.equals(validRegCode)) {

                    // Stored as code, year, 1-based month and day joined by hyphens, with no zero
                    // padding, so January is written as 1.
                    saveRegCode(regCode + "-" +String.valueOf(year)+ "-" +String.valueOf(month+1)+ "-" +String.valueOf(day));

                    Toast.makeText(RegistrationActivity.this, "注册码成功,退出后自行重启", Toast.LENGTH_SHORT).show();

                    // 延迟退出应用，给用户时间看 Toast
                    etRegCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAffinity();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(RegistrationActivity.this, "注册码无效，退出", Toast.LENGTH_SHORT).show();

                    // 延迟退出应用，给用户时间看 Toast
                    etRegCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAffinity();
                        }
                    }, 2000);
                }
            }
        });

        // 复制按钮点击事件
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取要复制的设备编号（去掉可能的前缀）
                String regCode = deviceId.replace("注册码：", "").trim();

                if (!TextUtils.isEmpty(regCode)) {
                    // 复制到剪切板
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("注册码", regCode);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(RegistrationActivity.this, "注册码已复制到剪切板", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegistrationActivity.this, "没有注册码可复制", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 粘贴按钮点击事件
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only plain-text clips are accepted; other clip types fall to the Toast branch.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    // Only the first item of the clip is used, and it replaces the field's content
                    // instead of being inserted.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String pasteData = item.getText().toString();
                    etRegCode.setText(pasteData); // 将粘贴内容设置到输入框
                } else {
                    Toast.makeText(RegistrationActivity.this, "剪贴板中无文本", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 清空输入框按钮点击事件
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRegCode.setText(""); // 清空输入框内容
                Toast.makeText(RegistrationActivity.this, "输入框已清空", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void getCurrentTimeUsingCalendar() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 将注册码保存到SharedPreferences
    private void saveRegCode(String regCode) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_REG_CODE, regCode);
        editor.apply();
    }

    // 根据设备 ID 和固定的密钥生成合法注册码
    private String generateRegistrationCode(String deviceId ) {
        try {

            // 结合设备ID和密钥生成注册码
            String combinedString = deviceId + SECRET_KEY;

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = combinedString.getBytes();

            // 进行三次 MD5 运算
            for (int i = 0; i < 3; i++) {
                // digest() resets md after each call, so each round hashes only the previous
                // 16-byte result.
                messageDigest = md.digest(messageDigest);
            }

            // 转换为10进制字符串
            BigInteger number = new BigInteger(1, messageDigest);
            String hashedText = number.toString(10);

            // 补齐至8位
            while (hashedText.length() < 8) {
                hashedText = "0" + hashedText;
            }

            // 取前8位作为注册码
            return hashedText.substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 将包含字母的设备ID转换为数字（十六进制转十进制）
    private String convertDeviceIdToNumeric(String deviceId) {
        try {
            // 尝试将设备ID（如果包含字母）转换为数字
            BigInteger bigInteger = new BigInteger(deviceId, 16);

            // 将转换后的数字转换为10进制字符串
            String numericId = bigInteger.toString(10);

            // 确保设备ID是6位
            if (numericId.length() < 6) {
                // 补齐至6位
                while (numericId.length() < 6) {
                    numericId = "0" + numericId;
                }
            } else if (numericId.length() > 6) {
                // 取前6位
                numericId = numericId.substring(0, 6);
            }

            return numericId;
        } catch (NumberFormatException e) {
            // On a parse failure the method falls through and returns the ID unchanged, which can
            // have any length and letters.
            e.printStackTrace();
        }

        // 如果转换失败，返回原始设备ID
        return deviceId;
    }
}
