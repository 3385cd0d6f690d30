/*
 * Starts the alarm service with action ".START" on each broadcast it gets; the service's own flag
 * keeps repeated starts from adding poll loops.
 */
package cn.com.dranotec.shuizhitongapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 亮屏、熄屏及解锁时开启报警服务
 */
public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmServiceIntent = new Intent(context, AlarmService_.class);
        alarmServiceIntent.setAction(".START");
        context.startService(alarmServiceIntent);
    }
}
