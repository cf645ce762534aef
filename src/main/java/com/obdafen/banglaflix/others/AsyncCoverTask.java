package com.obdafen.banglaflix.others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from its URL; the result is null when it cannot be fetched.
 */
public class AsyncCoverTask extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d("TAG", "Error loading cover " + e);
            return null;
        }
    }
}
