package valvozo.push.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Parks register and unregister callbacks until a vendor receiver reports back, then answers
 * every parked one.
 */
public final class Executor {
  private static final List<IRegisterCall> sRegisterCalls = new ArrayList<>();
  private static final List<IUnRegisterCall> sUnRegisterCalls = new ArrayList<>();

  private Executor() {
  }

  public static void execute(IRegisterCall registerCall) {
    synchronized (sRegisterCalls) {
      sRegisterCalls.add(registerCall);
    }
  }

  public static void execute(IUnRegisterCall unRegisterCall) {
    synchronized (sUnRegisterCalls) {
      sUnRegisterCalls.add(unRegisterCall);
    }
  }

  /**
   * A vendor delivered a token: it is stored and handed to every waiting register call.
   */
  public static void registered(Context context, String token) {
    AbsPusher.putToken(context, token);
    for (IRegisterCall call : take(sRegisterCalls)) {
      call.success(token);
    }
  }

  public static void registerFailed(long code, String error) {
    for (IRegisterCall call : take(sRegisterCalls)) {
      call.error(code, error);
    }
  }

  public static void unregistered() {
    for (IUnRegisterCall call : take(sUnRegisterCalls)) {
      call.success();
    }
  }

  private static <T> List<T> take(List<T> calls) {
    synchronized (calls) {
      List<T> taken = new ArrayList<>(calls);
      calls.clear();
      return taken;
    }
  }
}
