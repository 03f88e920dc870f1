// Stand-in for the ad SDKs' shared parts (a helper of the stand-ins under stubs/sdk, not a class
// of any SDK): the placeholder ad view (a solid coloured block with the word "广告"), the
// splash that shows it for a few seconds, the full-screen and video "players" (a dialog showing
// that block), the fixed eCPM every stand-in bids, and main-thread posting so callbacks arrive
// later, as the real SDKs deliver them. No network.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class StandInAd {
    /** The eCPM (in fen) every stand-in ad bids and reports. */
    public static final int PRICE = 3000;
    /** How long the stand-in "video" must stay open to count as watched. */
    public static final long VIDEO_MS = 3000;
    /** How long a stand-in splash stays before it is dismissed. */
    public static final long SPLASH_MS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAd() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A request without a slot id fails, as it does with the real SDKs. */
    public static boolean noSlot(String slotId) {
        return slotId == null || slotId.trim().length() == 0;
    }

    /** The placeholder ad: a solid block with the word; a tap runs onClick when given. */
    public static TextView view(Context context, String word, final Runnable onClick) {
        TextView v = new TextView(context);
        v.setText(word);
        v.setTextColor(Color.WHITE);
        v.setTextSize(18);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(0xFF4A90D9);
        v.setMinHeight((int) (90 * context.getResources().getDisplayMetrics().density));
        if (onClick != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick.run();
                }
            });
        }
        return v;
    }

    /** Runs onShow the first time view is attached to a window (the ad was on screen). */
    public static void onShown(View view, final Runnable onShow) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Puts the placeholder in container, full size (a tap runs onClick), and after SPLASH_MS takes
     * it away and runs onDismiss.
     */
    public static void showSplash(final ViewGroup container, Runnable onClick, final Runnable onDismiss) {
        container.removeAllViews();
        container.addView(view(container.getContext(), "广告", onClick),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MAIN.postDelayed(() -> {
            container.removeAllViews();
            onDismiss.run();
        }, SPLASH_MS);
    }

    /** Shows the placeholder full screen; onShow runs once it is up, onClose when it is closed. */
    public static void showFullScreen(Activity activity, Runnable onShow, Runnable onClick, Runnable onClose) {
        showVideo(activity, onShow, onClick, null, onClose);
    }

    /**
     * As showFullScreen, and onWatched runs after VIDEO_MS if the dialog is still open then
     * (the "video" was watched to the end). Closing it earlier gives no reward.
     */
    public static void showVideo(Activity activity, Runnable onShow, Runnable onClick, final Runnable onWatched,
                                 final Runnable onClose) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view(activity, onWatched == null ? "广告" : "广告 视频", onClick))
                .setPositiveButton("关闭", null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        dialog.show();
        if (onShow != null) {
            onShow.run();
        }
        if (onWatched != null) {
            MAIN.postDelayed(() -> {
                if (dialog.isShowing()) {
                    onWatched.run();
                }
            }, VIDEO_MS);
        }
    }
}
