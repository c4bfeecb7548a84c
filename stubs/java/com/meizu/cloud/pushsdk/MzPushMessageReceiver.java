/*
 * Stand-in for the Meizu push SDK's receiver base, which no package registry serves. No Meizu
 * service broadcasts here, so onReceive has nothing to dispatch.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }

  public abstract void onRegister(Context context, String pushId);

  public abstract void onUnRegister(Context context, boolean success);
}
