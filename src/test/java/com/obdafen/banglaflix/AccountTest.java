/*
 * Robolectric tests that drive the account screens through their widgets, talking to
 * BanglaFlixServer. They check the next started activity, the toasts and what CheckUserInfo holds
 * afterwards. The app's requests finish off the paused main looper, so the helpers type and click
 * directly, then poll with waitFor until a result shows. BrowseTest imports nextStarted and calls
 * toast. Each test gets fresh numbers and coupons from AppTest, so no two tests share an account.
 */
package com.obdafen.banglaflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdafen.banglaflix.activity.BanglaFlixSignUpLogInActivity;
import com.obdafen.banglaflix.activity.ChangePasswordActivity;
import com.obdafen.banglaflix.activity.FeedBackActivity;
import com.obdafen.banglaflix.activity.MainActivity;
import com.obdafen.banglaflix.activity.MyAccountActivity;
import com.obdafen.banglaflix.activity.MyListActivity;
import com.obdafen.banglaflix.activity.SingtelCouponActivity;
import com.obdafen.banglaflix.activity.SingtelLoginActivity;
import com.obdafen.banglaflix.others.CheckUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 18: sign up and log in, coupon, change password, profile and log out, feedback, my account. */
public class AccountTest extends AppTest {

    /**
     * Throws ClassCastException when the id is not an EditText, and NullPointerException when the
     * view is absent.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String nextStarted(Activity a) {
        // A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity takes
        // intents off the shadow's queue, so successive calls return successive starts. When no
        // start comes within waitFor's 20 s, the call fails with timed out.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    static void toast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text that is still
        // the latest matches at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void confirmDialog() {
        // getLatestDialog returns the plain Dialog type, so both AlertDialog kinds are tried. Any
        // other kind of dialog throws ClassCastException, and no dialog at all throws
        // NullPointerException.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The coupon tab's form: coupon, the number (without 65) twice and the password twice. */
    private static void fill(SingtelLoginActivity a, String coupon, String number, String password) {
        type(a, R.id.editTxtCoupon, coupon);
        // Both number fields get the same text, and so do both password fields below.
        type(a, R.id.edtTxtMobileNumber, number);
        type(a, R.id.edtTxtMobileNumberConfirm, number);
        type(a, R.id.editTxtPasswordCreate, password);
        type(a, R.id.editTxtPasswordConfirm, password);
    }

    private static void signUp(SingtelLoginActivity a, String coupon, String number, String password) {
        fill(a, coupon, number, password);
        // On the coupon tab this button sends the sign-up with the form as filled.
        a.findViewById(R.id.btnBFlixLogin).performClick();
    }

    private SingtelLoginActivity loginTab() {
        // The activity opens on the coupon tab, so the tv_Login click switches to the login fields
        // before anything is typed.
        SingtelLoginActivity a = Robolectric.buildActivity(SingtelLoginActivity.class).setup().get();
        a.findViewById(R.id.tv_Login).performClick();
        return a;
    }

