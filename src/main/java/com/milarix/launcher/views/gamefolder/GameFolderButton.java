/*
 * Button with a text label that can be hidden while the width of the pressed node shows a progress
 * value. labelState switches between hidden and shown. While the label is hidden, onPress and
 * onRelease do not reach the base button, so the button acts as a passive progress bar. hideLabel
 * also resets progress to 0, which shows the minimum width.
 */
package com.milarix.launcher.views.gamefolder;

import com.milarix.engine.framework.widget.PaddedButton;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * Button whose label can be hidden while a progress bar is shown. Press and release run only
 * while the label is not hidden.
 */
public class GameFolderButton extends PaddedButton {
    private final byte stateHidden = 1;
    private final byte stateShown = 2;
    /**
     * The pressed node is never narrower than 5% of the button. Example: width 200 and progress
     * 0.02 give 4, which is raised to 10.
     */
    private final float minProgressRatio = 0.05f;

    private float progress;
    private byte labelState;

    public GameFolderButton() {
        labelState = stateShown;
    }

    /**
     * The size comes from the background sprite, overriding the label-based size set by the
     * chained constructor. Padding is zeroed.
     */
    public GameFolderButton(String labelText, float textFontSize, UINineSprite bg, UINineSprite pbg) {
        this(labelText,textFontSize);
        enableTouch();
        setSize(bg.getWidth(), bg.getHeight());
        setOnGestureListener(gestureListener);
        setNineSpriteNodes(bg, pbg);
        setPadding(0f, 0f, 0f, 0f);
    }

    public GameFolderButton(String labelText, float textFontSize) {
        this(0, 0, labelText, textFontSize, 0, 0);
    }

    public GameFolderButton(float x, float y, String labelText, float textFontSize,float w, float h) {
        this();
        this.label = new UITextLabelTTF(labelText, textFontSize);
        this.label.ignoreAnchorPointForPosition(true);
        addChild(this.label, 3);

        // A width or height of zero or less falls back to the label's measured size.
        if(w <= 0){
            w = this.label.getWidth();
        }
        if(h <= 0){
            h = this.label.getHeight();
        }
        this.height = h;
        this.width = w;
        setSize(w, h);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (pressedNode != null) {
            float width = getWidth() * progress;
            if(width <= (getWidth() * minProgressRatio)){
                width = getWidth() * minProgressRatio;
            }
            pressedNode.setWidth(width);
        }
    }

    @Override
    protected void updateLayout() {
        if(normalView != null){
            normalView.setSize(getWidth(), getHeight());
        }
        if(pressedView != null){
            pressedView.setSize(getWidth(), getHeight());
        }
        // The label is switched to a centre anchor and placed at the button's midpoint.
        if (this.label != null) {
            this.label.ignoreAnchorPointForPosition(false);
            this.label.setAnchorPoint(0.5f, 0.5f);
            this.label.setPosition(getWidth() / 2, getHeight() / 2);
        }
    }

    @Override
    protected void onPress() {
        if (labelState != stateHidden) {
            super.onPress();
        }
    }

    @Override
    protected void onRelease() {
        if (labelState != stateHidden) {
            super.onRelease();
        }
    }

    public boolean isLabelShown() {
        return labelState == stateShown;
    }

    /**
     * Returns true only when the state actually changes, so repeated calls reset progress just
     * once.
     */
    public boolean hideLabel() {
        boolean rst = false;
        if (labelState != stateHidden) {
            labelState = stateHidden;
            if (label != null) {
                label.setVisible(false);
            }
            setProgress(0);
            rst = true;
        }

        return rst;
    }

    /**
     * Leaves the progress width untouched, so the label can show over a partly filled bar.
     */
    public void showLabel() {
        labelState = stateShown;
        if (label != null) {
            label.setVisible(true);
        }
    }
}
