package com.milarix.launcherframework.utils;

import com.milarix.uiengine.nodes.UINode;

/**
 * NodeCoordinates
 * <P>
 * Here are two methods, which can obtain the world coordinates of the UINode
 * instance's corner or center. If the ignoreAnchorPointForPosition property of
 * UINode isn't set, the value returned by UINode.getX()/UINode.getY() is the
 * position of the node's anchor point. Otherwise the value returned by
 * UINode.getX()/UINode.getY() is the node's corner.
 *
 */
public class NodeCoordinates {
    
    /**
     * Returns the world position of the node's corner. With anchor (0.5, 0.5), x 100 and width 40,
     * the corner is at 100 − 40 × 0.5 = 80.
     */
    public static float[] getWorldPosition(UINode node){
        float [] res = new float[2];
        
        if(node.isIgnoreAnchorPointForPosition()){
            res[0] = node.getX();
            res[1] = node.getY();
        }else{
            float anchorPointX = node.getAnchorPointX();
            float anchorPointY = node.getAnchorPointY();
            
            res[0] = node.getX() - node.getWidth() * anchorPointX;
            res[1] = node.getY() - node.getHeight() * anchorPointY;
        }
        
        // X and Y are in the parent's space, so the parent converts them. A node with no parent
        // keeps them as they are.
        if(node.getParentNode() != null){
            node.getParentNode().convertToWorldSpace(res);
        }
            
        return res;
    }
    
    /**
     * Without the ignore flag, the anchor position is returned. That is the center only when the
     * anchor is (0.5, 0.5).
     */
    public static float [] getWorldCenter(UINode node){
        float [] res = new float[2];
        
        if(node.isIgnoreAnchorPointForPosition()){
            res[0] = node.getX() + node.getWidth() * 0.5f;
            res[1] = node.getY() + node.getHeight() * 0.5f;
        }else{
            res[0] = node.getX();
            res[1] = node.getY();
        }
        
        if(node.getParentNode() != null){
            node.getParentNode().convertToWorldSpace(res);
        }
        
        return res;
    }
    
}
