/*
 * On application start, replaces two older notification channels with one silent, badge-free
 * channel, then posts a StartupTask to the "siag-domestic" queue of TaskScheduler.
 */
package lol.siag.link;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import unnamed.StartupTask;
import unnamed.TaskScheduler;

/**
 * Application 入口类。
 *
 * onCreate 创建通知渠道，并把启动任务交给 siag-domestic。
 */
public final class SiagApp extends Application {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // 删除旧的通知渠道，创建当前使用的渠道
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.deleteNotificationChannel("siaglink_status");
        manager.deleteNotificationChannel("siaglink_vpn");

        // Android keeps a channel's sound and vibration once it exists, so these settings only
        // take effect under this new ID.
        NotificationChannel channel = new NotificationChannel(
                "siaglink_vpn_status",
                getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(getString(R.string.channel_desc));
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(1);
        manager.createNotificationChannel(channel);

        // Posted last, so the channel already exists when the task is handed over.
        TaskScheduler.post("siag-domestic", new StartupTask(this, (byte) 5));
    }

}
