/*
 * Stand-in for SMSSDK of the Mob SMS SDK (cn.smssdk), which no registry here serves: a plain local
 * sign-in code service, written from how this app calls it (activity_login/Activity_zhuoce,
 * Activity_loogin_wangjimima).
 * getVerificationCode(country, phone): makes a random 4-digit code for the phone, keeps it and logs it
 * (tag "SMSSDK": no SMS is sent, the log stands for the message); the handlers get
 * EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE, or RESULT_ERROR with a Throwable if the phone is
 * not digits.
 * submitVerificationCode(country, phone, code): the handlers get EVENT_SUBMIT_VERIFICATION_CODE with
 * RESULT_COMPLETE if the code matches the phone's last code (the code is then used up), else
 * RESULT_ERROR with a Throwable.
 * On success data is a HashMap {country, phone}. Each call delivers its event from its own short-lived
 * background thread, as a remote SDK would; the app's handlers post to the main looper themselves.
 * lastCode(phone) is an addition for tests only (they need the code the "SMS" carried); the app does
 * not call it.
 */
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || !phone.matches("[0-9]+")) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("invalid phone number: " + phone));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = phone == null ? null : codes.get(phone);
        if (expected != null && expected.equals(code)) {
            codes.remove(phone);
            Log.i(TAG, "verification code accepted for +" + country + " " + phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
        } else {
            Log.i(TAG, "verification code rejected for +" + country + " " + phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalStateException(expected == null ? "no code was sent to " + phone : "wrong verification code"));
        }
    }

    /** For tests: the code last sent to the phone and not yet used, or null. */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }

    private static HashMap<String, Object> info(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void deliver(final int event, final int result, final Object data) {
        final List<EventHandler> targets = new ArrayList<>(handlers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : targets) h.afterEvent(event, result, data);
            }
        }, "SMSSDK-event").start();
    }
}
