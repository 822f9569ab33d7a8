/*
 * Maps a job to its type string, writes a job's arguments into PersistedArgs, and rebuilds a job
 * from a type string plus arguments.
 */
package com.vk.instantjobs.g.a;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

import com.vk.instantjobs.InstantJob;
import com.vk.instantjobs.PersistedArgs;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface SerializersProvider {

  String getJobType(InstantJob job);

  void writeArgs(InstantJob instantJob, PersistedArgs out);

  InstantJob createJob(String jobType, PersistedArgs in);
}
