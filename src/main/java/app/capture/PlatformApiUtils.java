/*
 * Static wrappers that build job work items, vibration effects and notification channels, enqueue
 * job work, read a job engine's binder and set a notification's channel or a configuration's color
 * mode. Each is a single platform call or field write with no shared state, so the callers must
 * meet the platform's API-level needs themselves.
 */
package app.capture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.VibrationEffect;

import androidx.core.app.JobIntentService;

/** 플랫폼 API 호출을 감싸는 정적 래퍼. */
public abstract class PlatformApiUtils {

    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static void enqueueJobWork(JobScheduler jobScheduler, JobInfo jobInfo, JobWorkItem jobWork) {
        jobScheduler.enqueue(jobInfo, jobWork);
    }

    public static VibrationEffect createDefaultVibration() {
        // Fixed 150 ms one-shot at the device's default amplitude; createVibration allows other
        // durations.
        return VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect createVibration(long duration) {
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static IBinder getJobServiceBinder(JobServiceEngine engine) {
        return engine.getBinder();
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name) {
        // Channels made here always get default importance; only the id and the user-visible name
        // vary.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setNotificationChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    /**
     * Writes the public field in place, so the caller's Configuration object itself is changed.
     */
    public static void setColorMode(Configuration config, int colorMode) {
        config.colorMode = colorMode;
    }

}
