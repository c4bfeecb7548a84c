/*
 * Stand-in for the Xiaomi MiPush SDK client, which no package registry serves. There is no MiPush
 * service here to register with, so no register result (and no token) ever comes back.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
  public static void registerPush(Context context, String appId, String appKey) {
  }

  public static void unregisterPush(Context context) {
  }
}
