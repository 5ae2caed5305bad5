/*
 * Wraps a click listener so that clicks within INTERVAL milliseconds of the last accepted click
 * are dropped.
 */
package com.example.jhuishou.tools;

import android.os.SystemClock;
import android.view.View;

public class DoubleClickHelper {

    private static final long INTERVAL = 500;

    //防止重复点击：500毫秒内的第二次点击无效
    public static void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Each call builds its own listener, so this state is per view; -1 means no click yet,
            // and ignored clicks leave it unchanged. Uptime ignores wall-clock changes.
            private long lastClick = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (lastClick >= 0 && now - lastClick < INTERVAL) {
                    return;
                }
                lastClick = now;
                listener.onClick(v);
            }
        });
    }
}
