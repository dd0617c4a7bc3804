/*
 * Lookup contract shared by the widget-package and external-storage resource sources.
 */
package com.milarix.engine.framework.plugin.resource;

import com.badlogic.gdx.files.FileHandle;

public interface ResourceSource {
    String getString(String name);
    FileHandle getFile(String filePath);
}
