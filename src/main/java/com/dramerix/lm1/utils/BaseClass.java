/*
 * Application setup that runs once per process: it calls SystemUtils.ensureLogcatServiceRunning
 * and computes a SHA-1 of the app's first signing certificate. When no KeyHolder existed yet, it
 * completes the stored RSA key bytes by decrypting appended parts with a key derived from that
 * digest, then builds the KeyPair. CrashHandler is installed as the default uncaught-exception
 * handler last. The nested AppPreferencesHolder caches settings from the "LMWOLF" preferences
 * file, and AppResources gives static access to the package manager, strings and toasts.
 */
package com.dramerix.lm1.utils;

import adb.KeyHolder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import crash.CrashHandler;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Publishes itself as instance first. AppPreferencesHolder and AppResources read it, so they cannot be used before
 * onCreate runs.
 */
public class BaseClass extends Application {
    public static BaseClass instance;

    @Override public final void onCreate() {
        super.onCreate();
        instance = this;
        SystemUtils.ensureLogcatServiceRunning();

        String digest; // LETS CALCULATE A SHA1 OF THIS APP
        try {
            String packageName = this.getPackageName();
            PackageInfo appinfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Only signatures[0] is hashed; any failure here leaves the text "NO_DIGEST" as the
            // digest.
            byte[] sha1 = md.digest(appinfo.signatures[0].toByteArray());
            // Upper-case hex, 40 characters for a 20-byte SHA-1.
            digest = bytesToHex(sha1);
        } catch (Exception e) { digest = "NO_DIGEST"; }

        if (KeyHolder.instance != null) {
            // An existing KeyHolder is only fetched; its key bytes are not extended again.
            KeyHolder.getInstance();
        } else {
            KeyHolder keyHolder = KeyHolder.getInstance();
            // The rest of the key material is decrypted with a key derived from the signature digest
            try {
                char[] password = digest.toCharArray();
                byte[] salt = digest.getBytes();
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                // The digest text is both password and salt; 65536 PBKDF2 iterations yield a
                // 128-bit AES key.
                PBEKeySpec keySpec = new PBEKeySpec(password, salt, 65536, 128);
                SecretKeySpec secretKey = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
                // OFB8 is a stream mode with no padding, so each output has the length of its
                // ciphertext, and a wrong key yields wrong bytes rather than an exception.
                Cipher cipher = Cipher.getInstance("AES/OFB8/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));

                byte[] publicKeyHead = keyHolder.publicKeyBytes;
                // doFinal resets the cipher to its initialized state, so this call and the
                // private-key call below each start from the same IV.
                byte[] publicKeyTail = cipher.doFinal(KeyHolder.hexToBytes("1FFAC6F2F175F7FE6A0115356E26AA84E082EAFFACA1A550FF452A83053A15DE5D3E06935C24E2FF0EFCB855A9F0BE7122B723B5F61E28C924A7A9488EA85618E08A771D35441D8400BBFA52DD0540CF89A7F847F8B693B92BA684BCDEAA59FEE6A80C8B2C8083D52092D2F3B7FAA832AE05C604FF938F77A387B722E45A023822742B6E7FF6A4E8844AFACAF7F2E7A5FB76D9"));
                // The result is the existing head followed by the decrypted tail, and it replaces
                // keyHolder.publicKeyBytes.
                byte[] publicKey = new byte[publicKeyHead.length + publicKeyTail.length];
                System.arraycopy(publicKeyHead, 0, publicKey, 0, publicKeyHead.length);
                System.arraycopy(publicKeyTail, 0, publicKey, publicKeyHead.length, publicKeyTail.length);
                keyHolder.publicKeyBytes = publicKey;

                byte[] privateKeyHead = keyHolder.privateKeyBytes;
                byte[] privateKeyTail = cipher.doFinal(KeyHolder.hexToBytes("7546AFFD00DD0D0F509162512F70733C722FC6D4903A5558EF4BB37D56687A36930BF00683E26807C75A1D214D8CF0625F1FF0980AED028247D26B59A59F6CF0C04672879899CA036932A7FF813D6B91B7E6B4ABCE7F218CBBE5AE2A13518707449E21922368724B9C9997F2C22A1BB1B24BC163E6BBA920682391846D20649BC620FB01A66019D90BA4D89FB01C2C78EA0B6921297EE802B5DD39356D0F23F6CDFE94BE7A5817401EB3866FE3DA40D8BDA12A2EE65080862B2FB399DA41250C22C5DA4A1BF26F60F96D11158B3A11378BD9F204D611531E7E797BC82BED506995B6B84842D049C2CB5FED569951F6B87878425C814697C813028BD93EF8B28B9999EE54618992D923F7835E1D7D888E17C3A0F6CD250DDB03F7DF121C79004258204D26BCB9242CC9A2EBA6FAA898A07091F4ECF2A74FCD3F0ACB979E8A0F438E1E1DA9F4D109593DAD783975A0B8AAC6F4903FBA272CE4969044CEAC46EA8C91F5888349533D3B05E1A02AA5F4E3314CD6A4E93B853B312865DFEB0EB90926BE313D048532DC566AD97C0958E118F7DF272138DC496E9E83C3EDF0D1EB0EDCCE91884903FC4C001E357C0CF8DF2AEB3E85DBEE6CF9D046BD9EB907C0164E7B70C2329B0A3AB222792BC0B98CFDBE79693C13FD4D9150486215C370783D67F2B8600606E1C45788E505E5C2D26386F8C089B85E548485D03DD9C7069715783B9052D44BF64D5F806562D9D2C6D590AC460674379C36B775A28291514A0A7634D5B7DE0A544A60E41AC32BFDED19D5CFFCD06188444A247696B905A18336AFFC07EC2BB5C0C5070C94A6C249332664FD0B73299E5C6C0D847FFE1DC9A67DA8AD0D6A"));
                byte[] privateKey = new byte[privateKeyHead.length + privateKeyTail.length];
                System.arraycopy(privateKeyHead, 0, privateKey, 0, privateKeyHead.length);
                System.arraycopy(privateKeyTail, 0, privateKey, privateKeyHead.length, privateKeyTail.length);
                keyHolder.privateKeyBytes = privateKey;
            } catch (Exception e) {}
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(keyHolder.privateKeyBytes);
                X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(keyHolder.publicKeyBytes);
                // Public bytes are read as X.509 and private bytes as PKCS#8; if either fails to
                // parse, keyPair is not assigned here.
                keyHolder.keyPair = new KeyPair(keyFactory.generatePublic(publicSpec), keyFactory.generatePrivate(privateSpec));
            } catch (Exception e) {}
        }
        // Installed last, so exceptions thrown earlier in onCreate reach whatever handler was set
        // before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Field values are read once when the instance is created; putBoolean and putString write to
     * the preferences file without updating these fields.
     */
    public static final class AppPreferencesHolder {
        public static AppPreferencesHolder instance;
        /**
         * Declared first because the initializers below read prefs, and instance fields initialize
         * in textual order.
         */
        public SharedPreferences prefs = BaseClass.instance.getApplicationContext().getSharedPreferences("LMWOLF", Context.MODE_PRIVATE);
        public static final Map<String, String> hookMap;
        public static String selectedTrigger;
        static {
            // LinkedHashMap keeps insertion order, so trigger positions 0 to 3 are fixed by these
            // four puts; each maps a trigger name to a text.
            Map<String, String> triggers = new LinkedHashMap<>();
            triggers.put("CustomHomeButtonHandler", "getCustomHomeReceiver: package: ");
            triggers.put("HomeListener", "Received: amazon.intent.action.HOME_PRESSED");
            triggers.put("ActivityManager", "cmp=com.amazon.tv.launcher/.ui.HomeActivity_vNext");
            triggers.put("OZ-DCS:HomePressReceiver", "DCS amazon.intent.action.HOME_PRESSED received");
            hookMap = Collections.unmodifiableMap(triggers);
        }

        public static String triggerApp;
        /**
         * Each shortcut slot defaults to this app's own package name when unset.
         */
        public String shortcutApp1 = prefs.getString("LM_LOGCAT_SHORTCUT1_APP", BaseClass.instance.getPackageName());
        public String shortcutApp2 = prefs.getString("LM_LOGCAT_SHORTCUT2_APP", BaseClass.instance.getPackageName());
        public String shortcutApp3 = prefs.getString("LM_LOGCAT_SHORTCUT3_APP", BaseClass.instance.getPackageName());
        public String shortcutApp4 = prefs.getString("LM_LOGCAT_SHORTCUT4_APP", BaseClass.instance.getPackageName());
        public boolean logcatHomeHook = prefs.getBoolean("LM_LOGCAT_HOME_HOOK", false);
        public boolean adbHomeHook = prefs.getBoolean("LM_USE_ADB_HOME_HOOK", false);
        public boolean localeOnBoot = prefs.getBoolean("LM_SET_LOCALE_ON_BOOT", false);
        public String chosenLauncher = prefs.getString("LM_CHOSEN_LAUNCHER", BaseClass.instance.getApplicationContext().getPackageName());
        public boolean shortcutHook = prefs.getBoolean("LM_USE_LOGCAT_SHORTCUT_HOOK", false);

        /**
         * Copies the keys into a new list on every call; a stored index outside 0..3 throws
         * IndexOutOfBoundsException.
         */
        public static String triggerNameAt(int position) { return new ArrayList<>(hookMap.keySet()).get(position); }
        public static AppPreferencesHolder getInstance() { if (instance == null) { instance = new AppPreferencesHolder(); }; return instance; }

        /**
         * With no stored index, the default is the last entry (size - 1 = 3). This also sets the
         * static selectedTrigger and triggerApp.
         */
        public AppPreferencesHolder() { triggerApp = hookMap.get(selectedTrigger = triggerNameAt(prefs.getInt("LM_TRIGGER_METHOD", hookMap.size()-1))); }
        /**
         * apply updates the preferences in memory at once and writes to disk in the background.
         */
        public final void putBoolean(String key, boolean value) { SharedPreferences.Editor prefsEditor = prefs.edit(); prefsEditor.putBoolean(key, value); prefsEditor.apply(); }
        public final void putString(String key, String value) { SharedPreferences.Editor prefsEditor = prefs.edit(); prefsEditor.putString(key, value); prefsEditor.apply(); }
    }

    private static String bytesToHex(byte[] bytes) {
        byte[] HEX_CHARS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte into 0..255: 0xA7 is -89 as a byte, becomes
            // 167, and gives HEX_CHARS[10] 'A' and HEX_CHARS[7] '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    public static final class AppResources {
        public static PackageManager packageManager() { return instance.getPackageManager(); }
        public static String getStringById(int id) { return instance.getApplicationContext().getResources().getString(id); }
        /**
         * Objects.toString prints null as "null"; any exception from creating or showing the toast
         * is logged as a warning instead of thrown.
         */
        public static void showToast(Object message) { try { Toast.makeText(instance.getApplicationContext(), Objects.toString(message), Toast.LENGTH_SHORT).show(); } catch (Exception e) { Log.w("LM_WOLF", e.getMessage()); }; }
    }
}
