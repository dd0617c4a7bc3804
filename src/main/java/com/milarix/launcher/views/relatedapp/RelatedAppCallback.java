/*
 * Empty callback interface taken by RelatedAppManager.addCallback as its registration type.
 */
package com.milarix.launcher.views.relatedapp;

public interface RelatedAppCallback {

}
