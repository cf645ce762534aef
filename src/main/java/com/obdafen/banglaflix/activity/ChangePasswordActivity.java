/*
 * Lets the signed-in user change their password by posting the old and new values to a server
 * endpoint. The button's listener trims the three fields, checks connectivity, rejects a new
 * password equal to the stored pin code or one that differs from its confirmation, and then calls
 * requestForChangePassword. That method shows a progress dialog and queues a Volley POST; the
 * success callback passes the body to makeJsonArrayRequest, which on a success result stores the
 * new pin through CheckUserInfo and closes the screen, while a Volley error shows a pop-up. Both
 * callbacks dismiss the progress dialog through hideDialog.
 */
package com.obdafen.banglaflix.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.others.CheckUserInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText et_oldPassword, et_newPassword, et_confirmPassword;
    TextView btn_changePassword;
    /**
     * status and message are overwritten from each server response.
     */
    String post_oldPassword, post_newPassword, post_confirmPassword,status="",message="";
    ProgressDialog pDialog;
    /**
     * Form field names sent in the POST body by getParams.
     */
    public static final String KEY_NEW_PASSWARD="newpassword";
    public static final String KEY_OLD_PASSWARD="oldpassword";
    public final static String MSISDN = "msisdn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();

        btn_changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*    Update password     */
                post_oldPassword = et_oldPassword.getText().toString().trim();
                post_newPassword = et_newPassword.getText().toString().trim();
                post_confirmPassword = et_confirmPassword.getText().toString().trim();
                if (!isOnline(ChangePasswordActivity.this)) {
                    showAlertDialog(ChangePasswordActivity.this, "Connection Failed",
                            "Please Check Your Internet Connection");
                } else {
                    // The stored pin is compared with the new password, so choosing the current
                    // password again is caught locally, before any request is sent.
                    if (CheckUserInfo.getUserPinCode().equals(post_newPassword)) {
                        Toast.makeText(ChangePasswordActivity.this, "You are using an old password. Use a new one.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Only when both checks pass is a request sent; otherwise a toast names
                        // the problem and the fields keep what was typed.
                        if (post_newPassword.equals(post_confirmPassword)) {
                            requestForChangePassword(post_oldPassword,post_newPassword);
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, "Confirm password didn't match with your new password",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The passwords are final parameters so that getParams, which Volley calls later on its own
     * thread, sends the values from this click.
     */
    public void requestForChangePassword(final String post_oldPassword, final String post_newPassword) {
        pDialog = new ProgressDialog(ChangePasswordActivity.this);
        pDialog.setMessage("Sending Request...");
        pDialog.show();
        // The host value is joined directly to the file name, so it must end with a slash to form
        // a valid path.
        String changePassURL="https://"+ CheckUserInfo.getHlrUrl()+"flix_changepass.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, changePassURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ReviewPost Response: ", response.toString());
                // Parsing runs before hideDialog; on success finish has already been called, and
                // the dialog is still dismissed afterward.
                makeJsonArrayRequest((response.toString()));
                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Show Pop-Up For Try Again
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ChangePasswordActivity.this);
                // Any VolleyError lands here, including timeouts and HTTP error statuses; the
                // server's answer on a wrong old password comes through onResponse.
                builder1.setMessage("Couldn't Process your request now. Please Try Again");
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder1.show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String oldPass =post_oldPassword;
                String newPass =post_newPassword;
                // The msisdn is read when Volley builds the body, not when the button is clicked.
                String msisdn=CheckUserInfo.getUserMsisdn();
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_OLD_PASSWARD, oldPass);
                params.put(KEY_NEW_PASSWARD, newPass);
                params.put(MSISDN, msisdn);
                return params;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // protocolCharset is set to utf-8 when the request object is built, so the
                    // body is decoded as UTF-8; the charset from the response headers is used only
                    // when the field is null.
                    parsed = protocolCharset != null ? new String(response.data, protocolCharset)
                            : new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset.
                    parsed = new String(response.data);
                }
                // Cache metadata comes from the response headers.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
            protected String protocolCharset = "utf-8";
        };
        // Set retry policy
        int socketTimeout = 5000;
        // 5000 ms is the timeout of the first attempt; Volley's default retry count and backoff
        // multiplier decide how many more attempts follow and how much each timeout grows.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        Volley.newRequestQueue(ChangePasswordActivity.this).add(strReq);
    }
    //JSON object handler
    private void makeJsonArrayRequest(final String modelToJson) {
        try {
            // The body must be a single JSON object; a non-JSON body throws here and ends in the
            // failure toast.
            JSONObject temp = new JSONObject(modelToJson);
            // The response must be an object with "result" and "message". A missing key throws,
            // leaving the activity open with the failure toast below.
            status = temp.getString("result");
            message=temp.getString("message");
            // A substring test on result: a value containing success saves the new pin and
            // finishes the screen, and any other value keeps it open; the server's message is
            // shown in both cases.
            if(status.contains("success")) {
                CheckUserInfo.updatePinCode(getApplicationContext(),post_newPassword);
                finish();
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Couldn't Process your request now. Please Try Again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * pDialog is set in requestForChangePassword before the request is queued, so it is non-null
     * whenever a callback reaches this.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public void init(){
        et_oldPassword = findViewById(R.id.et_password_old);
        et_newPassword = findViewById(R.id.et_password_new);
        et_confirmPassword = findViewById(R.id.et_password_confirm);
        btn_changePassword = findViewById(R.id.btnChangePassword);
    }

    /**
     * Static so it needs only a Context, not this activity's state.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which gives false; a network
        // that is still connecting counts as online.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }
    public void showAlertDialog(Context context, String title, String message) {
        // Offers three ways out of the offline state: open mobile data settings, open the Wi-Fi
        // picker, or just close the dialog.
        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Use Mobile Data",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                                Intent intent = new Intent();
                                // Targets the data usage screen of the system settings app by its
                                // explicit component name.
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Exit",
                        new DialogInterface.OnClickListener() {
                            // Does nothing, so this button only closes the dialog.
                            public void onClick(DialogInterface dialog,
                                int which) {
                            }
                        })
                .setNeutralButton("Enable Wif",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                                // Opens the system's Wi-Fi network picker through its action
                                // string.
                                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        })
                .create().show();
    }
}
