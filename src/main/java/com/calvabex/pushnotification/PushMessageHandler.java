/*
 * Turns an incoming FCM data message into a system notification. The data map chooses where a tap
 * leads, the sound, and an optional downloaded picture. A counter gives each notification its own
 * ID and its own PendingIntent, so messages never overwrite one another. isPushEnabled is the gate
 * that callers check before showing anything.
 */
package com.calvabex.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.google.firebase.messaging.RemoteMessage;
import com.ibsys.app.pns_jax.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the app's own (whiz) push messages as notifications.
 */
public class PushMessageHandler {
    /**
     * On API 26 and later, the channel is created again on every notification. Android ignores
     * repeat creation of an existing channel ID except for its name, so the importance stays as it
     * was first set.
     */
    private static final String CHANNEL_ID = "whiz_push";
    /**
     * Seeded from the clock cut to an int, so IDs likely differ across process restarts. The value
     * may start negative and wraps silently on overflow; only distinctness matters.
     */
    private static final AtomicInteger nextId = new AtomicInteger((int) System.currentTimeMillis());

    public static boolean isPushEnabled() {
        // Only an exact match with the pushEnabled resource counts as on. UserPrefs returns that
        // same resource value when nothing is stored, so push is on by default, and any other
        // stored value turns it off.
        return UserPrefs.getWhizPushEnabled() == MFApp.getContext().getResources().getInteger(R.integer.pushEnabled);
    }

    /**
     * Posts a notification with title "t" and text "a". A tap opens whizAppDeepLink in this app or,
     * without one, starts the app with whizStoryXmlUrl.
     */
    public static void sendNotification(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent;
        if (data.containsKey("whizAppDeepLink")) {
            // The deep link URI is taken as given; setPackage below keeps it from opening another
            // app.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("whizAppDeepLink")));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // When the message has no whizStoryXmlUrl, a null extra is stored and the launcher
            // activity gets no story URL.
            intent.putExtra("whizStoryXmlUrl", data.get("whizStoryXmlUrl"));
        }
        intent.setPackage(context.getPackageName());
        // NEW_TASK is needed because the activity starts from outside an activity. CLEAR_TOP
        // brings an existing instance forward and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = nextId.incrementAndGet();
        // The request code is the notification ID. With a shared code, FLAG_UPDATE_CURRENT would
        // make each new message rewrite the extras of the notifications already showing.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent tapIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(data.get("t"))
                .setContentText(data.get("a"))
                .setAutoCancel(true)
                .setContentIntent(tapIntent);

        // "default" is the device's notification sound; another name is a raw resource of the app.
        String sound = data.get("sound");
        if ("default".equals(sound)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else if (!TextUtils.isEmpty(sound)) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
        }

        // The data key for the image URL comes from a resource. The download runs on the calling
        // thread, which should be FCM's background thread: on the main thread Android throws on
        // network access, loadImage catches that, and the picture is silently dropped.
        Bitmap image = loadImage(data.get(context.getString(R.string.pushImageTagName)));
        if (image != null) {
            // The same bitmap serves as the collapsed large icon and as the expanded big picture.
            builder.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }

        // The same ID as the PendingIntent request code, so each message adds a notification
        // instead of replacing the last one.
        manager.notify(id, builder.build());
    }

    /**
     * Returns null when there is no URL or the image does not load; the notification goes without.
     */
    private static Bitmap loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // try-with-resources closes the stream on every path. decodeStream returns null for data
        // it cannot decode, which the caller treats as no image.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
