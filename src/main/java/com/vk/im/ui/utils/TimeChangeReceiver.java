/*
 * Calls onChange each time a broadcast matching IntentUtils.timeChangeFilter() arrives, from the
 * moment register is called on the given Context until unregister is called.
 */
package com.vk.im.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@UiThread
public final class TimeChangeReceiver
{
    /**
     * Created once per instance, so unregister removes the same receiver object that register
     * added.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            TimeChangeReceiver.this.onChange.invoke();
        }
    };

    private final Context context;
    private final Function0<Unit> onChange;

    public TimeChangeReceiver(@NonNull Context context, @NonNull Function0<Unit> onChange)
    {
        this.context = context;
        this.onChange = onChange;
    }

    public final void register()
    {
        this.context.registerReceiver(receiver, IntentUtils.timeChangeFilter());
    }

    public final void unregister()
    {
        // Android throws IllegalArgumentException when the receiver is not currently registered,
        // so call this only after register.
        this.context.unregisterReceiver(receiver);
    }
}
