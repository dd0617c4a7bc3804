package com.milarix.uiengine.widgets.draglayer;

import com.badlogic.gdx.math.Vector2;

/**
 * An interface for the objects, that can play the role of the drop target.
 * 
 */

public interface UIDropTarget {
	
    /**
     * Handle an object being dropped on the DropTarget.
     * @param dragObject The data associated with the object being dragged
     */
    void onDrop(UIDragObject dragObject);

    /**
     * Handle an object being dragged over the DropTarget.
     * @param dragObject The data associated with the object being dragged
     */
    void onDragEnter(UIDragObject dragObject);
    void onDragOver(UIDragObject dragObject);
    void onDragExit(UIDragObject dragObject);

    /**
     * What we should know if user flings some object
     */
    void onFlingToDelete(UIDragObject dragObject, Vector2 flingToDeleteVector);
    
    /**
     * Decides per drag object, while isDropEnabled takes no argument and applies to every object.
     */
    boolean acceptDrop(UIDragObject dragObject);
    
    public abstract boolean isDropEnabled();
    
    /**
     * Takes the drag object, so the returned target may differ from one dragged object to another.
     */
    public abstract UIDropTarget getDropTargetDelegate(UIDragObject dragObject);
}
