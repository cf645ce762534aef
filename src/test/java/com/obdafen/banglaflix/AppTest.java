package com.obdafen.banglaflix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import stubserver.BanglaFlixServer;

/** Runs each test against the server stand-in, started once per run on this machine; the JVM's own TLS serves both ends. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BanglaFlixServer.start("target/server.jks");
    }

    /** Android starts the providers of the libraries' manifests before the app; Robolectric leaves it to the test. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
    }

    /** Lets the app's background threads and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Coupons of the stand-in's catalogue, each used once in a run. */
    private static int coupon = 1001;
    public static synchronized String newCoupon() {
        return "FLIX" + (coupon++);
    }

    /** Makes an account on the server (with a pack when a coupon is given) and logs it in as the app does. */
    public static String loggedIn(String coupon) throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        CheckUserInfo.init(c);
        String msisdn = newMsisdn();
        ServerUtilities.requestForSignUpSingtel(c, msisdn, coupon, "1234", CheckUserInfo.deviceId);
        CheckUserInfo.getUserLoginInfo(c, msisdn, "1234");
        return msisdn;
    }

    /** A number the Singapore rule accepts, new for each call so that tests share no account. */
    private static int next = 1000000;
    public static synchronized String newMsisdn() {
        return "658" + (next++);
    }
}
