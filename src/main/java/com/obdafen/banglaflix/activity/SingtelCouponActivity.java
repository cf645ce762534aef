/*
 * Lets the signed-in user redeem a coupon or sign out. Submitting non-empty text shows a
 * non-cancelable dialog, and RequestThreadVcode posts the coupon with the user's number.
 * vcode_handler then parses the JSON array reply on the main thread; when userinfo contains "1" it
 * stores the play flag and pack code and opens MainActivity. "Try another" asks for confirmation,
 * then RequestThreadLogout sends a logout request with the device fields. On success handlerlogout
 * clears local user data and opens SingtelLoginActivity. Each worker writes a field (val_vcode or
 * val) that its handler reads afterwards, and both flows share the dialog field pd.
 */
package com.obdafen.banglaflix.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.bean.SubJson;
import com.obdafen.banglaflix.fragment.HomeFragment;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingtelCouponActivity extends AppCompatActivity {
    private static final String TAG = "SingtelCouponActivity";
    private EditText et_coupon;
    private String coupon;
    private ProgressDialog pd;
    private TextView tv_coupon_submit, tv_tryAnother;
    private CardView cv_coupon;
    /**
     * Raw coupon reply. It is reset to null when the request throws, so the handler skips parsing.
     */
    private String val_vcode = null;
    private String res;
    private String val;
    private List<SubJson> jsonSdp;
    private int play = 0;
    private String userinfo;
    private String packcode;
    private String message;

    Handler vcode_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed first so it closes even when parsing fails.
            pd.dismiss();
            try {
                // Replies of ten characters or fewer are ignored without any message to the user.
                if (val_vcode != null && val_vcode.length() > 10) {
                    JSONArray json = new JSONArray(val_vcode);
                    // Each object overwrites the same fields, so the last object in the array
                    // decides the outcome.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject c = json.getJSONObject(i);
                        userinfo = c.getString("userinfo");
                        message = c.getString("response");
                        play = c.getInt("play");
                        packcode = c.getString("packcode");
                    }
                    // Only a userinfo containing "1" saves the entitlement and moves on to
                    // MainActivity. The server's message is shown as a toast in both cases.
                    if (userinfo.contains("1")) {
                        CheckUserInfo.setUserCanPlay(getApplicationContext(), play);
                        CheckUserInfo.setUserPackCode(getApplicationContext(), packcode);
                        SingtelCouponActivity.this.finish();
                        Intent intent = new Intent(SingtelCouponActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    Toast.makeText(SingtelCouponActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.d("Tag", "Error while get from signup");
            }
        }
    };


    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singtel_coupon);
        cv_coupon = findViewById(R.id.coupon);
        tv_coupon_submit = findViewById(R.id.coupon_btnSubmit);
        tv_tryAnother = findViewById(R.id.tryanother);
        et_coupon = findViewById(R.id.edtTxtMobileNumbercoupon);

        tv_coupon_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon = et_coupon.getText().toString().trim();
                // The text is trimmed before the check, so input made only of spaces is rejected
                // as well.
                if (coupon.length() == 0) {
                    Toast.makeText(SingtelCouponActivity.this, "Please enter valid coupon number", Toast.LENGTH_LONG).show();
                } else {
                    requestCouponSubmit();
                }

            }
        });

        tv_tryAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SingtelCouponActivity.this);
                builder.setMessage("Are you sure? You will be Sign Out from +" + CheckUserInfo.getUserMsisdn());

                builder.setCancelable(false)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RequestForLogout();
                            }
                        })


                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    public void requestCouponSubmit() {
        try {
            // A new dialog replaces pd each time. This one cannot be cancelled, so the user waits
            // until vcode_handler dismisses it.
            pd = new ProgressDialog(SingtelCouponActivity.this, ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Sending Request...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
            new RequestThreadVcode().start();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured callApi");
        }
    }
    public class RequestThreadVcode extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    val_vcode = ServerUtilities.requestForPostCoupon(SingtelCouponActivity.this, CheckUserInfo.getUserMsisdn(), coupon);
                } catch (Exception e) {
                    val_vcode = null;
                    Log.d("TAG", "Error Occured");
                }
            }
            vcode_handler.sendEmptyMessage(0);
        }
    }
    public void RequestForLogout() {
        try {
            // Unlike the coupon dialog this one is cancelable, but handlerlogout still calls
            // dismiss on it.
            pd = new ProgressDialog(SingtelCouponActivity.this, 0);
            pd.setMessage("Logging Out ...");
            pd.setIndeterminate(false);
            pd.setCancelable(true);
            pd.show();
            new SingtelCouponActivity.RequestThreadLogout().start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }
    }
    public class RequestThreadLogout extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // The second-to-last argument is "yes" only when the number is valid for the
                    // country HLR and no PIN code is stored. Otherwise it is an empty string.
                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr()) && CheckUserInfo.getUserPinCode().length() <= 0) {
                        val = ServerUtilities.requestForLogout(SingtelCouponActivity.this, CheckUserInfo.getUserMsisdn(), CheckUserInfo.getUserPinCode(), CheckUserInfo.deviceId, CheckUserInfo.imei, CheckUserInfo.imsi, CheckUserInfo.softwareVersion, CheckUserInfo.simSerialNumber, CheckUserInfo.operator, CheckUserInfo.operatorName, CheckUserInfo.brand, CheckUserInfo.model, CheckUserInfo.release, CheckUserInfo.sdkVersion, CheckUserInfo.versionCode, "yes", "logout");
                    } else
                        val = ServerUtilities.requestForLogout(SingtelCouponActivity.this, CheckUserInfo.getUserMsisdn(), CheckUserInfo.getUserPinCode(), CheckUserInfo.deviceId, CheckUserInfo.imei, CheckUserInfo.imsi, CheckUserInfo.softwareVersion, CheckUserInfo.simSerialNumber, CheckUserInfo.operator, CheckUserInfo.operatorName, CheckUserInfo.brand, CheckUserInfo.model, CheckUserInfo.release, CheckUserInfo.sdkVersion, CheckUserInfo.versionCode, "", "logout");

                } catch (Exception e) {

                    // On an exception, val keeps whatever it held before, null on a first attempt,
                    // and the handler acts on that value.
                    Log.d("TAG", "Error Occured RequestThreadLogout");
                }
            }
            handlerlogout.sendEmptyMessage(0);
        }

    }
    Handler handlerlogout = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            pd.dismiss();
            try {
                if (val != null) {

                    // As with the coupon reply, the last object sets res and message.
                    JSONArray json = new JSONArray(val);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject c = json.getJSONObject(i);
                        res = c.getString("result");
                        message = c.getString("changetext");
                    }


                    // Any result containing "success" counts as a logout. The shared home list and
                    // the stored user data are cleared before the login screen opens.
                    if (res.contains("success")) {
                        // Replaces the static home list with an empty one, so data for the
                        // signed-out user is not kept there.
                        HomeFragment.allDataSet = new ArrayList<>();
                        CheckUserInfo.init(SingtelCouponActivity.this);
                        CheckUserInfo.deleteCache(SingtelCouponActivity.this);
                        CheckUserInfo.removeUserInfo(SingtelCouponActivity.this);
                        Toast.makeText(SingtelCouponActivity.this, message, Toast.LENGTH_SHORT).show();

                        SingtelCouponActivity.this.finish();
                        Intent intent = new Intent(SingtelCouponActivity.this, SingtelLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SingtelCouponActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else if (val == null) {
                    // Shown when no reply was received, such as when the first logout request
                    // threw.
                    Toast.makeText(SingtelCouponActivity.this, "Can not process your request now. Try Later.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
