/*
 * Declares the hook a component uses to inject dependencies into ConnectionActivity.
 */
package com.telvarel.connection.presentation;

public interface ConnectionActivity_GeneratedInjector {
  void injectConnectionActivity(ConnectionActivity connectionActivity);
}
