package valvozo.push.mi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import valvozo.push.base.Executor;

/**
 * Receives MiPush's register result and hands the token (the first argument) to the waiting
 * register calls; result code 0 is success.
 */
public class MiPushReceiver extends PushMessageReceiver {
  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    List<String> arguments = message.getCommandArguments();
    if (message.getResultCode() == 0 && arguments != null && !arguments.isEmpty()) {
      Executor.registered(context, arguments.get(0));
    } else {
      Executor.registerFailed(message.getResultCode(), message.getReason());
    }
  }
}
