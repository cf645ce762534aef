/*
 * Runs the Singtel sign-up and login screen. A coupon tab collects a coupon, a mobile number typed
 * twice and a password typed twice, and a login tab collects the number and one password. Each
 * server call follows the same pattern: a method shows a non-cancelable progress dialog and starts
 * a worker thread; the thread stores the reply in a field and posts an empty message; a Handler on
 * the main thread dismisses the dialog and reads that field. A coupon submit chains coupon
 * validation, sign-up and login, and a successful login opens one of two screens depending on the
 * stored pack code.
 */
package com.obdafen.banglaflix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.bean.DeviceItem;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.DeviceInfo;
import com.obdafen.banglaflix.others.ServerUtilities;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner thread classes are non-static, so they read and write this activity's fields directly.
 * The handler fields are created during construction on the main thread, so their messages are
 * handled there.
 */
public class SingtelLoginActivity extends Activity {

    /**
     * tv_BFlixLogin is the single submit button; its text, "SUBMIT" or "LOGIN", is what its click
     * listener checks to decide which form to validate.
     */
    private TextView tv_BFlixLogin, tv_BFlixSignUp, tv_Moto, tv_coupon, tv_login, tv_forget_password;
    private EditText et_Coupon, et_msisdn, et_msisdn_confirm, et_password_create, et_password_confirm, et_password;
    private RelativeLayout msisdn_confirm;

    /**
     * These hold copies of the form values taken on each button click, because the worker threads
     * read these fields rather than the EditText views; each number already carries the "65"
     * prefix.
     */
    private String user_coupon, user_msisdn, user_msisdn_confirm, user_password_create, user_password_confirm, user_password;
    /**
     * The sign-up and forgot-password threads both write val. cv_response holds the
     * coupon-validation reply and is read by cv_handler.
     */
    private String val, res, message, userinfo, packcode, cv_response;
    private int play = 0;
    private LinearLayout loginLayout, signupLayout;
    /**
     * step is "coupon" or "login", following the selected tab, and RequestThreadLogIn uses it to
     * choose which password to send. status and response keep the values parsed from the last
     * element of the coupon-validation reply.
     */
    private String step = "", status, response;
    /**
     * Each request method replaces this with a new dialog, and the matching handler dismisses
     * whichever dialog it holds when the reply arrives.
     */
    private ProgressDialog pd;
    private String val_vcode = null;

