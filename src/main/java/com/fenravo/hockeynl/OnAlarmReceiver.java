/*
 * Handles an alarm broadcast for a card entry by passing its entry_id on to FluitToolkit. If no
 * running task has FluitToolkit as its base activity, the receiver starts it in a new task.
 * Otherwise it sends a "CARD_ALARM_BROADCAST" broadcast for the open toolkit to handle. Any
 * exception is printed and the alarm is dropped.
 */
package com.fenravo.hockeynl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenravo.hockeynl.fluittoolkit.FluitToolkit;

import java.util.List;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("ONALARMRECEIVER", "asdasd");
            // getInt yields 0 when the extra is absent, while missing extras throw and end in the
            // catch below.
            int entryId = intent.getExtras().getInt("entry_id");

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for every running task, not just the most recent ones.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

            // Start the toolkit only if it is not already running; otherwise notify it by broadcast
            boolean startToolkit = true;
            for (ActivityManager.RunningTaskInfo task : taskInfo) {
                if (task.baseActivity.getClassName().equals("com.fenravo.hockeynl.fluittoolkit.FluitToolkit") && task.numActivities >= 1) {
                    startToolkit = false;
                }
            }

            if (startToolkit) {
                Intent onAlarm = new Intent(context, FluitToolkit.class);
                onAlarm.putExtra("entry_id", entryId);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // one from here.
                onAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(onAlarm);
                Log.i("ONALARMRECEIVER", "asdasd1");
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("CARD_ALARM_BROADCAST");
                broadcastIntent.putExtra("entry_id", entryId);
                context.sendBroadcast(broadcastIntent);

                Log.i("ONALARMRECEIVER", "asdasd2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
