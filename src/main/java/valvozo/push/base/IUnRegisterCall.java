/*
 * Answers unregister; the interface offers no way to report failure.
 */
package valvozo.push.base;

public interface IUnRegisterCall {
  void success();
}
