/*
 * Builds and posts status-bar notifications on three named channels plus a default.
 * sendNotification builds the notification with createNotification, then gets the manager through
 * getNotificationManager. On API 26 and later that method first creates the target channel if it
 * does not yet exist. Below API 26 a NotificationCompat builder adds a timestamp, a ticker and a
 * "SplashTime" extra. From API 26 the platform builder is bound to the channel id. Tapping any
 * notification opens MainForm.
 */
package com.evtator.oncall;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evtator.oncall.MainPage.MainForm;

public class OnCallNotifications {

    enum NotificationChannels {
        JobAlert
        ,SyncAlert
        ,TimeSheetAlert
    }

    /**
     * The returned text serves as both channel id and display name; null maps to "Default".
     * Changing a string makes getNotificationManager register a new channel under the new id.
     */
    private static String NotificationChannelsToString(NotificationChannels channel){
        if (channel == null)
            return "Default";
        switch (channel){
            case SyncAlert:
                return "Sync Alert";
            case TimeSheetAlert:
                return "TimeSheet Alert";
            case JobAlert:
                return "Job Alert";
        }
        // unknown/default case
        return "Default";
    }

    /**
     * Low importance and no vibration. These channel builders run only when no channel with the id
     * exists yet, so later edits do not alter channels already registered.
     */
    @TargetApi(26)
    public static NotificationChannel createSyncAlertChannel(){
        String channelName = NotificationChannelsToString(NotificationChannels.SyncAlert);
        NotificationChannel syncChannel = new NotificationChannel(channelName,channelName , NotificationManager.IMPORTANCE_LOW);
        syncChannel.setLightColor(Color.YELLOW);
        syncChannel.enableVibration(false);
        return syncChannel;
    }

    @TargetApi(26)
    public static NotificationChannel createJobAlertChannel(){
        String channelName = NotificationChannelsToString(NotificationChannels.JobAlert);
        // Job alerts and timesheet alerts both use high importance with vibration and differ only
        // in light colour.
        NotificationChannel syncChannel = new NotificationChannel(channelName,channelName, NotificationManager.IMPORTANCE_HIGH);
        syncChannel.setLightColor(Color.GREEN);
        syncChannel.enableVibration(true);
        return syncChannel;
    }

    @TargetApi(26)
    public static NotificationChannel createTimeSheetAlertChannel(){
        String channelName = NotificationChannelsToString(NotificationChannels.TimeSheetAlert);
        NotificationChannel syncChannel = new NotificationChannel(channelName,channelName, NotificationManager.IMPORTANCE_HIGH);
        syncChannel.setLightColor(Color.GRAY);
        syncChannel.enableVibration(true);
        return syncChannel;
    }

    @TargetApi(26)
    public static NotificationChannel createDefaultAlertChannel(){
        String channelName = NotificationChannelsToString(null);
        // Used when the channel has no specific builder in the switch in getNotificationManager.
        NotificationChannel syncChannel = new NotificationChannel(channelName,channelName, NotificationManager.IMPORTANCE_DEFAULT);
        syncChannel.setLightColor(Color.BLUE);
        syncChannel.enableVibration(true);
        return syncChannel;
    }


    /**
     * Both branches fetch the same service. On API 26 and later it also ensures the channel
     * exists, because posting to an unregistered channel id would not be shown.
     */
    private static NotificationManager getNotificationManager(Context context, NotificationChannels channel){
        NotificationManager nMgr = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = nMgr.getNotificationChannel(NotificationChannelsToString(channel));
            if (notificationChannel == null) {
                // type of notification dictates receiving channel
                switch (channel){
                    case SyncAlert:
                        notificationChannel = createSyncAlertChannel();
                        break;
                    case TimeSheetAlert:
                        notificationChannel = createTimeSheetAlertChannel();
                        break;
                    case JobAlert:
                        notificationChannel = createJobAlertChannel();
                        break;
                    default:
                        notificationChannel = createDefaultAlertChannel();
                        break;
                }
                nMgr.createNotificationChannel(notificationChannel);
            }
        }
        else
        {
            nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nMgr;
    }

    /**
     * Every notification's tap intent opens this activity.
     */
    private static final Class<?> clsLaunch   = MainForm.class;

    public static Notification createNotification(Context context, int iconRes,
            String title, String body, String nTicker, Boolean bOngoing, NotificationChannels channel) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            long currenttime = System.currentTimeMillis();
            Intent i = new Intent(context, clsLaunch);
            i.putExtra("SplashTime", 1000);
            // Request code 0 and flags 0 are used for every notification in both branches.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, i, 0);
            //noinspection deprecation
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(iconRes);
            notificationBuilder.setWhen(currenttime);
            notificationBuilder.setOngoing(bOngoing);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setTicker(nTicker);
            notificationBuilder.setContentIntent(contentIntent);
            notification = notificationBuilder.build();
        }else{
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, new Intent(context, clsLaunch), 0);
            // The channel id passed here must match the one getNotificationManager registers, and
            // sendNotification always calls both with the same channel.
            notification = new Notification.Builder(context, NotificationChannelsToString(channel))
                    .setContentTitle(title)
                    .setContentText(body).setSmallIcon(iconRes)
                    .setOngoing(bOngoing)
                    .setContentIntent(contentIntent)
                    .build();
        }
        return notification;
    }

    public static void sendNotification(Context context, int id, int iconRes,
            String title,
            String body,
            String nTicker,
            Boolean bOngoing,
            NotificationChannels channel
    ) {
        // The notification is built before the manager lookup, but the channel is created before
        // notify() posts it. Reusing an id replaces the earlier notification.
        Notification notification = createNotification(context, iconRes,title, body, nTicker,bOngoing, channel);
        NotificationManager nMgr = getNotificationManager(context, channel);
        nMgr.notify(id, notification);
    }
}
