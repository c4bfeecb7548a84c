/*
 * Stand-in for the Meizu push SDK's PushManager, which no package registry serves. There is no
 * Meizu push service here, so no push id or unregister result ever comes back.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
  public static void register(Context context, String appId, String appKey) {
  }

  public static void unRegister(Context context, String appId, String appKey) {
  }
}
