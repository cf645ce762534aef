/*
 * Invoke shows a progress dialog and starts RequestThread, which fetches the banner bitmap into
 * cover and the promo text into response, then signals handler. The handler closes the dialog,
 * hides the banner when no bitmap arrived, and shows the text or a no-connection toast.
 */
package com.obdafen.banglaflix.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.others.AsyncCoverTask;
import com.obdafen.banglaflix.others.CheckUserInfo;
import com.obdafen.banglaflix.others.HTTPGateway;

/**
 * Shows a promo banner image and promo text, both fetched on a background thread when the fragment
 * is created.
 */
public class TopBannerFragment extends Fragment {
    private ProgressDialog pd;
    Bitmap cover = null;

    public static final String FRAGMENT_TAG = "TopBannerFragment";

    private ImageView promo;
    private TextView tv_promo;
    String PROMO_URL;
    private String response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promo_text,
                container, false);

        CheckUserInfo.setCurrentSection(getActivity(), "video");

        try {

            // If this throws, PROMO_URL stays null and is still passed to the cover task.
            PROMO_URL = CheckUserInfo.getPromoUrl();

        } catch (Exception e) {
            Log.d("TAG", "Error in PROMO_URL");
        }

        promo = rootView.findViewById(R.id.promoBanner);
        tv_promo = rootView.findViewById(R.id.promo_text);

        // Fetches on first creation, and again when restored from saved state, because the new
        // instance then holds neither image nor text.
        if (savedInstanceState == null || response == null) {

            Invoke();
        }

        return rootView;
    }

    public void Invoke() {
        try {
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("Loading Please Wait ...");
            pd.setIndeterminate(false);
            pd.setCancelable(true);
            pd.show();
            // Trigger thread
            RequestThread t = new RequestThread();
            t.start();
        } catch (Exception e) {
            Log.d("TAG", "Error Occured");
        }
    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // pd is set here, because the thread that sends this message is started only after pd
            // is shown.
            pd.dismiss();
            if (cover == null) {
                promo.setVisibility(View.GONE);
            } else {
                promo.setVisibility(View.VISIBLE);
                promo.setImageBitmap(cover);
            }

            if (response != null) {

                tv_promo.setText(response);

            } else if (getActivity() != null) {

                // A fragment already gone from its screen shows no toast.
                Toast.makeText(getActivity(),
                        "No Internet Connection, Please Try Again Later.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public class RequestThread extends Thread {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // The worker thread gets its own looper before the fetch; loop() is never called, so
            // no messages are processed on it.
            Looper.prepare();
            synchronized (this) {

                try {
                    // get() blocks this worker until the cover task finishes, so the text request
                    // starts only after the image step.
                    cover = (Bitmap) new AsyncCoverTask()
                            .execute(PROMO_URL).get();
                    // Both fetches share one try: if the image step throws, response stays null
                    // and the handler shows the toast.
                    response = HTTPGateway
                            .getHttpResponseString("PromoText");

                } catch (Exception e) {
                    Log.d("TAG", "Error in request thread");
                }
            }

            // Sent on success and on failure, so the dialog is always closed.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Closes a still-showing dialog when the fragment is destroyed before the handler has run.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }
}
