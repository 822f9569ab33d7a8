/*
 * Contract for objects that can point to a local File.
 */
package com.vk.im.engine.models.attaches;

import java.io.File;

public interface WithLocalFile
{
    File getLocalFile();
}
