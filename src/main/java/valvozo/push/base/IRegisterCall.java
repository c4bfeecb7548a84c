/*
 * Receives a push token, or an error code with its message.
 */
package valvozo.push.base;

public interface IRegisterCall {
  void success(String token);

  void error(long code, String error);
}
