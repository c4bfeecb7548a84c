/*
 * Registers and unregisters the device with Meizu push through PushManager, handing each callback
 * to Executor.
 */
package valvozo.push.mz;

import android.app.Application;

import com.meizu.cloud.pushsdk.PushManager;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

public class MzPusher extends AbsPusher {

  @Override
  public void initInner(Application application) {

  }

  @Override
  public boolean isSupport(Application application) {
    return true;
  }

  @Override
  public void register(IRegisterCall registerCall) {
    // No stored token is checked, so every call starts a new SDK registration.
    Executor.execute(registerCall);
    PushManager.register(mApplication, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
  }

  @Override
  public void unregister(IUnRegisterCall unRegisterCall) {
    // The token is cleared before the SDK call, and the callback is given to Executor rather than
    // answered here.
    clearToken();
    Executor.execute(unRegisterCall);
    PushManager.unRegister(mApplication, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
  }
}
