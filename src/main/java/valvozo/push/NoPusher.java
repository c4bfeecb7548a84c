package valvozo.push;

import android.app.Application;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

/**
 * For ROMs without a vendor push channel: registering fails at once, so no caller waits for a token.
 */
public class NoPusher extends AbsPusher {

  @Override
  public void initInner(Application application) {
  }

  @Override
  public boolean isSupport(Application application) {
    return true;
  }

  @Override
  public void register(IRegisterCall registerCall) {
    registerCall.error(-1, "no push service on this ROM");
  }

  @Override
  public void unregister(IUnRegisterCall unRegisterCall) {
    clearToken();
    unRegisterCall.success();
  }
}
