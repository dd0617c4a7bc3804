/*
 * Plain holder for a single public, mutable string value.
 */
package com.milarix.launcherframework.views.model;

public class ModelItem {
    public String value;
}
