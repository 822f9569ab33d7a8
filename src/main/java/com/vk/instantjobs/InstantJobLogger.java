package com.vk.instantjobs;

/**
 * Logging sink used by the job library.
 */
public interface InstantJobLogger {

  void d(String tag);

  void info(String msg);

  void e(String tag);

  void e(String tag, Throwable cause);

  void logThrowable(Throwable t);

}