    @Test
    public void signUpWithCouponThenLogInWithPassword() throws Exception {
        // newMsisdn gives numbers such as 6581000000. The form takes them without the first two
        // digits (81000000), and the full number is what CheckUserInfo is expected to hold
        // afterwards.
        String msisdn = newMsisdn();
        SingtelLoginActivity a = Robolectric.buildActivity(SingtelLoginActivity.class).setup().get();
        signUp(a, newCoupon(), msisdn.substring(2), "5678");
        // The coupon check waits behind a progress dialog, so it cannot be sent twice.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted(a));
        assertEquals(msisdn, CheckUserInfo.getUserMsisdn());

        // Clears the stored user so the login below starts logged out and must go through the
        // server.
        CheckUserInfo.removeUserInfo(a);
        SingtelLoginActivity b = loginTab();
        type(b, R.id.edtTxtMobileNumber, msisdn.substring(2));
        type(b, R.id.editTxtPassword, "5678");
        b.findViewById(R.id.btnBFlixLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(b));
        // A password login with a pack sets play status 1.
        assertTrue(CheckUserInfo.getUserPlayStatus() == 1);

        // The sign-up button makes the account from the form as it stands.
        String other = newMsisdn();
        SingtelLoginActivity c = Robolectric.buildActivity(SingtelLoginActivity.class).setup().get();
        fill(c, newCoupon(), other.substring(2), "2468");
        c.findViewById(R.id.btnBFlixSignUp).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(c));
        // Logging in on the server with the new pair returns success only if the sign-up stored
        // password 2468 for that number.
        CheckUserInfo.getUserLoginInfo(c, other, "2468");
        assertEquals("success", CheckUserInfo.getUserLoginResult());
    }

    @Test
    public void usedCouponWrongPasswordAndBadNumberAreRefused() throws Exception {
        // An account without a pack, with password 1234, whose number is reused below with a wrong
        // password.
        String msisdn = loggedIn(null);
        SingtelLoginActivity a = Robolectric.buildActivity(SingtelLoginActivity.class).setup().get();
        // NOSUCH is not one of the FLIX coupons newCoupon hands out, so the server refuses it.
        signUp(a, "NOSUCH", "81112222", "1234");
        toast("Invalid or used coupon");

        SingtelLoginActivity b = loginTab();
        type(b, R.id.edtTxtMobileNumber, "1234");
        type(b, R.id.editTxtPassword, "1234");
        b.findViewById(R.id.btnBFlixLogin).performClick();
        // Read without waitFor: a four-digit number is refused inside the click, before any
        // request.
        assertEquals("Please enter a valid Singtel number", ShadowToast.getTextOfLatestToast());
        type(b, R.id.edtTxtMobileNumber, msisdn.substring(2));
        // A number that exists with 9999 instead of the 1234 that loggedIn set.
        type(b, R.id.editTxtPassword, "9999");
        b.findViewById(R.id.btnBFlixLogin).performClick();
        toast("User name or Password incorrect. Try Again");
    }

    @Test
    public void accountWithoutPackGoesToCouponScreenAndForgetPasswordIsSent() throws Exception {
        String msisdn = loggedIn(null);
        // loggedIn stored the user; clearing it makes the tab log in afresh with the pack-less
        // account.
        CheckUserInfo.removeUserInfo(RuntimeEnvironment.getApplication());
        SingtelLoginActivity a = loginTab();
        type(a, R.id.edtTxtMobileNumber, msisdn.substring(2));
        type(a, R.id.editTxtPassword, "1234");
        a.findViewById(R.id.btnBFlixLogin).performClick();
        assertEquals(SingtelCouponActivity.class.getName(), nextStarted(a));
        // A login without a pack leads to the coupon screen and stores nopack as the pack code.
        assertEquals("nopack", CheckUserInfo.getUserPackCode());

        SingtelLoginActivity b = loginTab();
        type(b, R.id.edtTxtMobileNumber, msisdn.substring(2));
        // The forget-password link asks for confirmation first. The server's reply names the full
        // number, prefix included.
        b.findViewById(R.id.underlinedtext).performClick();
        confirmDialog();
        toast("Your password has been sent to " + msisdn);
    }

    @Test
    public void couponIsRedeemedOrRefusedAndTryAnotherLogsOut() throws Exception {
        loggedIn(null);
        SingtelCouponActivity a = Robolectric.buildActivity(SingtelCouponActivity.class).setup().get();
        // The coupon field has the id edtTxtMobileNumbercoupon; NOSUCH is refused.
        type(a, R.id.edtTxtMobileNumbercoupon, "NOSUCH");
        a.findViewById(R.id.coupon_btnSubmit).performClick();
        toast("Coupon refused");
        String coupon = newCoupon();
        // A fresh coupon redeems a pack, so play status becomes 1 and the pack code stops being
        // nopack.
        type(a, R.id.edtTxtMobileNumbercoupon, coupon);
        a.findViewById(R.id.coupon_btnSubmit).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(a));
        assertEquals(1, CheckUserInfo.getUserPlayStatus());
        assertTrue(!CheckUserInfo.getUserPackCode().contains("nopack"));

        SingtelCouponActivity b = Robolectric.buildActivity(SingtelCouponActivity.class).setup().get();
        // After confirmation, tryanother logs out: it starts the login screen and leaves an empty
        // stored number.
        b.findViewById(R.id.tryanother).performClick();
        confirmDialog();
        assertEquals(SingtelLoginActivity.class.getName(), nextStarted(b));
        assertEquals("", CheckUserInfo.getUserMsisdn());
    }

    @Test
    public void changePasswordRefusesWrongOldPasswordThenChangesIt() throws Exception {
        String msisdn = loggedIn(null);
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // loggedIn set 1234, so 0000 is the wrong old password while the new and confirm fields
        // already agree.
        type(a, R.id.et_password_old, "0000");
        type(a, R.id.et_password_new, "4321");
        type(a, R.id.et_password_confirm, "4321");
        a.findViewById(R.id.btnChangePassword).performClick();
        toast("Old password is wrong");
        // Only the old field changes; the new and confirm fields keep 4321 from the first try.
        type(a, R.id.et_password_old, "1234");
        a.findViewById(R.id.btnChangePassword).performClick();
        toast("Password changed");
        assertTrue(a.isFinishing());
        // Both the stored pin and the server must now hold 4321.
        assertEquals("4321", CheckUserInfo.getUserPinCode());
        CheckUserInfo.getUserLoginInfo(a, msisdn, "4321");
        assertEquals("success", CheckUserInfo.getUserLoginResult());
    }

    @Test
    public void profileLogsInOpensItsMenuAndLogsOut() throws Exception {
        // No user is logged in, so the profile shows the not-logged-in text.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_profile).performClick();
        // The profile view is made after the click, once the looper runs, so its views are polled
        // for.
        waitFor(() -> a.findViewById(R.id.tv_signInUp) != null);
        assertEquals("User not logged in !", ((TextView) a.findViewById(R.id.txt_user_number_drawer)).getText().toString());
        ListView menu = a.findViewById(R.id.left_drawer);
        // Drawer item 0 is feedback; logged out it only shows a toast.
        menu.performItemClick(null, 0, 0);
        assertEquals("Please login to send your feedback", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_signInUp).performClick();
        assertEquals(BanglaFlixSignUpLogInActivity.class.getName(), nextStarted(a));

        // A coupon gives this account a pack, and a new MainActivity reads the stored user.
        String msisdn = loggedIn(newCoupon());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.findViewById(R.id.tab_profile).performClick();
        waitFor(() -> b.findViewById(R.id.tv_signInUp) != null);
        assertEquals(msisdn, ((TextView) b.findViewById(R.id.txt_user_number_drawer)).getText().toString());
        ListView items = b.findViewById(R.id.left_drawer);
        items.performItemClick(null, 0, 0);
        assertEquals(FeedBackActivity.class.getName(), nextStarted(b));
        // Drawer item 1 opens the saved list.
        items.performItemClick(null, 1, 0);
        assertEquals(MyListActivity.class.getName(), nextStarted(b));
        // Logged in, the same button logs out after confirmation. It finishes the activity and
        // clears the stored number.
        b.findViewById(R.id.tv_signInUp).performClick();
        confirmDialog();
        waitFor(b::isFinishing);
        assertEquals("", CheckUserInfo.getUserMsisdn());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        loggedIn(null);
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(a, R.id.et_feedback, "More dramas please");
        a.findViewById(R.id.btn_feedback_send).performClick();
        // The toast appears once the server has answered, and the screen closes.
        toast("Thank you for your feedback");
        assertTrue(a.isFinishing());
    }

    @Test
    public void myAccountShowsNumberAndPack() throws Exception {
        String msisdn = loggedIn(newCoupon());
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // texts collects only visible TextViews, so both labels have to be on screen, not merely
        // set.
        assertTrue(texts(a).contains("Number: " + msisdn));
        assertTrue(texts(a).contains("Pack: " + CheckUserInfo.getUserPackCode()) && !CheckUserInfo.getUserPackCode().equals("nopack"));
    }
}
