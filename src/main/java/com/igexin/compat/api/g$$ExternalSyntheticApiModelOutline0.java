/*
 * Groups one-line static wrappers that pass their arguments straight to Android framework
 * constructors and methods, so each of these platform calls sits in its own small method. Several
 * overloads share the name m and differ only in parameter types. The void methods with no
 * parameters have empty bodies and do nothing when called.
 */
package com.igexin.compat.api;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.LocaleList;
import android.view.ActionMode;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.util.Locale;

public final /* synthetic */ class g$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void noOp() {
    }

    public static /* synthetic */ void m$1() {
    }

    /**
     * Passes all five arguments unchanged to the activity's registerReceiver, with i as the flags
     * value. The returned Intent is whatever the framework gives back, such as a matching sticky
     * broadcast, or null.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }

    /**
     * str is the notification channel id. The builder constructor that takes a channel id exists
     * only on Android 8.0 and later.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    /**
     * i is the request code that the fragment's permission result callback receives back.
     */
    public static /* synthetic */ void m(PermissionFragment permissionFragment, String[] strArr, int i) {
        permissionFragment.requestPermissions(strArr, i);
    }

    public static /* synthetic */ void m(DCEditText dCEditText, ActionMode.Callback callback) {
        dCEditText.setCustomInsertionActionModeCallback(callback);
    }

    public static /* synthetic */ AudioRecord.Builder newAudioRecordBuilder() {
        return new AudioRecord.Builder();
    }

    /**
     * The array order sets locale priority, with the first element the most preferred.
     */
    public static /* synthetic */ LocaleList m(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    public static /* synthetic */ void m$2() {
    }

    public static /* synthetic */ void m$3() {
    }

    public static /* synthetic */ void m$4() {
    }

    public static /* synthetic */ void m$5() {
    }

    public static /* synthetic */ void m$6() {
    }

    /**
     * Like the five-argument overload but with no permission or handler, so broadcasts arrive on
     * the main thread.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static /* synthetic */ NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    public static /* synthetic */ SQLiteDatabase.OpenParams.Builder m() {
        return new SQLiteDatabase.OpenParams.Builder();
    }

    /**
     * Audio is captured through the given MediaProjection, which must already be granted.
     */
    public static /* synthetic */ AudioPlaybackCaptureConfiguration.Builder m(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }
}
