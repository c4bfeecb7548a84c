/*
 * Registers and unregisters the device with Xiaomi push through MiPushClient, using the app id and
 * key from BuildConfig.
 */
package valvozo.push.mi;

import android.app.Application;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

public class MiPusher extends AbsPusher {

  @Override
  public void initInner(Application application) {
  }

  @Override
  public boolean isSupport(Application application) {
    return true;
  }

  @Override
  public void register(final IRegisterCall registerCall) {
    // A stored token answers the callback at once; only an empty or null token hands the callback
    // to Executor and starts SDK registration.
    String token = getToken();
    if (TextUtils.isEmpty(token)) {
      Executor.execute(registerCall);
      MiPushClient
          .registerPush(mApplication, BuildConfig.AppId, BuildConfig.AppKey);
    } else {
      registerCall.success(token);
    }
  }

  @Override
  public void unregister(IUnRegisterCall unRegisterCall) {
    // The token is cleared and success is reported right after asking the SDK to unregister,
    // without waiting for any SDK result.
    clearToken();
    MiPushClient
        .unregisterPush(mApplication);
    unRegisterCall.success();
  }
}
