/*
 * Exposes a local File or null; AttachDoc returns null when localFileUri is not set.
 */
package com.vk.im.engine.models.attaches

/** (WithLocalFile.java, the same interface in Java, is left out of the build: its Kotlin implementers give the member as a property.) */
interface WithLocalFile {
    val localFile: java.io.File?
}
