/*
 * Stand-in for the Xiaomi MiPush SDK's command result, which no package registry serves.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
  private final long resultCode;
  private final String reason;
  private final List<String> commandArguments;

  public MiPushCommandMessage(long resultCode, String reason, List<String> commandArguments) {
    this.resultCode = resultCode;
    this.reason = reason;
    this.commandArguments = commandArguments;
  }

  public long getResultCode() {
    return resultCode;
  }

  public String getReason() {
    return reason;
  }

  public List<String> getCommandArguments() {
    return commandArguments;
  }
}
