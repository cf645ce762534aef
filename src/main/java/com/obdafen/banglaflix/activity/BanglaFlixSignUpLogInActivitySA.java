package com.obdafen.banglaflix.activity;

/**
 * The sign-up and log-in screen, which SingtelLoginActivity holds.
 */
public class BanglaFlixSignUpLogInActivitySA extends SingtelLoginActivity {
}
