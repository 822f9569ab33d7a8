/*
 * Stores job records: lists them all, removes one by int id, and builds a model from a priority, a
 * job type and a JSON parameter string.
 */
package com.vk.instantjobs.g.c;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

import java.util.List;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface StorageManager {

  List<InstantJobStorageModel> getAll();

  void remove(int id);

  InstantJobStorageModel createModel(long priority, String jobType, String paramsJson);
}
