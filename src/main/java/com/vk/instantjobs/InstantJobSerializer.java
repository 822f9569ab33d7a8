/*
 * Converts one job type to and from PersistedArgs, identified by a type string.
 */
package com.vk.instantjobs;

public interface InstantJobSerializer<T extends InstantJob> {

  String getJobType();

  void serialize(T job, PersistedArgs out);

  T deserialize(PersistedArgs in);
}
