/*
 * Static helpers with no shared state, each either constructing one Android platform object from
 * its arguments or forwarding a single call to a given view, so callers reach each of these API
 * calls through one method and no call order is required.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

import androidx.media3.ui.DefaultTimeBar;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builds a content-URI trigger for a job, passing the URI and the flag bits through unchanged.
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Wraps width, height and frame rate as a codec performance point, with no range checking done
     * here.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static SurfaceControl.Transaction newSurfaceControlTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static SurfaceSyncGroup newSurfaceSyncGroup(String name) {
        return new SurfaceSyncGroup(name);
    }

    public static void m_2() {
    }

    /**
     * Hands the rectangle list straight to the time bar; a null bar throws NullPointerException
     * before anything else happens.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar defaultTimeBar, List rects) {
        defaultTimeBar.setSystemGestureExclusionRects(rects);
    }

    /**
     * Forwards all six styling arguments to the pager in the order received.
     */
    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
