/*
 * Takes the feedback the user types, ignores blank input, and sends it with the stored number to
 * the server on a worker thread. The reply returns to the main thread through a handler. There its
 * message is shown as a toast and the screen closes. A reply that cannot be read leaves the screen
 * open with a generic toast.
 */
package com.obdafen.banglaflix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.ServerUtilities;

import org.json.JSONObject;

/**
 * Sends the logged-in user's feedback text to the server and shows its reply.
 */
public class FeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText et_feedback = findViewById(R.id.et_feedback);
        // Toasts and finish must run on the main thread, so the worker posts its result through
        // this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        findViewById(R.id.btn_feedback_send).setOnClickListener(v -> {
            // Trimmed, so input made only of spaces counts as empty and is never sent.
            final String text = et_feedback.getText().toString().trim();
            if (text.length() == 0) {
                Toast.makeText(this, "Please write your feedback", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(() -> {
                // ServerUtilities returns the reply directly, so the call is made on this worker
                // thread and the screen stays responsive.
                String val = ServerUtilities.requestForFeedback(this, CheckUserInfo.getUserMsisdn(), text);
                handler.post(() -> {
                    try {
                        // Parsing throws, and the catch runs, when the reply is not a JSON object
                        // with a message string; the screen then stays open for another try.
                        Toast.makeText(this, new JSONObject(val).getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(this, "Can not process your request now. Try Later.", Toast.LENGTH_LONG).show();
                    }
                });
            }).start();
        });
    }
}
