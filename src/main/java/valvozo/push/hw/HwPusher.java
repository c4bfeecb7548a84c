/*
 * Answers register from the stored token when there is one; otherwise it parks the callback in
 * Executor and asks HMS on a background thread. Unregister clears the stored token first and
 * reports success without waiting for HMS to delete it.
 */
package valvozo.push.hw;

import android.app.Application;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

/**
 * Huawei push: HMS either answers the token from getToken or later through HwPushService.onNewToken.
 */
public class HwPusher extends AbsPusher {
  private static final String APP_ID = "YOUR_HW_APP_ID";
  private static final String SCOPE = "HCM";

  @Override
  public void initInner(Application application) {
  }

  @Override
  public boolean isSupport(Application application) {
    return true;
  }

  @Override
  public void register(IRegisterCall registerCall) {
    String token = getToken();
    if (!TextUtils.isEmpty(token)) {
      registerCall.success(token);
      return;
    }
    // Parked before the thread starts, so a token arriving through HwPushService also reaches this
    // call.
    Executor.execute(registerCall);
    // HMS must not be asked on the main thread.
    new Thread(() -> {
      try {
        String newToken = HmsInstanceId.getInstance(mApplication).getToken(APP_ID, SCOPE);
        // An empty answer from getToken leaves the call parked until onNewToken delivers the
        // token.
        if (!TextUtils.isEmpty(newToken)) {
          Executor.registered(mApplication, newToken);
        }
      } catch (Exception e) {
        // Fails every parked call, not only this one.
        Executor.registerFailed(-1, e.getMessage());
      }
    }).start();
  }

  @Override
  public void unregister(IUnRegisterCall unRegisterCall) {
    clearToken();
    new Thread(() -> {
      try {
        HmsInstanceId.getInstance(mApplication).deleteToken(APP_ID, SCOPE);
      } catch (Exception ignored) {
        // The local token is gone either way.
      }
    }).start();
    unRegisterCall.success();
  }
}
