/*
 * Resolves resource identifiers by name within the app's own package and throws ResourceException
 * when a name is unknown.
 */
package com.milarix.engine.framework.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceLookup {
    private static ResourceLookup instance = null;

    private String packageName;
    private Resources resources;

    private ResourceLookup(Context context) {
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
    }

    /**
     * The first caller's context fixes the package and Resources for the rest of the process;
     * contexts passed to later calls are ignored.
     */
    public static ResourceLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLookup(context);
        }
        return instance;
    }

    /**
     * Resources.getIdentifier returns 0 for an unknown name, so 0 is the not-found signal. Each
     * typed getter runs the lookup twice, once to check and once to return.
     */
    public int getArrayId(String name) {

        if (getIdentifier("array", name) == 0) {
            throw new ResourceException("file not found");
        }

        return getIdentifier("array", name);
    }

    public int getDrawableId(String name) {

        if (getIdentifier("drawable", name) == 0) {
            throw new ResourceException("file not found");
        }

        return getIdentifier("drawable", name);
    }

    public int getStringId(String name) {
        if (getIdentifier("string", name) == 0) {
            throw new ResourceException("file not found");
        }

        return getIdentifier("string", name);
    }

    /**
     * Takes the type before the name, while Resources.getIdentifier expects name, then type, then
     * package, so the arguments are reordered here.
     */
    public int getIdentifier(String type, String name) {
        return this.resources.getIdentifier(name, type, this.packageName);
    }

    public int getIntegerId(String name) {
        if (getIdentifier("integer", name) == 0) {
            throw new ResourceException("file not found");
        }

        return getIdentifier("integer", name);
    }

    public int getBoolId(String name) {
        if (getIdentifier("bool", name) == 0) {
            throw new ResourceException("file not found");
        }

        return getIdentifier("bool", name);
    }
}
