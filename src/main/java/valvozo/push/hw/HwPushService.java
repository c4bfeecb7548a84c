package valvozo.push.hw;

import com.huawei.hms.push.HmsMessageService;

import valvozo.push.base.Executor;

/**
 * Receives the token HMS issues and hands it to the waiting register calls.
 */
public class HwPushService extends HmsMessageService {
  @Override
  public void onNewToken(String token) {
    Executor.registered(this, token);
  }
}
