/*
 * Logging contract with debug, info and error levels, plus a throwable-only entry.
 */
package com.vk.instantjobs;

public interface InstantJobLogger {

  void d(String msg);

  void info(String msg);

  void e(String msg);

  void e(String msg, Throwable cause);

  void logThrowable(Throwable t);

}
