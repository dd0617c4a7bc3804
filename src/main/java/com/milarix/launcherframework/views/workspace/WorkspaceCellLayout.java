/*
 * Declares an empty subclass of UICellView that adds no members of its own.
 */
package com.milarix.launcherframework.views.workspace;

import com.milarix.uiengine.widgets.celllayout.UICellView;

public class WorkspaceCellLayout extends UICellView {
}
