/*
 * Builds the profile screen: the stored phone number with a Log Out or Login Now action, an avatar
 * chosen by country code, and a menu of Feedback, My Favourites and, outside SG, My Account, each
 * opened only for a valid stored number. Login is routed to one of two sign-up activities chosen
 * from the country code. A confirmed log out runs RequestForLogout, which shows pd and starts
 * RequestThreadLogout. That thread stores the server reply in val and signals handlerlogout, which
 * parses it and on success clears cached data and user info, then finishes the activity. The login
 * labels are set in onCreateView and set again in onResume.
 */
package com.obdafen.banglaflix.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.activity.BanglaFlixSignUpLogInActivity;
import com.obdafen.banglaflix.activity.BanglaFlixSignUpLogInActivitySA;
import com.obdafen.banglaflix.activity.ChangePasswordActivity;
import com.obdafen.banglaflix.activity.FeedBackActivity;
import com.obdafen.banglaflix.activity.MyAccountActivity;
import com.obdafen.banglaflix.activity.MyListActivity;
import com.obdafen.banglaflix.adapter.CustomDrawerAdapter;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.DrawerItem;
import com.obdafen.banglaflix.others.ServerUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    CustomDrawerAdapter adapter;
    /**
     * The order of items added here sets the list positions that onItemClick tests.
     */
    List<DrawerItem> dataList;
    private String tag;
    private TextView tv_userName;
    private TextView userNumber;
    private TextView tv_SignInUp;
    private RelativeLayout mUserDrawer;
    private RelativeLayout mRelativeDrawer;
    private ImageView iv_profile;
    /**
     * val holds the raw logout reply written by the worker thread; res and message are read from
     * it by handlerlogout.
     */
    private String val, res, message, res_fcm;
    /**
     * Created in RequestForLogout and dismissed by handlerlogout.
     */
    private ProgressDialog pd;
    private ListView mDrawerList;
    /**
     * Created with the fragment, so it handles messages on the looper of the thread that
     * constructs the fragment and can touch views and toasts there.
     */
    Handler handlerlogout = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before parsing so the dialog closes whatever the reply is; pd is set,
            // because the thread that sends this message starts only after pd is shown.
            pd.dismiss();
            try {
                if (val != null) {
                    // The reply is read as a JSON array of objects with result and changetext;
                    // each pass overwrites res and message, so with two elements the second one's
                    // values are used.
                    JSONArray mainObj = new JSONArray(val);
                    for (int i = 0; i < mainObj.length(); i++) {
                        JSONObject jsonobject = mainObj.getJSONObject(i);
                        res = jsonobject.getString("result");
                        message = jsonobject.getString("changetext");
                    }
                    // A substring test, so any result text containing "success" counts; if the
                    // array was empty and res was never set, the NullPointerException goes to the
                    // catch and nothing is shown.
                    if (res.contains("success")) {
                        // HomeFragment's shared list is replaced with an empty one before the
                        // stored user info is removed.
                        HomeFragment.allDataSet = new ArrayList<>();
                        CheckUserInfo.init(getActivity());
                        CheckUserInfo.deleteCache(getActivity());
                        CheckUserInfo.removeUserInfo(getActivity());

                        Toast.makeText(
                                getActivity(),
                                message,
                                Toast.LENGTH_SHORT).show();
                        // The host activity is closed after the toast is queued, so the screen
                        // showing the logged-in state goes away.
                        getActivity().finish();


                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // val is null when the request threw, because the worker clears it in that
                    // case, or when the request returned null.
                    Toast.makeText(getActivity(), "Can not process your request now. Try Later.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Parse errors are only printed; the dialog is already closed and no message is
                // shown.
                e.printStackTrace();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container,
                false);

        tv_userName = rootView
                .findViewById(R.id.txt_user_name_drawer);
        userNumber = rootView
                .findViewById(R.id.txt_user_number_drawer);
        tv_SignInUp = rootView
                .findViewById(R.id.tv_signInUp);
        iv_profile = rootView
                .findViewById(R.id.iv_profile);

        // Codes are matched with contains, so any code string that includes "BD" matches; SA gets
        // its own image and every other code gets the same image as BD.
        if (CheckUserInfo.getCountryHlr().contains("BD")) {
            iv_profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
        } else if (CheckUserInfo.getCountryHlr().contains("SA")) {
            iv_profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        } else {
            iv_profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
        }
        // The avatar only reacts for SA users: a valid number opens the change-password screen, an
        // invalid one shows a toast, and for other countries the tap does nothing.
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUserInfo.getCountryHlr().contains("SA")){
                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(), "Please Login and Retry !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        dataList = new ArrayList<DrawerItem>();
        mDrawerList = rootView.findViewById(R.id.left_drawer);

        dataList.add(new DrawerItem("Feedback", R.drawable.ic_feedback));
        dataList.add(new DrawerItem("My Favourites", R.drawable.ic_mylist));

        // For SG only two items are added, so position 2 never reaches onItemClick there.
        if (!CheckUserInfo.getCountryHlr().contains("SG")) // hide the my account
            dataList.add(new DrawerItem("My Account", R.drawable.ic_myaccount));

        adapter = new CustomDrawerAdapter(getActivity(),
                com.obdafen.banglaflix.R.layout.custom_drawer_item, dataList);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions map to the order items were added: 0 is Feedback, 1 is My Favourites,
                // 2 is My Account.
                if (position == 0) { // FeedBack drawer

                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                        Intent intent = new Intent(getActivity(),
                                FeedBackActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Please login to send your feedback", Toast.LENGTH_LONG).show();
                        // fireLogin opens a screen only for BD or SA codes; for other countries
                        // the user sees only the toast.
                        fireLogin();
                    }
                } else if (position == 1) { // my list

                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                        Intent intent = new Intent(getActivity(),
                                MyListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Please login to get your favourite list", Toast.LENGTH_LONG).show();
                        fireLogin();
                    }
                } else if (position == 2) {

                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                        Intent intent = new Intent(getActivity(),
                                MyAccountActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Please login to view account history", Toast.LENGTH_LONG).show();
                        fireLogin();
                    }
                }
            }
        });

        // Any exception thrown by the user-info checks is treated as logged out.
        try {
            if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                userNumber.setText(CheckUserInfo.getUserMsisdn());
                tv_SignInUp.setText("Log Out");
            } else {
                userNumber.setText("User not logged in !");
                tv_SignInUp.setText("Login Now");
            }

        } catch (Exception e) {
            userNumber.setText("User not logged in !");
            tv_SignInUp.setText("Login Now");
            Log.d("Tag", "server_msisdn is empty");
        }

        // One label drives both actions: with a valid number it asks to confirm logout, otherwise
        // it opens the login screen for the user's country.
        tv_SignInUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Are you sure want to Sign Out?");
                        // Not cancelable, so the dialog closes only through Confirm or Cancel.
                        builder.setCancelable(false)
                                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Trigger the request
                                        RequestForLogout();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Codes are tested in order and the first match wins: SA, KW, AE and BH
                        // open the SA sign-up activity, while BD and any other code open the
                        // default one.
                        if (CheckUserInfo.getCountryHlr().contains("BD")){
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivity.class);
                            startActivity(intent);
                        }else if (CheckUserInfo.getCountryHlr().contains("SA")){
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivitySA.class);
                            startActivity(intent);
                        }else if (CheckUserInfo.getCountryHlr().contains("KW")){
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivitySA.class);
                            startActivity(intent);
                        }else if (CheckUserInfo.getCountryHlr().contains("AE")){
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivitySA.class);
                            startActivity(intent);
                        }else if (CheckUserInfo.getCountryHlr().contains("BH")){
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivitySA.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.d("Tag", "Sign Up Button click error");
                }
            }
        });


        return rootView;
    }

    /**
     * Opens the login screen for BD or SA codes and does nothing for any other code.
     */
    public void fireLogin() {
        if (CheckUserInfo.getCountryHlr().contains("BD")) {
            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivity.class);
            startActivity(intent);
        } else if (CheckUserInfo.getCountryHlr().contains("SA")) {
            Intent intent = new Intent(getActivity(), BanglaFlixSignUpLogInActivitySA.class);
            startActivity(intent);
        }
    }

    /**
     * Repeats the label check from onCreateView so the labels are up to date when the user comes
     * back from a login screen without the view being rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())) {
                userNumber.setText(CheckUserInfo.getUserMsisdn());
                tv_SignInUp.setText("Log Out");
            } else {
                userNumber.setText("User not logged in !");
                tv_SignInUp.setText("Login Now");
            }

        } catch (Exception e) {

            userNumber.setText("User not logged in !");
            tv_SignInUp.setText("Login Now");
            Log.d("Tag", "server_msisdn is empty");
        }
    }

    public void RequestForLogout() {
        try {
            pd = new ProgressDialog(getActivity(), 0);
            pd.setMessage("Logging Out ...");
            pd.setIndeterminate(false);
            // Cancelling only hides the dialog; the thread keeps running and the handler still
            // processes the reply.
            pd.setCancelable(true);
            pd.show();
            // Trigger thread
            RequestThreadLogout t = new RequestThreadLogout();
            t.start();
        } catch (Exception e) {
            Log.d("TAG", "Error in Requested Thread");
        }

    }

    public class RequestThreadLogout extends Thread {
        @Override
        public void run() {

            synchronized (this) {
                try {
                    // With a valid number and an empty stored PIN the request carries "yes" as its
                    // flag; in every other case it carries an empty string, and all other
                    // arguments are the same.
                    if (CheckUserInfo.isValidPhoneNumber(CheckUserInfo.getUserMsisdn(), CheckUserInfo.getCountryHlr())
                            && CheckUserInfo.getUserPinCode().length() <= 0) {
                        // The device details are read from CheckUserInfo's static fields at the
                        // moment of the call.
                        val = ServerUtilities.requestForLogout(getActivity(),CheckUserInfo.getUserMsisdn(), CheckUserInfo.getUserPinCode(),
                                CheckUserInfo.deviceId,
                                CheckUserInfo.imei,
                                CheckUserInfo.imsi,
                                CheckUserInfo.softwareVersion,
                                CheckUserInfo.simSerialNumber,
                                CheckUserInfo.operator,
                                CheckUserInfo.operatorName, CheckUserInfo.brand,
                                CheckUserInfo.model,
                                CheckUserInfo.release,
                                CheckUserInfo.sdkVersion,
                                CheckUserInfo.versionCode, "yes","logout");
                    } else {

                        val = ServerUtilities.requestForLogout(getActivity(),CheckUserInfo.getUserMsisdn(), CheckUserInfo.getUserPinCode(),
                                CheckUserInfo.deviceId,
                                CheckUserInfo.imei,
                                CheckUserInfo.imsi,
                                CheckUserInfo.softwareVersion,
                                CheckUserInfo.simSerialNumber,
                                CheckUserInfo.operator,
                                CheckUserInfo.operatorName, CheckUserInfo.brand,
                                CheckUserInfo.model,
                                CheckUserInfo.release,
                                CheckUserInfo.sdkVersion,
                                CheckUserInfo.versionCode, "","logout");
                    }

                } catch (Exception e) {
                    // On failure val is cleared, so the handler shows the failure notice rather
                    // than an earlier reply.
                    val = null;
                    Log.d("TAG", "Error Occured RequestThreadLogout");
                }
            }

            // Sent after the try on both success and failure, so the handler always runs and
            // closes pd.
            handlerlogout.sendEmptyMessage(0);
        }
    }
}
