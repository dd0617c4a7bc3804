package com.milarix.uiengine.widgets.draglayer;

/**
 * Where a drag starts; told how the drop ended.
 */
public interface UIDragSource {
	boolean supportsFlingToDelete();

	void onFlingToDeleteCompleted();

	/**
	 * @param target the target the item was dropped on, or null
	 * @param dragObject the drag
	 * @param isFlingToDelete the item was flung to the delete target
	 * @param success the target accepted the drop
	 */
	void onDropCompleted(UIDropTarget target, UIDragObject dragObject, boolean isFlingToDelete, boolean success);
}
