package nmss.app;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the security service: logs each call it is handed. getCertValue answers the hex
 * SHA-256 of its input.
 */
public class NmssSa {
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    public static NmssSa getInstObj() {
        return instance;
    }

    public void run(String className) {
        Log.i(TAG, "run " + className);
    }

    public String getCertValue(String custom) {
        Log.i(TAG, "getCertValue " + custom);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(custom.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void detectApkIntgError(boolean isAuthApkIntg, boolean isAuthSignerIntg) {
        Log.i(TAG, "detectApkIntgError " + isAuthApkIntg + " " + isAuthSignerIntg);
    }

    public void GetPoint(float x, float y) {
        Log.i(TAG, "GetPoint " + x + " " + y);
    }
}
