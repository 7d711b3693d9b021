/*
 * Shows and updates download notifications, one per integer id, through one shared instance. The
 * first use of an id creates its channel and a cached NotificationCompat.Builder, and every later
 * state for that id reuses that builder, so a setting one method leaves and the next does not
 * overwrite (a tap intent or a category) carries over. Each state builds a fresh
 * custom_notification_view with its title and text and posts it with notify under the same id,
 * replacing what was shown. After release the object is unusable and getInstance builds a new one.
 */
package com.galridex.reader.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galridex.applicationlevel.ApplicationLevel;

import java.util.HashMap;

import com.galridex.reader.R;

public class NotificationHelper {

    /**
     * Keyed by the id as a string; cancel and every show method add an entry, and a channel, for
     * an id not yet seen.
     */
    private HashMap<String,NotificationCompat.Builder> builders = new HashMap<String,NotificationCompat.Builder>();
    private static NotificationHelper instance;
    private NotificationManagerCompat notificationManager;
    private Context context;
    private ApplicationLevel appLevel;

    private NotificationHelper(Context context) {
        this.context = context;
        appLevel  = ApplicationLevel.getInstance();
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Each id gets its own low-importance channel; for example, id 7 gives "galridex_notification7".
     * A repeated call for an existing id does not add a second channel.
     */
    private String createChannel(int id) {
        String CHANNEL_ID = "galridex_notification"+id;

        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                "Foreground Service Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);
        return  CHANNEL_ID;

    }

    /**
     * Only the first call's context is kept; later arguments are ignored until release clears the
     * instance.
     */
    public static NotificationHelper getInstance(Context context) {
        if(instance==null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Returns the cached builder for the id, or creates its channel and builder on first use, so
     * repeated calls for one id share a single builder.
     */
    private NotificationCompat.Builder getBuilder(int notificationId) {
        String key = String.valueOf(notificationId);

        if(builders.containsKey(key)) {
            return builders.get(key);
        } else {
            String channelId = createChannel(notificationId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
            builders.put(key,builder);
            return builder;
        }
    }


    public void showProgress(Intent intent, String text, String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);

        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, text);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            // Indeterminate progress (0, 0, true) that is ongoing and not auto-cancelled, so the
            // user cannot swipe it away.
            builder.setSmallIcon(android.R.drawable.stat_sys_download).setCategory(NotificationCompat.CATEGORY_PROGRESS).setAutoCancel(false).setProgress(0, 0, true).setOngoing(true);
            PendingIntent pendingIntent;

            // A tap starts the activity in a new task, clearing any task that is already there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // From Android 12 a pending intent must declare its mutability, hence FLAG_IMMUTABLE;
            // UPDATE_CURRENT keeps a matching pending intent and replaces its extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                // The request code is the notification id, so matching intents (extras are not
                // compared) from different ids resolve to separate pending intents.
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            builder.setContentIntent(pendingIntent);
            // Posting under an id that is already shown replaces that notification rather than
            // adding a second one.
            notificationManager.notify(notificationId, builder.build());
        }
    }


    /**
     * Cancels every notification this app has posted, not only those made here; after release the
     * manager is null and this does nothing.
     */
    public void cancelAll() {
        if(notificationManager!=null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Looks up the builder first, so cancelling an id that was never shown still creates its
     * channel and a cached builder.
     */
    public void cancel(int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);

        if(builder!=null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Later calls on this object reach the null map or manager and throw, cancelAll excepted, so
     * callers must fetch a fresh object from getInstance.
     */
    public void release() {
        instance = null;
        notificationManager = null;
        if(builders!=null) {
            builders.clear();
            builders = null;
        }
    }

    public void showFailed(String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);

        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, appLevel.getString(R.string.download_failed,"download_failed"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            // Switches to a dismissable, non-ongoing error state with the bar hidden (max 0, not
            // indeterminate); any tap intent set earlier by showProgress stays on the builder.
            builder.setSmallIcon(android.R.drawable.stat_notify_error).setCategory(NotificationCompat.CATEGORY_ERROR).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showPaused(int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if(builder!=null) {
            // No title is set on this new view, so the paused notification carries only the paused
            // text.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.text, appLevel.getString(R.string.download_paused,"download_paused"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            // Category is error, as in showFailed, and auto-cancel lets a tap dismiss it.
            builder.setSmallIcon(R.drawable.stat_sys_download_anim0).setCategory(NotificationCompat.CATEGORY_ERROR).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showProcessing(String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, appLevel.getString(R.string.processing_download,"processing_download"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(android.R.drawable.stat_sys_download).setCategory(NotificationCompat.CATEGORY_PROGRESS).setAutoCancel(false).setProgress(0, 0, true).setOngoing(true);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showComplete(String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);

        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, appLevel.getString(R.string.download_complete,"download_complete"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            // No category is set, so whatever category an earlier state of this id left on the
            // builder remains.
            builder.setSmallIcon(R.drawable.ic_stat_download_complete).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showCompleteWithIntent(String title, int notificationId, Intent intent) {
        NotificationCompat.Builder builder = getBuilder(notificationId);

        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, appLevel.getString(R.string.download_complete,"download_complete"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(R.drawable.ic_stat_download_complete).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);

            PendingIntent pendingIntent;

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Uses the same request code as showProgress, so a matching intent there is replaced
            // (UPDATE_CURRENT) or cancelled and remade (CANCEL_CURRENT).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            builder.setContentIntent(pendingIntent);

            notificationManager.notify(notificationId, builder.build());
        }

    }

    public void updateProgress(String title, String text, int max, int progress, int notificationId) {

        // Returns quietly when the instance has no context; otherwise shows a determinate bar, for
        // example max 100 and progress 40 fills 40 percent.
        if (context == null) return;

        NotificationCompat.Builder builder = getBuilder(notificationId);
        if(builder!=null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, text);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            // Unlike showProgress this state is not ongoing, so the user can swipe a progress
            // update away.
            builder.setSmallIcon(android.R.drawable.stat_sys_download).setCategory(NotificationCompat.CATEGORY_PROGRESS).setAutoCancel(false).setProgress(max, progress, false).setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
