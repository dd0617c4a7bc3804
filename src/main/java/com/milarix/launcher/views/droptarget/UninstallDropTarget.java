/*
 * A toolbar drop target that lays out an uninstall icon and label in one third of the bar's width,
 * switches between a normal and a focus icon, and on a drop animates the dragged view into its
 * centre before asking the system to uninstall the package. Styling is read once, from the first
 * XML element passed to either layout method. Portrait and landscape layouts share the same
 * sprites and texture-path records but keep separate size caches, so a repeated call with an
 * unchanged size only repositions the existing children. A drop runs onDragDrop, then the remove
 * animation, then startUninstall from the animation's stop callback.
 */
package com.milarix.launcher.views.droptarget;

import android.content.Context;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class UninstallDropTarget extends UINode {
    private UISprite background;
    
    private UITextLabelTTF label;
    
    private UISprite normalIcon;
    private UISprite focusIcon;
    
    /**
     * Label size for portrait layout; landscapeFontSize is used instead by layoutLandscape, and
     * each layout call switches the shared label to its own size.
     */
    private float fontSize;
    private float landscapeFontSize;
    
    /**
     * Extra space left above the icon: the vertical layout subtracts it before centring, so the
     * gap above the icon is this much larger than the gap below the label.
     */
    private float borderHeight;
    /**
     * Vertical gap between the top of the label and the bottom of the icon.
     */
    private float iconTextMargin;
    
    private String itemBackgroundPath;
    private String uninstallNormalPath;
    private String uninstallFocusPath;
    
    /**
     * Stays null until the first applyStyle call; after that, style elements passed to later
     * layout calls are ignored.
     */
    private XmlReader.Element style = null;
    
    /**
     * Texture paths of the sprites currently built, compared with the styled paths to decide
     * whether a sprite must be rebuilt. They start empty, which equals the empty-path default, so
     * a missing sprite (not a changed path) is what triggers the first build.
     */
    private String lastBackgroundPath = "";
    private String lastNormalPath = "";
    private String lastFocusPath = "";
    
    /**
     * The -1 start value can never equal a real width, so the first portrait call always takes the
     * full rebuild path.
     */
    int lastPortraitWidth = -1;
    int lastPortraitHeight;
    
    int lastLandscapeWidth = -1;
    int lastLandscapeHeight = -1;
    
    /**
     * The toolbar argument is not stored, and no children exist until a layout method runs.
     */
    public UninstallDropTarget(DropTargetBar toolbar) {
        
    }
    
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if (background != null) {
            background.setWidth(width);
        }
        if (normalIcon != null) {
            normalIcon.setX((width - normalIcon.getWidth()) / 2);
        }
        if (focusIcon != null) {
            focusIcon.setX((width - focusIcon.getWidth()) / 2);
        }
        if (label != null) {
            label.setX(width / 2);
        }
    }
    
    /**
     * Only the first call has any effect, so later elements with other paths or sizes never
     * replace these values. Missing attributes fall back to empty paths, font size 52 and 12 for
     * both spacings.
     */
    private void applyStyle(XmlReader.Element element) {
        if (style == null) {
            style = element;
            itemBackgroundPath = element.get("item_background", "");
            uninstallNormalPath = element.get("uninstall_normal", "");
            uninstallFocusPath = element.get("uninstall_focus", "");
            
            fontSize = element.getFloat("font_size", 52.0f);
            landscapeFontSize = element.getFloat("landscape_font_size", 52.0f);
            borderHeight = element.getFloat("border_height", 12.0f);
            iconTextMargin = element.getFloat("icon_text_margin", 12.0f);
        }
    }
    
    /**
     * Sizes this node to a third of the given width (900 gives w = 300) at full height and places
     * the label below the icon, centred as a group. If the width and height match the last
     * portrait call, it only repositions existing children; otherwise it rebuilds any sprite whose
     * path changed or which is missing or disposed, then lays everything out.
     */
    public void layoutPortrait(XmlReader.Element element, int width, int height) {
        float w = width / 3.0f;
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        ResourceManager rm = ResourceManager.getInstance();
        applyStyle(element);
        
        // Fast path: nothing is created or reloaded here, so a sprite that was disposed since the
        // last call stays disposed until a call with a new size.
        if (lastPortraitWidth == width && lastPortraitHeight == height) {
            if (background != null) {
                background.ignoreAnchorPointForPosition(true);
                background.setPosition(0, 0);
                background.setSize(w, height);
            }
            
            if (label != null && fontSize != label.getFontSize()) {
                label.setFontSize(fontSize);
            }
            
            float labelHeight = 0.0f;
            if (label != null) {
                labelHeight = label.getHeight();
            }
            float iconHeight = 0.0f;
            if ((normalIcon != null) && (focusIcon != null)) {
                iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
            }
            // Centres label, margin, icon and border as one block. Example: height 200, icon 64,
            // label 40, margin 12, border 12 gives labelY = (200 - 64 - 40 - 12 - 12) / 2 = 36 and
            // iconY = 36 + 40 + 12 = 88, leaving 36 below the label and 48 above the icon.
            float labelY = (height - iconHeight - labelHeight - iconTextMargin - borderHeight) / 2;
            float iconY = labelY + labelHeight + iconTextMargin;
            
            if (normalIcon != null) {
                normalIcon.setPosition((w - normalIcon.getWidth()) / 2, iconY);
            }
            if (focusIcon != null) {
                focusIcon.setPosition((w - focusIcon.getWidth()) / 2, iconY);
            }
            if (label != null) {
                label.setPosition(w / 2, labelY);
            }
            
            setPosition(0, 0);
            setSize(w, height);
            
            showNormal();
            
            return;
        }
        // Recorded before the rebuild so the next call with the same size takes the fast path.
        lastPortraitWidth = width;
        lastPortraitHeight = height;
        
        try {
            // An old sprite is removed from this node and disposed before any replacement is
            // built, so at most one background is ever attached.
            if (!itemBackgroundPath.equals(lastBackgroundPath) || background == null || background.isDisposed()) {
                lastBackgroundPath = itemBackgroundPath;
                if (background != null) {
                    background.removeFromParent();
                    background.dispose();
                }
                // With an empty path, or a texture that fails to load, background stays as it was
                // after the disposal above, and later layouts keep re-entering this branch.
                if (!itemBackgroundPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(itemBackgroundPath);
                    if (t != null) {
                        background = new UISprite(t);
                        background.ignoreAnchorPointForPosition(true);
                        background.setPosition(0, 0);
                        background.setSize(w, height);
                        addChild(background, -1);
                    }
                }
            } else {
                // Reached only when the background exists, is not disposed and its path is
                // unchanged, so only its size needs updating.
                background.setSize(w, height);
            }
            
            // The label is built once and reused by both layouts; its text comes from the string
            // resource when an application context exists, otherwise from the literal. A Y anchor
            // of 0 makes labelY its bottom edge.
            if (label == null) {
                String labelText = "Uninstall";
                if (context != null) {
                    labelText = context.getString(R.string.live_toolbar_uninstall);
                }
                label = new UITextLabelTTF(labelText, fontSize);
                label.setAnchorPointY(0.0f);
                addChild(label);
            } else if (fontSize != label.getFontSize()) {
                label.setFontSize(fontSize);
            }
            
            float labelHeight = 0.0f;
            if (label != null) {
                labelHeight = label.getHeight();
            }
            
            // Same rebuild rule as the background, but icons are added without a size; their own
            // texture size is used to centre them.
            if (!uninstallNormalPath.equals(lastNormalPath) || normalIcon == null || normalIcon.isDisposed()) {
                lastNormalPath = uninstallNormalPath;
                if (normalIcon != null) {
                    normalIcon.removeFromParent();
                    normalIcon.dispose();
                }
                if (!uninstallNormalPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(uninstallNormalPath);
                    if (t != null) {
                        normalIcon = new UISprite(t);
                        normalIcon.ignoreAnchorPointForPosition(true);
                        addChild(normalIcon);
                    }
                }
            }
            
            if (!uninstallFocusPath.equals(lastFocusPath) || focusIcon == null || focusIcon.isDisposed()) {
                lastFocusPath = uninstallFocusPath;
                if (focusIcon != null) {
                    focusIcon.removeFromParent();
                    focusIcon.dispose();
                }
                if (!uninstallFocusPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(uninstallFocusPath);
                    if (t != null) {
                        focusIcon = new UISprite(t);
                        focusIcon.ignoreAnchorPointForPosition(true);
                        addChild(focusIcon);
                    }
                }
            }
            
            // When either icon is missing, icon height counts as zero, so the layout ignores a
            // lone icon's height.
            float iconHeight = 0.0f;
            if ((normalIcon != null) && (focusIcon != null)) {
                iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
            }
            
            float labelY = (height - iconHeight - labelHeight - iconTextMargin - borderHeight) / 2;
            float iconY = labelY + labelHeight + iconTextMargin;
            
            if (normalIcon != null) {
                normalIcon.setPosition((w - normalIcon.getWidth()) / 2, iconY);
            }
            if (focusIcon != null) {
                focusIcon.setPosition((w - focusIcon.getWidth()) / 2, iconY);
            }
            if (label != null) {
                label.setPosition(w / 2, labelY);
            }
            
            setPosition(0, 0);
            setSize(w, height);
            
            // Each layout resets the icons to the normal state, clearing any focus shown before.
            showNormal();
        } catch (Exception e) {
            // Exceptions are only printed; the children built so far stay attached and the size
            // cache keeps the new values.
            e.printStackTrace();
        }
    }
    
    /**
     * Same layout as layoutPortrait but with landscapeFontSize and its own size cache. Sprites and
     * path records are shared, so after a portrait layout only the size cache and font size
     * differ.
     */
    public void layoutLandscape(XmlReader.Element element, int width, int height) {
        float w = width / 3.0f;
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        ResourceManager rm = ResourceManager.getInstance();
        applyStyle(element);
        
        if (lastLandscapeWidth == width && lastLandscapeHeight == height) {
            if (background != null) {
                background.ignoreAnchorPointForPosition(true);
                background.setPosition(0, 0);
                background.setSize(w, height);
            }
            
            // Needed on the fast path because a portrait layout in between may have switched the
            // shared label to the portrait size.
            if (label != null && landscapeFontSize != label.getFontSize()) {
                label.setFontSize(landscapeFontSize);
            }
            
            float labelHeight = 0.0f;
            if (label != null) {
                labelHeight = label.getHeight();
            }
            float iconHeight = 0.0f;
            if ((normalIcon != null) && (focusIcon != null)) {
                iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
            }
            float labelY = (height - iconHeight - labelHeight - iconTextMargin - borderHeight) / 2;
            float iconY = labelY + labelHeight + iconTextMargin;
            
            if (normalIcon != null) {
                normalIcon.setPosition((w - normalIcon.getWidth()) / 2, iconY);
            }
            if (focusIcon != null) {
                focusIcon.setPosition((w - focusIcon.getWidth()) / 2, iconY);
            }
            if (label != null) {
                label.setPosition(w / 2, labelY);
            }
            
            setPosition(0, 0);
            setSize(w, height);
            
            showNormal();
            
            return;
        }
        // Recorded before loading; a failed load clears it again below.
        lastLandscapeWidth = width;
        lastLandscapeHeight = height;
        
        try {
            if (!itemBackgroundPath.equals(lastBackgroundPath) || background == null || background.isDisposed()) {
                lastBackgroundPath = itemBackgroundPath;
                if (background != null) {
                    background.removeFromParent();
                    background.dispose();
                }
                if (!itemBackgroundPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(itemBackgroundPath);
                    if (t != null) {
                        background = new UISprite(t);
                        background.ignoreAnchorPointForPosition(true);
                        background.setPosition(0, 0);
                        background.setSize(w, height);
                        addChild(background, -1);
                    }
                }
            } else {
                background.setSize(w, height);
            }
            
            if (label == null) {
                String labelText = "Uninstall";
                if (context != null) {
                    labelText = context.getString(R.string.live_toolbar_uninstall);
                }
                label = new UITextLabelTTF(labelText, landscapeFontSize);
                label.setAnchorPointY(0.0f);
                addChild(label);
            } else if (landscapeFontSize != label.getFontSize()) {
                label.setFontSize(landscapeFontSize);
            }
            
            float labelHeight = 0.0f;
            if (label != null) {
                labelHeight = label.getHeight();
            }
            
            if (!uninstallNormalPath.equals(lastNormalPath) || normalIcon == null || normalIcon.isDisposed()) {
                lastNormalPath = uninstallNormalPath;
                if (normalIcon != null) {
                    normalIcon.removeFromParent();
                    normalIcon.dispose();
                }
                if (!uninstallNormalPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(uninstallNormalPath);
                    if (t != null) {
                        normalIcon = new UISprite(t);
                        normalIcon.ignoreAnchorPointForPosition(true);
                        addChild(normalIcon);
                    }
                }
            }
            
            if (!uninstallFocusPath.equals(lastFocusPath) || focusIcon == null || focusIcon.isDisposed()) {
                lastFocusPath = uninstallFocusPath;
                if (focusIcon != null) {
                    focusIcon.removeFromParent();
                    focusIcon.dispose();
                }
                if (!uninstallFocusPath.equals("")) {
                    Texture t = rm.getOrLoadTexture(uninstallFocusPath);
                    if (t != null) {
                        focusIcon = new UISprite(t);
                        focusIcon.ignoreAnchorPointForPosition(true);
                        addChild(focusIcon);
                    }
                }
            }
            
            float iconHeight = 0.0f;
            if ((normalIcon != null) && (focusIcon != null)) {
                iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
            }
            
            float labelY = (height - iconHeight - labelHeight - iconTextMargin - borderHeight) / 2;
            float iconY = labelY + labelHeight + iconTextMargin;
            
            if (normalIcon != null) {
                normalIcon.setPosition((w - normalIcon.getWidth()) / 2, iconY);
            }
            if (focusIcon != null) {
                focusIcon.setPosition((w - focusIcon.getWidth()) / 2, iconY);
            }
            if (label != null) {
                label.setPosition(w / 2, labelY);
            }
            
            setPosition(0, 0);
            setSize(w, height);
            
            showNormal();
        } catch (Exception e) {
            e.printStackTrace();
            lastLandscapeWidth = -1;
            lastLandscapeHeight = -1;
        }
    }
    
    /**
     * Both icons must already exist: unlike showNormal, this does no null check, so it depends on
     * a layout having loaded both textures.
     */
    public void showFocus() {
        normalIcon.setVisible(false);
        focusIcon.setVisible(true);
    }
    
    /**
     * An icon that has not been created is skipped.
     */
    public void showNormal() {
        if (normalIcon != null) normalIcon.setVisible(true);
        if (focusIcon != null) focusIcon.setVisible(false);
    }
    
    /**
     * The uninstall request is deferred until the remove animation on the dragged view has
     * stopped.
     */
    public void onDragDrop(final UIDragObject dragObject, final String packageName) {
        playRemoveAnimation(dragObject, packageName);
    }
    
    private void playRemoveAnimation(final UIDragObject dragObject, final String packageName) {
        // The drag view is animated towards a world-space point, so this node's position is
        // converted through its parent first.
        float[] worldPos = getParentNode().convertToWorldSpace(getX(), getY());
        
        // Target is this node's centre: e.g. a world position of (0, 0) and a size of 300 by 200
        // gives (150, 100).
        UIMoveToAction moveToAction = UIMoveToAction.obtain(0.258f, worldPos[0] + getWidth() / 2, worldPos[1]
                + getHeight() / 2);
        UIScaleToAction scaleToAction = UIScaleToAction.obtain(0.258f, 0.1f);
        // Move and scale to 0.1 run together for 0.258 s, with an ease-out of rate 2.5 applied to
        // both.
        UIEaseOutAction easeOutAction = UIEaseOutAction.obtain(UIParallelAction.obtain(moveToAction, scaleToAction), 2.5f);
        
        // Fades the view down to 0.1 over the same 0.258 s, so shrinking, moving and fading finish
        // together.
        UIFadeToAction fadeToAction = UIFadeToAction.obtain(0.258f, 0.1f);
        
        UIParallelAction parallelAction2 = UIParallelAction.obtain(easeOutAction, fadeToAction);
        // Only the stop callback does work; the start and update callbacks are empty.
        parallelAction2.addListener(new UIAction.UIActionListener() {
            
            @Override
            public void onActionUpdate(UIAction action, float deltaTime) {
            }
            
            @Override
            public void onActionStop(UIAction action) {
                startUninstall(dragObject, packageName);
            }
            
            @Override
            public void onActionStart(UIAction action) {
            }
        });
        
        // The action runs on the drag view, not on this node, so this target's own position and
        // size are unchanged.
        dragObject.mDragView.runAction(parallelAction2);
    }
    
    /**
     * Uses the activity context, unlike the label lookups, which use the application context. When
     * Gdx.cntx is null, the drop finishes without uninstalling anything.
     */
    private void startUninstall(UIDragObject dragObject, String packageName) {
        if (Gdx.cntx != null) {
            Context activityContext = (Context) Gdx.cntx.getActivityContext();
            AppUtils.uninstallPackage(activityContext, packageName);
        }
    }
    
    /**
     * Reloads the label text from the string resource while keeping its font size and position.
     * Before any layout has created the label, the call does nothing.
     */
    public void refreshLabel() {
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        if (label != null) {
            String labelText = "Uninstall";
            if (context != null) {
                labelText = context.getString(R.string.live_toolbar_uninstall);
            }
            
            label.setString(labelText);
        }
    }
    
}
