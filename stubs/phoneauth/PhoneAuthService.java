/*
 * Stand-in for the SMS phone sign-in service, written for this project: it "sends" a six-digit
 * code by writing it to the log (tag PhoneAuthService), where a run reads it, and checks the code
 * typed against the one sent.
 */
package phoneauth;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PhoneAuthService {

    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private PhoneAuthService() {
    }

    /**
     * Sends a new code to the number and returns the verification id to check it against.
     */
    public static synchronized String sendCode(String phoneNumber) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(verificationId, code);
        Log.i("PhoneAuthService", "SMS code for " + phoneNumber + ": " + code);
        return verificationId;
    }

    public static synchronized boolean verify(String verificationId, String code) {
        return code != null && code.trim().equals(codes.get(verificationId));
    }
}