    /**
     * Filled in onCreate. The sign-up and forgot-password threads send the fields of its first
     * element; an empty list makes get(0) throw inside their try blocks, so val becomes null and
     * the user sees the retry toast.
     */
    public static List<DeviceItem> deviceInfoList;
    String pastText = "";
    AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singtel_login);
        // This logger is used only by logCompleteRegistrationEvent after a successful sign-up.
        logger = AppEventsLogger.newLogger(this);
        // CheckUserInfo is initialised here, before any click handler below can call its
        // validation or login methods.
        CheckUserInfo.init(this);
        deviceInfoList = DeviceInfo.getDeviceInfo(this);

        this.tv_Moto = findViewById(R.id.tvMoto);

        this.tv_BFlixLogin = findViewById(R.id.btnBFlixLogin);
        // The button starts in sign-up mode, matching the coupon tab highlighted below and the
        // hidden login-only password field and forgot link.
        this.tv_BFlixLogin.setText("SUBMIT");

        this.tv_BFlixSignUp = findViewById(R.id.btnBFlixSignUp);

        this.et_Coupon = findViewById(R.id.editTxtCoupon);
        this.et_msisdn = findViewById(R.id.edtTxtMobileNumber);
        this.et_msisdn_confirm = findViewById(R.id.edtTxtMobileNumberConfirm);
        this.msisdn_confirm = findViewById(R.id.emailbackview2);
        this.et_password_create = findViewById(R.id.editTxtPasswordCreate);
        this.et_password_confirm = findViewById(R.id.editTxtPasswordConfirm);
        this.et_password = findViewById(R.id.editTxtPassword);

        this.loginLayout = findViewById(R.id.llParentEmailPassword);
        this.signupLayout = findViewById(R.id.llParentSignUpConfirm);
        this.tv_coupon = findViewById(R.id.tv_Coupon);
        this.tv_login = findViewById(R.id.tv_Login);
        this.tv_forget_password = findViewById(R.id.underlinedtext);

        tv_coupon.setTextColor(Color.parseColor("#F07400"));
        tv_login.setTextColor(Color.parseColor("#FFFFFF"));
        et_password.setVisibility(View.GONE);
        tv_forget_password.setVisibility(View.GONE);
        // step starts as "coupon", so a sign-up followed by its automatic login sends the
        // confirmed sign-up password.
        step = "coupon";

        tv_BFlixLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every field is read on each click, whichever tab is shown. "65" is prepended to
                // the typed digits, so "12345678" becomes "6512345678" before validation.
                user_coupon = et_Coupon.getText().toString().trim();
                user_msisdn = "65" + et_msisdn.getText().toString().trim();
                user_msisdn_confirm = "65" + et_msisdn_confirm.getText().toString().trim();
                user_password_create = et_password_create.getText().toString().trim();
                user_password_confirm = et_password_confirm.getText().toString().trim();
                user_password = et_password.getText().toString().trim();

                // The button label selects the branch. The tab listeners set it to "SUBMIT" or
                // "LOGIN", and any other label makes the click do nothing.
                if (tv_BFlixLogin.getText().toString().contains("SUBMIT")) {
                    // Checks run in order and stop at the first failure, each with one toast:
                    // coupon not empty, both numbers valid for CheckUserInfo.getCountryHlr(),
                    // numbers equal, both passwords at least 4 characters after trimming,
                    // passwords equal. Coupon validation starts only when all of them pass.
                    if (user_coupon.length() == 0) {
                        Toast.makeText(SingtelLoginActivity.this, "Please enter a valid coupon code!", Toast.LENGTH_LONG).show();
                    } else if (!CheckUserInfo.isValidPhoneNumber(user_msisdn, CheckUserInfo.getCountryHlr())) {
                        Toast.makeText(SingtelLoginActivity.this, "Please enter a valid Singtel number", Toast.LENGTH_LONG).show();
                    } else if (!CheckUserInfo.isValidPhoneNumber(user_msisdn_confirm, CheckUserInfo.getCountryHlr())) {
                        Toast.makeText(SingtelLoginActivity.this, "Please enter a valid Singtel number", Toast.LENGTH_LONG).show();
                    } else if (!user_msisdn.equals(user_msisdn_confirm)) {
                        Toast.makeText(SingtelLoginActivity.this, "Singtel number did not match!", Toast.LENGTH_LONG).show();
                    } else if (user_password_create.length() < 4) {
                        Toast.makeText(SingtelLoginActivity.this, "Password should be atleast 4 digit", Toast.LENGTH_LONG).show();
                    } else if (user_password_confirm.length() < 4) {
                        Toast.makeText(SingtelLoginActivity.this, "Confirm Password should be atleast 4 digit", Toast.LENGTH_LONG).show();
                    } else if (!user_password_create.equals(user_password_confirm)) {
                        Toast.makeText(SingtelLoginActivity.this, "Password did not match!", Toast.LENGTH_LONG).show();
                    } else {
                        // Starts the chain of coupon validation, then sign-up, then login; each
                        // step runs only when the previous reply reports success.
                        CouponValidation();
                    }
                } else if (tv_BFlixLogin.getText().toString().contains("LOGIN")) {
                    // Only the number field and the login password are checked here; the coupon
                    // and confirmation fields are ignored on this tab.
                    if (!CheckUserInfo.isValidPhoneNumber(user_msisdn, CheckUserInfo.getCountryHlr())) {
                        Toast.makeText(SingtelLoginActivity.this, "Please enter a valid Singtel number", Toast.LENGTH_LONG).show();
                    } else if (user_password.length() == 0) {
                        Toast.makeText(SingtelLoginActivity.this, "Password must not be empty", Toast.LENGTH_LONG).show();
                    } else {
                        LoginCheck();
                    }
                }
            }
        });

        // The number, coupon and confirmed password are read from the form here, as SignUp and
        // the login after it send them.
        tv_BFlixSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                user_msisdn = "65" + et_msisdn.getText().toString().trim();
                user_coupon = et_Coupon.getText().toString().trim();
                user_password_confirm = et_password_confirm.getText().toString().trim();

                // Once the number passes, this path goes straight to SignUp without running coupon
                // validation.
                if (!CheckUserInfo.isValidPhoneNumber(user_msisdn, CheckUserInfo.getCountryHlr())) {
                    Toast.makeText(SingtelLoginActivity.this, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                } else if (CheckUserInfo.isValidPhoneNumber(user_msisdn, CheckUserInfo.getCountryHlr())) {
                    SignUp();
                }
            }
        });

        // Switching to the coupon tab restores the sign-up fields, hides the login password and
        // forgot link, and returns the button to SUBMIT mode; text already typed stays in the
        // fields.
        tv_coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_coupon.setTextColor(Color.parseColor("#F07400"));
                tv_login.setTextColor(Color.parseColor("#FFFFFF"));
                et_Coupon.setVisibility(View.VISIBLE);
                msisdn_confirm.setVisibility(View.VISIBLE);
                et_password_create.setVisibility(View.VISIBLE);
                et_password_confirm.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.GONE);
                tv_BFlixLogin.setText("SUBMIT");
                tv_forget_password.setVisibility(View.GONE);
                step = "coupon";
            }
        });

        // The login tab hides every sign-up-only field and shows the login password, so one number
        // field serves both tabs. step "login" makes RequestThreadLogIn send et_password's value.
        tv_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_coupon.setTextColor(Color.parseColor("#FFFFFF"));
                tv_login.setTextColor(Color.parseColor("#F07400"));
                et_Coupon.setVisibility(View.GONE);
                msisdn_confirm.setVisibility(View.GONE);
                et_password_create.setVisibility(View.GONE);
                et_password_confirm.setVisibility(View.GONE);
                et_password.setVisibility(View.VISIBLE);
                tv_BFlixLogin.setText("LOGIN");
                tv_forget_password.setVisibility(View.VISIBLE);
                step = "login";
            }
        });

        tv_forget_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgetPassWord();
            }
        });
    }

    /**
     * Runs the first request of the sign-up chain. The dialog stays up until cv_handler dismisses
     * it, and its modal window keeps the form from taking taps meanwhile. If building the dialog
     * or starting the thread throws, the exception is only logged.
     */
    public void CouponValidation() {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Please Wait ...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
            RequestThreadCV thread = new RequestThreadCV();
            thread.start();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }
    }

    /**
     * The coupon-validation worker reads user_msisdn and user_coupon as they were set by the last
     * SUBMIT click.
     */
    public class RequestThreadCV extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    cv_response = ServerUtilities.requestForCouponValidation(SingtelLoginActivity.this, user_msisdn, user_coupon);
                } catch (Exception e) {
                    cv_response = null;
                    Log.d("TAG", "Error Occured");
                }
            }
            // The message is sent even when the request threw; cv_handler then sees null.
            cv_handler.sendEmptyMessage(0);
        }
    }

    // handle coupon validation result
    Handler cv_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, so it closes whatever the reply. A null reply, or one
            // of 10 characters or fewer, then ends without any toast.
            pd.dismiss();
            try {
                if (cv_response != null) {
                    // Only replies longer than 10 characters are parsed, as a JSON array of
                    // objects with "status" and "response" strings.
                    if (cv_response.length() > 10) {
                        JSONArray jArray = new JSONArray(cv_response);
                        // Every element overwrites status and response, so the last element
                        // decides. For [{"status":"success","response":"ok"}], status becomes
                        // "success" and SignUp starts. An empty array leaves status at its earlier
                        // value, null on a first attempt, and the resulting exception is caught
                        // below.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            status = json.getString("status");
                            response = json.getString("response");
                        }
                        // On success the chain moves on to sign-up, which shows its own dialog;
                        // otherwise the server's response text becomes the toast.
                        if (status.contains("success")) {
                            SignUp();
                        } else {
                            Toast.makeText(SingtelLoginActivity.this, response, Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } catch (Exception e) {
                // Malformed JSON or a missing key ends here with only a log line and no message to
                // the user.
                Log.d("Login Error", "Error while parsing login data");
            }

        }
    };


    /**
     * This is the second step of the sign-up chain and is also reached directly from the sign-up
     * button. It uses the same dialog-and-thread pattern, and signup_handler receives the result.
     */
    public void SignUp() {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Sending Request...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();

            RequestThreadSignUp thread = new RequestThreadSignUp();
            thread.start();

        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }

    }

    /**
     * Sends the number, coupon and confirmed password together with the device details of
     * deviceInfoList's first entry.
     */
    public class RequestThreadSignUp extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    val = ServerUtilities.requestForSignUpSingtel(SingtelLoginActivity.this, user_msisdn, user_coupon,
                            user_password_confirm, deviceInfoList.get(0).getDeviceId(), deviceInfoList.get(0).getDeviceIMEI(), deviceInfoList.get(0).getDeviceIMSI(),
                            deviceInfoList.get(0).getDeviceSoftwareVersion(), deviceInfoList.get(0).getDeviceSimSerialNumber(),
                            deviceInfoList.get(0).getDeviceOperator(), deviceInfoList.get(0).getDeviceOperatorName(), deviceInfoList.get(0).getDeviceBrand(),
                            deviceInfoList.get(0).getDeviceModel(), deviceInfoList.get(0).getDeviceRelease(), deviceInfoList.get(0).getDeviceSdkVersion(),
                            deviceInfoList.get(0).getDeviceVersionCode());
                } catch (Exception e) {
                    // Any failure, including an empty device list, leaves val null, so
                    // signup_handler shows the retry toast.
                    val = null;
                    Log.d("TAG", "Error Occured");
                }
            }
            signup_handler.sendEmptyMessage(0);
        }
    }

    Handler signup_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            if (val != null) {
                try {
                    // This reply is a single JSON object, unlike the array returned by coupon
                    // validation. getString throws if "message" or "status" is missing, and that
                    // case ends in the catch below without a status check.
                    JSONObject jobj = new JSONObject(val);
                    String msg_gathered = jobj.getString("message");
                    if (msg_gathered != null) {
                        Toast.makeText(SingtelLoginActivity.this, msg_gathered, Toast.LENGTH_LONG).show();
                    }
                    // On success the completed-registration event is logged first. LoginCheck then
                    // signs in with the same number and, while step is "coupon", the confirmed
                    // password just registered.
                    if (jobj.getString("status").contains("success")) {
                        logCompleteRegistrationEvent("app");
                        LoginCheck();
                    } else if (msg_gathered != null) {
                        Toast.makeText(SingtelLoginActivity.this, msg_gathered, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("Tag", "Error while get from signup");
                }
            } else {
                Toast.makeText(SingtelLoginActivity.this, "Couldn't Process your request now. Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds a dialog prefilled with the number field's digits, without the "65" prefix. Confirm
     * adds the prefix again, writes the result into user_msisdn for the request thread, and starts
     * Forget only when the number is valid. The dialog is not cancelable by back or an outside
     * touch, so it closes only through its two buttons.
     */
    private void ForgetPassWord() {
        try {
            final View forgetView = getLayoutInflater().inflate(R.layout.forget_password_singtel, null);
            AlertDialog.Builder forgetDialog = new AlertDialog.Builder(this);
            forgetDialog.setTitle(getString(R.string.forget_password));
            forgetDialog.setView(forgetView);
            final EditText et_forget_msisdn = forgetView.findViewById(R.id.etForgetMobileNumber);
            et_forget_msisdn.setText(et_msisdn.getText().toString().trim());

            forgetDialog.setCancelable(false).setPositiveButton("Confirm", (dialog, id) -> {
                user_msisdn = "65" + et_forget_msisdn.getText().toString().trim();

                if (CheckUserInfo.isValidPhoneNumber(user_msisdn, CheckUserInfo.getCountryHlr())) {
                    Forget();
                } else {
                    Toast.makeText(SingtelLoginActivity.this, "Please type valid mobile number", Toast.LENGTH_LONG).show();
                }

            }).setNegativeButton("Cancel", (dialog, id) -> {
                dialog.cancel();
            });

            forgetDialog.create().show();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }

    }

    /**
     * Uses the same dialog-and-thread pattern as the other requests, and forget_handler shows the
     * outcome.
     */
    public void Forget() {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Sending Request ...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();

            RequestThreadForget thread = new RequestThreadForget();
            thread.start();

        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }

    }

    /**
     * Writes the same val field as the sign-up thread; the modal progress dialog keeps the form
     * from starting another request while this one runs.
     */
    public class RequestThreadForget extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    val = ServerUtilities.requestForPassword(SingtelLoginActivity.this, user_msisdn, deviceInfoList.get(0).getDeviceId(), deviceInfoList.get(0).getDeviceIMEI(), deviceInfoList.get(0).getDeviceIMSI(),
                            deviceInfoList.get(0).getDeviceSoftwareVersion(), deviceInfoList.get(0).getDeviceSimSerialNumber(),
                            deviceInfoList.get(0).getDeviceOperator(), deviceInfoList.get(0).getDeviceOperatorName(), deviceInfoList.get(0).getDeviceBrand(),
                            deviceInfoList.get(0).getDeviceModel(), deviceInfoList.get(0).getDeviceRelease(), deviceInfoList.get(0).getDeviceSdkVersion(),
                            deviceInfoList.get(0).getDeviceVersionCode());
                } catch (Exception e) {
                    val = null;
                    Log.d("TAG", "Error Occured");
                }
            }
            forget_handler.sendEmptyMessage(0);
        }
    }

    Handler forget_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null) {
                pd.dismiss();
            }
            // Only the reply's "message" is shown. Its status is not read, so this handler treats
            // success and failure alike.
            if (val != null) {
                try {
                    JSONObject jobj = new JSONObject(val);
                    String msg_gathered = jobj.getString("message");

                    if (msg_gathered != null) {
                        Toast.makeText(SingtelLoginActivity.this, msg_gathered, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("Tag", "Error while get from forget password");
                }
            } else {
                Toast.makeText(SingtelLoginActivity.this, "Couldn't Process your request now. Please Try Again", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * This is the last step of the sign-up chain and the action of the login tab. The login result
     * is kept inside CheckUserInfo rather than in a field of this activity.
     */
    public void LoginCheck() {

        try {
            pd = new ProgressDialog(SingtelLoginActivity.this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Please Wait ...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);

            pd.show();

            RequestThreadLogIn thread = new RequestThreadLogIn();
            thread.start();

        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }
    }

    public class RequestThreadLogIn extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    // the login tab uses its own password field, sign-up uses the confirmed one
                    String password = "login".equals(step) ? user_password : user_password_confirm;
                    // The outcome is read later through CheckUserInfo.getUserLoginResult and
                    // getUserPackCode. An exception here is only logged, and the handler still
                    // runs and reads whatever CheckUserInfo then holds.
                    CheckUserInfo.getUserLoginInfo(getApplicationContext(), user_msisdn, password);
                } catch (Exception e) {
                    Log.d("TAG", "Error Occured");
                }
            }
            login_handler.sendEmptyMessage(0);
        }
    }

    Handler login_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            try {
                // A result containing "success" opens the next screen: a pack code containing
                // "nopack" leads to SingtelCouponActivity, and any other code leads to
                // MainActivity. Starting either one pauses this activity, and onPause finishes it.
                if (CheckUserInfo.getUserLoginResult().contains("success")) {
                    if (CheckUserInfo.getUserPackCode().contains("nopack")) {
                        Intent intent = new Intent(SingtelLoginActivity.this, SingtelCouponActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent(SingtelLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(SingtelLoginActivity.this, "User name or Password incorrect. Try Again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // If either getter returns null, contains throws and the exception is only logged
                // here, with no toast.
                Log.d("Login Error", "Error while parsing login data");
            }

        }
    };

    /**
     * Posts the number and coupon through requestForPostCoupon, using the same dialog-and-thread
     * pattern, and vcode_handler handles the reply.
     */
    public void requestCouponSubmit() {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Sending Request...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();

            RequestThreadVcode thread = new RequestThreadVcode();
            thread.start();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured callApi");
        }
    }

    public class RequestThreadVcode extends Thread {

        public void run() {
            synchronized (this) {
                try {
                    // If the request throws, val_vcode keeps its previous value, which is null
                    // before the first call, and the handler still runs.
                    val_vcode = ServerUtilities.requestForPostCoupon(SingtelLoginActivity.this, user_msisdn, user_coupon);
                } catch (Exception e) {
                    Log.d("TAG", "Error Occured");
                }

            }
            vcode_handler.sendEmptyMessage(0);
        }
    }

    // handle vcode here
    Handler vcode_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            try {

                if (val_vcode != null) {
                    if (val_vcode.length() > 10) {
                        JSONArray jArray = new JSONArray(val_vcode);
                        // As in cv_handler, each element overwrites userinfo, message, play and
                        // packcode, so the last element wins; getInt throws if "play" is not a
                        // number.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            userinfo = json.getString("userinfo");
                            message = json.getString("response");
                            play = json.getInt("play");
                            packcode = json.getString("packcode");
                        }
                        // A userinfo containing "1" stores the play flag and pack code in
                        // CheckUserInfo, finishes this activity and opens MainActivity. The
                        // response toast below is shown in either case.
                        if (userinfo.contains("1")) {
                            CheckUserInfo.setUserCanPlay(getApplicationContext(), play);
                            CheckUserInfo.setUserPackCode(getApplicationContext(), packcode);
                            finish();
                            Intent intent = new Intent(SingtelLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        Toast.makeText(SingtelLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                Log.d("Tag", "Error while get from signup");
            }

        }
    };


    /**
     * Asks for READ_PHONE_STATE through Dexter. When a rationale would be shown, the request
     * simply continues so the system prompt appears again. A permanent denial shows a toast and
     * opens this app's settings page. onSameThread delivers the callbacks on the calling thread.
     */
    private void requestRunTimePermission() {

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_PHONE_STATE

                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {

                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // tell the user and open the app settings
                    Toast.makeText(SingtelLoginActivity.this, "This app needs permission to use this feature. You can grant them in app settings.",
                            Toast.LENGTH_LONG).show();
                    openSettings();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread()
                .check();
    }

    /**
     * Offers the same settings page through a confirmation dialog; Cancel only closes it.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // Opens the system details screen for this app, addressed by a "package" URI built from
        // getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }


    /**
     * Reports the App Events standard completed-registration event, with the given method as its
     * registration-method parameter; signup_handler passes "app".
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * Any pause finishes this screen: starting the next activity, opening app settings, or leaving
     * the app. The screen is therefore never returned to through back navigation. Request threads
     * still in flight deliver to handlers of the finished activity, so its progress dialog is
     * closed here, while its window still exists, and their later dismiss does nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // pd is still null if no request has run yet.
        if (pd != null) {
            pd.dismiss();
        }
        finish();
    }

}
