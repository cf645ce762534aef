// Stand-in for com.tomer:fadingtextview's FadingTextView, which no registry here serves.
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for com.tomer:fadingtextview (not served by the registry): a TextView that fades
 * through the texts of a string array, one every few seconds.
 */
public class FadingTextView extends TextView {
    private static final long SHOW_MS = 3000;
    private CharSequence[] texts;
    private int index;

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(int arrayRes) {
        texts = getResources().getTextArray(arrayRes);
        index = 0;
        setText(texts[0]);
        removeCallbacks(next);
        postDelayed(next, SHOW_MS);
    }

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(300).withEndAction(() -> {
                index = (index + 1) % texts.length;
                setText(texts[index]);
                animate().alpha(1f).setDuration(300);
            });
            postDelayed(this, SHOW_MS);
        }
    };
}
