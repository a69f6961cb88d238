/*
 * A task meant to run repeatedly that counts runs and reports play time. The first run reports a
 * count and client time saved by an earlier session. Each later run saves the running count and
 * the current time in seconds to shared preferences, and every fifth such run also reports them.
 */
package com.teldelin.gamesdk.timer;

import android.content.Context;
import android.text.TextUtils;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

public class PlayTimeTracker implements Runnable {
    private final String totalTimeKey = "total_time";
    private final String lastClientTimeKey = "last_client_time";
    private boolean firstRun = true;
    /**
     * Starts at 1 and is reset after each report, so it counts runs since the last report.
     */
    private int reportCount = 1;
    private Context context;

    public PlayTimeTracker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (firstRun) {
            String totalTime = SharedPreferencesUtils.getString(context, totalTimeKey);
            String lastClientTime = SharedPreferencesUtils.getString(context, lastClientTimeKey);
            if (!TextUtils.isEmpty(totalTime) && !TextUtils.isEmpty(lastClientTime)) {
                // A stored "5" is a count that was already reported when it was saved, so sending
                // it again is skipped.
                if (!totalTime.equals("5")) {
                    AccountManager.reportPlayTime(context, totalTime, lastClientTime);
                }
            }
            firstRun = false;
        } else {
            // Seconds, not milliseconds, are saved and reported.
            long clientTime = System.currentTimeMillis() / 1000;
            SharedPreferencesUtils.setString(context, totalTimeKey, reportCount + "");
            SharedPreferencesUtils.setString(context, lastClientTimeKey, clientTime + "");
            // Trace: the later runs save 1, 2, 3, 4, then 5 and report. The count is then set to 0
            // and incremented, so the next run saves 1 again.
            if (reportCount >= 5) {
                AccountManager.reportPlayTime(context, reportCount + "", clientTime + "");
                reportCount = 0;
            }
            reportCount++;
        }
    }
}
