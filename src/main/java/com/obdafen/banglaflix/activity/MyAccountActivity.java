/*
 * Shows the stored number and pack code of the logged-in user from CheckUserInfo, which must
 * already be initialised; with no user stored, both read as empty after their labels.
 */
package com.obdafen.banglaflix.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.others.CheckUserInfo;

/**
 * The logged-in user's account: number and pack.
 */
public class MyAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        ((TextView) findViewById(R.id.tv_account_number)).setText("Number: " + CheckUserInfo.getUserMsisdn());
        ((TextView) findViewById(R.id.tv_account_pack)).setText("Pack: " + CheckUserInfo.getUserPackCode());
    }
}
