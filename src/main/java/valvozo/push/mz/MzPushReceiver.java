package valvozo.push.mz;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import valvozo.push.base.Executor;

/**
 * Receives Meizu's push id and unregister result and answers the parked calls.
 */
public class MzPushReceiver extends MzPushMessageReceiver {
  @Override
  public void onRegister(Context context, String pushId) {
    Executor.registered(context, pushId);
  }

  @Override
  public void onUnRegister(Context context, boolean success) {
    if (success) {
      Executor.unregistered();
    }
  }
}
