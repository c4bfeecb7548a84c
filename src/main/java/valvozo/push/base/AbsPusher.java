package valvozo.push.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A vendor push channel. The token a vendor delivers is stored in the "push" preferences, so a
 * later register call answers at once.
 */
public abstract class AbsPusher {
  private static final String KEY_TOKEN = "token";

  protected Application mApplication;

  public void init(Application application) {
    mApplication = application;
    initInner(application);
  }

  public abstract void initInner(Application application);

  public abstract boolean isSupport(Application application);

  public abstract void register(IRegisterCall registerCall);

  public abstract void unregister(IUnRegisterCall unRegisterCall);

  /**
   * The stored token, "" when there is none.
   */
  public String getToken() {
    return preferences(mApplication).getString(KEY_TOKEN, "");
  }

  public void clearToken() {
    preferences(mApplication).edit().remove(KEY_TOKEN).apply();
  }

  static void putToken(Context context, String token) {
    preferences(context).edit().putString(KEY_TOKEN, token).apply();
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences("push", Context.MODE_PRIVATE);
  }
}
