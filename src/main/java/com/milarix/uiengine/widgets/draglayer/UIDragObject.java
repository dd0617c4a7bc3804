package com.milarix.uiengine.widgets.draglayer;

import com.milarix.uiengine.nodes.UINode;

/**
 * The state of one drag: what is dragged, where it came from and how it ended.
 */
public class UIDragObject {
	/** The node drawn under the finger while dragging (a clone of the node, or a given view). */
	public UINode mDragView;
	/** The node that is being dragged. */
	public UINode mDragNode;
	/** The data the drag source attached to the drag. */
	public Object mDragInfo;
	/** Where the drag started. */
	public UIDragSource mDragSource;
	/** The drag was cancelled. */
	public boolean mCancelled;
	/** The drop happened (the drag is over). */
	public boolean mDragComplete;
	/** A drop target keeps the drag view alive until its own animation is done. */
	public boolean mDeferDragViewCleanup;
}
