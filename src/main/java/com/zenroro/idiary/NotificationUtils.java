/*
 * Posts a notification with the given title and text, using a notification channel on Android 8.0
 * (API 26) and later and the support-library NotificationCompat builder below that. Both branches
 * set the same title, text, ticker, time, auto-cancel and icons, and post through the system
 * NotificationManager.
 */
package com.zenroro.idiary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {
    /**
     * The channel is created under this id and the builder is given the same id. On API 26+ a
     * notification whose channel id matches no channel is not shown, so the two must stay equal.
     */
    public static final String id = "idiary_notification_id_1";
    public static final String name = "idiary_notification_channel";

    /**
     * 发送通知
     *
     * @param context 上下文
     * @param title   标题
     * @param message 数据
     */
    public static void sendNotification(Context context, String title, String message) { //发送通知
        // NotificationChannel and the two-argument Notification.Builder exist only from API 26, so
        // older devices must take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NotificationUtils.id, NotificationUtils.name
                    , NotificationManager.IMPORTANCE_HIGH);
            // Runs on every send. Creating a channel whose id already exists does not reset the
            // user's settings for it.
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(context, NotificationUtils.id)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notifi_small)
                    .build();
            // The id is fixed at 1, so each call replaces the notification posted by the previous
            // call instead of adding another. The else branch uses the same id.
            manager.notify(1, notification);
        } else {
            //得到通知管理器
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //创建通知对象
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notifi_small)
                    .build();
            //发起通知
            manager.notify(1, notification);
        }
    }

}
