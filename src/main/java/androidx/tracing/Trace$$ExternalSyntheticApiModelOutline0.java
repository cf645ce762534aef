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

/**
 * Each method holds one call to a platform API that is newer than some supported Android releases,
 * so the reference resolves only when that method runs. Callers must check the SDK level before
 * calling.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    public static SurfaceControl.Transaction m() {
        return new SurfaceControl.Transaction();
    }

    /**
     * SurfaceSyncGroup exists only from API 34.
     */
    public static SurfaceSyncGroup m(String str) {
        return new SurfaceSyncGroup(str);
    }

    public static void m_2() {
    }

    /**
     * View.setSystemGestureExclusionRects exists only from API 29.
     */
    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
