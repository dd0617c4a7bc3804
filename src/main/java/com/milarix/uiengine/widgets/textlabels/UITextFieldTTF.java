/*
 * Implements a text input label that shows placeholder text while it is empty and a blinking
 * cursor bar while it is attached to the input method. The input method dispatcher attaches and
 * detaches the field, then drives it through onInsertText, onDeleteBackward and the attach and
 * detach notifications. Most edits go through setString, which stores the real value in
 * mInputText, shows either that value or mPlaceHolder on the label, and moves the cursor after the
 * text. An optional UITextFieldListener can veto attaching, detaching, inserting, deleting and
 * drawing by returning true, and is told after each accepted text change.
 */
package com.milarix.uiengine.widgets.textlabels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.interval.UIBlinkAction;
import com.milarix.uiengine.actions.interval.UIRepeatForeverAction;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.utils.UIIMEDispatcher;
import com.milarix.uiengine.utils.UIIMEListener;

/**
 * <p>
 * 文本输入框
 * </p>
 */
public class UITextFieldTTF extends UITextLabelTTF implements UIIMEListener {

    /**
     * RGB分量都为0.5的不透明颜色，作为默认的输入框提示的文本颜色
     */
    protected final Color mColorSpaceHolder = new Color(0.5f, 0.5f, 0.5f, 1.0f);
    /**
     * 默认的键盘光标显示的线段的宽度
     */
    protected static final int CURSOR_DEFAULT_WIDTH = 4;
    /**
     * 默认的键盘光标显示的线段和文本之间的间隔距离
     */
    protected static final int CURSOR_DEFAULT_PADDING = 2;
    /**
     * 绘制键盘光标的线段
     */
    protected UIColorView mCursor;
    /**
     * 用户输入的文本
     */
    protected String mInputText = new String("");
    /**
     * 输入框提示的文本
     */
    protected String mPlaceHolder;
    /**
     * 是否支持键盘光标，默认是{@code true}
     */
    protected boolean mSupportsCursor;
    /**
     * 键盘光标和文本之间的间隔距离
     */
    protected float mCursorPadding;
    /**
     * 文本输入框{@link UITextFieldTTF}的回调接口{@link UITextFieldListener}
     */
    protected UITextFieldListener mListener;

    /**
     * Static scratch colour shared by all instances; onRender uses it to hold a field's own colour
     * while the placeholder colour is applied.
     */
    protected static final Color sTmpColor = new Color();

    /**
     * <p>
     * 构造指定的文本内容和字体大小的文本输入框精灵
     * </p>
     * 
     * @param text 指定的文本内容
     * @param fontName 指定的字体文件的名称(全路径名)
     * @param fontSize 指定的字体字号大小
     */
    public UITextFieldTTF(String text, String fontName, float fontSize) {
        // Uses zero dimensions, centred horizontal and top vertical alignment, and no fallback
        // font.
        this(text, fontName, fontSize, 0.0f, 0.0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
    }
    /**
     * <p>
     * 构造指定的文本内容和字体大小的文本输入框精灵
     * </p>
     * 
     * @param text 指定的文本内容
     * @param fontName 指定的字体文件的名称(全路径名)
     * @param fontSize 指定的字体字号大小
     * @param dimensionWidth 指定的输入框精灵的宽度
     * @param dimensionHeight 指定的输入框精灵的高度
     * @param alignmentH 文字对齐方式
     * @param alignmentV 文字对齐方式
     * @param fallbackFont 备选字体
     */
    public UITextFieldTTF(String text, String fontName, float fontSize, float dimensionWidth, float dimensionHeight,
                          UIFont.HAlignment alignmentH, UIFont.VAlignment alignmentV, UIFont fallbackFont) {
        super(text, fontName, fontSize, dimensionWidth, dimensionHeight, alignmentH, alignmentV, fallbackFont);

        // The initial text becomes the placeholder; a null text gives an empty placeholder.
        mPlaceHolder = (null != text) ? new String(text) : new String("");

        mSupportsCursor = true;
        mCursorPadding = CURSOR_DEFAULT_PADDING;

        // The cursor is a bar 4 units wide and fontSize tall, centred on its anchor at half the
        // label height, and stays hidden until onAttachedToIME shows it.
        mCursor = new UIColorView(Color.WHITE, CURSOR_DEFAULT_WIDTH, fontSize);
        mCursor.ignoreAnchorPointForPosition(false);
        mCursor.setAnchorPoint(0.5f, 0.5f);
        mCursor.setPosition(0, this.getHeight() / 2);
        mCursor.setVisible(false);

        this.addChild(mCursor);
    }

    @Override
    public boolean attachToIME() {
        // 将输入框附加到IME上
        if (UIIMEDispatcher.getInstance().attachListenerToIME(this)) {
            // The on-screen keyboard is shown only when the dispatcher accepted the attach;
            // otherwise the method returns false and the keyboard is left alone.
            Gdx.input.setOnscreenKeyboardVisible(true);
        }
        else {
            return false;
        }

        return true;
    }

    @Override
    public boolean canAttachToIME() {
        // Attaching is allowed when there is no listener or the listener returns false; a listener
        // returning true vetoes it.
        return (null == mListener) || !mListener.onTextFieldAttachToIME(this);
    }

    @Override
    public boolean canDetachFromIME() {
        // Same veto rule as canAttachToIME, applied to detaching.
        return (null == mListener) || !mListener.onTextFieldDetachFromIME(this);
    }

    @Override
    public boolean detachFromIME() {

        // 将输入框从IME上脱离
        if (UIIMEDispatcher.getInstance().detachListenerFromIME(this)) {
            // The keyboard is hidden only when the dispatcher actually released this field.
            Gdx.input.setOnscreenKeyboardVisible(false);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void dispose() {

        // Detaching comes first, while the listener and cursor are still set, because the detach
        // path can call back into this field.
        this.detachFromIME(); // 从IME上脱离

        mListener = null;
        mInputText = null;
        mPlaceHolder = null;

        // After this, setString still works because it checks mCursor for null, but the cursor and
        // padding methods that use mCursor directly would throw.
        mCursor = null;

        super.dispose();
    }

    /**
     * 获取输入框提示文字的颜色
     * 
     * @return 输入框提示文字的颜色
     */
    public Color getColorSpaceHolder() {
        // Returns the live Color instance, so changing it changes the placeholder colour itself.
        return mColorSpaceHolder;
    }

    /**
     * 将输入框提示文字的颜色赋值给输入匹配的色彩灯{@code out}
     * 
     * @param out 输入匹配的输出色彩灯
     */
    public void getColorSpaceHolder(Color out) {

        out.set(mColorSpaceHolder);
    }

    /**
     * 获取键盘光标的颜色
     * 
     * @return 键盘光标的颜色
     */
    public Color getCursorColor() {
        return mCursor.getColor();
    }

    /**
     * 将键盘光标的颜色赋值给输入匹配的色彩灯{@code out}
     * 
     * @param out 输入匹配的输出色彩灯
     */
    public void getCursorColor(Color out) {
        out.set(mCursor.getColor());
    }

    /**
     * 获取键盘光标和文本之间的间隔距离
     * 
     * @return 键盘光标和文本之间的间隔距离
     */
    public float getCursorPadding() {
        return mCursorPadding;
    }

    /**
     * 获取文本输入框{@link UITextFieldTTF}的回调接口{@link UITextFieldListener}
     * 
     * @return 文本输入框{@link UITextFieldTTF}的回调接口{@link UITextFieldListener}
     */
    public UITextFieldListener getListener() {
        return mListener;
    }

    /**
     * 获取文本输入框{@link UITextFieldTTF}的提示文字
     * 
     * @return 文本输入框{@link UITextFieldTTF}的提示文字
     */
    public String getPlaceHolder() {
        return mPlaceHolder;
    }

    @Override
    public String getString() {
        return mInputText;
    }

    /**
     * 是否支持键盘光标
     * 
     * @return 是否支持键盘光标
     */
    public boolean isSupportsCursor() {
        return mSupportsCursor;
    }

    @Override
    public void onAttachedToIME() {

        if (mSupportsCursor) {
            mCursor.setVisible(true); // 显示键盘光标
            // Blinks once per second, repeating until onDetachedFromIME or supportsCursor(false)
            // stops the cursor's actions.
            mCursor.runAction(UIRepeatForeverAction.obtain(UIBlinkAction.obtain(1.0f, 1)));
        }
    }

    @Override
    public void onDeleteBackward() {
        int previousLen = mInputText.length();
        // Nothing happens on empty input or when the listener vetoes; the listener is offered the
        // last char, e.g. "c" for "abc".
        if ((previousLen > 0) && ((null == mListener) || !mListener.onTextFieldDeleteBackward(this, mInputText.substring(previousLen - 1)))) { // 回退之前先确认

            if (previousLen > 1) {
                // For "abc" this leaves "ab" shown and puts the cursor at the new width plus the
                // padding.
                this.setString(mInputText.substring(0, previousLen - 1));
                if (null != mListener) {
                    mListener.onTextFieldTextChanged(this);
                }
                mCursor.setX(getWidth() + mCursorPadding);
            }
            else { // 若之前只输入了一个字符，则显示placeholder
                // Removing the only char clears mInputText directly and shows the placeholder
                // through the superclass, so the cursor goes back to the left padding.
                mInputText = new String("");
                super.setString(mPlaceHolder);
                if (null != mListener) {
                    mListener.onTextFieldTextChanged(this);
                }
                mCursor.setX(mCursorPadding);
            }
        }
    }

    @Override
    public void onDetachedFromIME() {
        if (mSupportsCursor) {
            // Stopping the actions ends the blink; hiding alone would leave the repeat-forever
            // action running.
            mCursor.stopAllActions();
            mCursor.setVisible(false); // 隐藏键盘光标
        }
    }

    @Override
    public void onInsertText(String text) {
        boolean inserted = false;

        // skip \n, it is treated as INSERT KEY
        int len = text.indexOf('\n');
        if (-1 != len) {
            text = text.substring(0, len);
        }

        if (text.length() > 0) {
            // A listener veto on the text returns at once, so a trailing newline in that same
            // input is not processed either.
            if ((null == mListener) || !mListener.onTextFieldInsertText(this, text)) {
                this.setString(new String(mInputText).concat(text));
                inserted = true;
            }
            else {
                return;
            }
        }

        if (-1 == len) { // not found "\n"

            if (inserted && (null != mListener)) {
                mListener.onTextFieldTextChanged(this);
            }

            // Without a newline the field stays attached and the cursor follows the new text end.
            mCursor.setX(getWidth() + mCursorPadding);
        } // 插入"\n"，需做特殊处理
        else {
            // The listener is asked again, with "\n"; returning true keeps the field attached, as
            // if the newline were a plain keystroke that was swallowed.
            if ((null != mListener) && mListener.onTextFieldInsertText(this, "\n")) {
                if (inserted) {
                    mListener.onTextFieldTextChanged(this);
                }
            }
            else { // 默认作为INSERT KEY处理
                if (inserted && (null != mListener)) {
                    mListener.onTextFieldTextChanged(this);
                }
                // With no listener, or one that allows the newline, input ends: the change is
                // reported and the field detaches, hiding the keyboard.
                this.detachFromIME(); // 完成输入，系统默认作为INSERT KEY处理
            }
        }
    }

    @Override
    public String onQueryContentText() {
        // Returns the typed text, never the placeholder, so an empty field reports "".
        return mInputText;
    }

    @Override
    public void onRender(UISpriteBatch spriteBatch) {
        // A listener returning true from onInterceptDraw suppresses drawing entirely.
        if ((null == mListener) || !mListener.onInterceptDraw(this)) {
            // 输入为空时用提示文字的颜色绘制
            if (mInputText.length() > 0) {
                super.onRender(spriteBatch);
            }
            else {
                // The label colour is swapped to the placeholder colour just for this draw and
                // restored at once, so getColor stays unchanged for callers.
                sTmpColor.set(this.getColor());
                this.setColor(mColorSpaceHolder);
                super.onRender(spriteBatch);
                this.setColor(sTmpColor);
            }
        }
    }

    /**
     * 设置输入框提示文字的颜色
     * 
     * @param color 输入框提示文字的颜色
     */
    public void setColorSpaceHolder(Color color) {
        // Copies the components into the existing colour object instead of keeping the caller's
        // instance.
        mColorSpaceHolder.set(color);
    }

    /**
     * 设置键盘光标的颜色
     * 
     * @param color 键盘光标的颜色
     */
    public void setCursorColor(Color color) {
        mCursor.setColor(color);
    }

    /**
     * 设置键盘光标和文本之间的间隔距离
     * 
     * @param cursorPadding 键盘光标和文本之间的间隔距离
     */
    public void setCursorPadding(float cursorPadding) {
        mCursorPadding = cursorPadding;

        // refresh cursor position
        if (mInputText.length() > 0) {
            // Non-empty input puts the cursor after the text; empty input puts it at the padding
            // from the left edge.
            mCursor.setX(getWidth() + mCursorPadding);
        }
        else {
            mCursor.setX(mCursorPadding);
        }
    }

    /**
     * 设置文本输入框{@link UITextFieldTTF}的回调接口{@link UITextFieldListener}
     * 
     * @param listener 文本输入框{@link UITextFieldTTF}的回调接口
     */
    public void setListener(UITextFieldListener listener) {
        mListener = listener;
    }

    /**
     * 设置文本输入框{@link UITextFieldTTF}的提示文字
     * 
     * @param placeHolder 文本输入框{@link UITextFieldTTF}的提示文字
     */
    public void setPlaceHolder(String placeHolder) {
        // A null placeholder is stored as an empty string.
        mPlaceHolder = (null != placeHolder) ? new String(placeHolder) : new String("");
        if (mInputText.length() == 0) {
            // The label is refreshed only while nothing is typed; otherwise the new placeholder
            // appears after the input is cleared.
            super.setString(mPlaceHolder);
        }
    }

    @Override
    public void setString(String text) {
        // A null text is treated as empty, which clears the input and shows the placeholder.
        if (null != text) {
            mInputText = new String(text);
        }
        else {
            mInputText = new String("");
        }

        if (mInputText.length() > 0) {
            super.setString(mInputText);

            // The null check lets this run while mCursor is unset, before the constructor assigns
            // it or after dispose clears it.
            if (null != mCursor) {
                mCursor.setX(getWidth() + mCursorPadding);
            }
        }
        else {
            // Falls back to "" when the placeholder has been nulled, e.g. after dispose.
            super.setString((null != mPlaceHolder) ? mPlaceHolder : "");

            if (null != mCursor) {
                mCursor.setX(mCursorPadding);
            }
        }
    }

    /**
     * 支持或者限制键盘光标
     * 
     * @param supports {@code true}：支持，{@code false}：限制
     */
    public void supportsCursor(boolean supports) {
        // Repeated calls with the same value change nothing.
        if (mSupportsCursor != supports) {
            mSupportsCursor = supports;
            if (!mSupportsCursor) {
                mCursor.stopAllActions();
            }
            // Enabling makes the bar visible at once but starts no blink; only onAttachedToIME
            // starts the blink action.
            mCursor.setVisible(mSupportsCursor);
        }
    }

    /**
     * <p>
     * 文本输入框{@link UITextFieldTTF}的回调接口
     * </p>
     * <p>
     * 在继承或实现该接口时，主要的回调方法{@link UITextFieldListener#onTextFieldInsertText(UITextFieldTTF, String)}
     * 以及{@link UITextFieldListener#onTextFieldDeleteBackward(UITextFieldTTF, String)}
     * 方法可以返回{@code true}，因为当前文本框能够根据用户的输入对字符串进行缓存，但是上述两个回调方法实现的功能要根据业务需求，仅仅可以做参考<br>
     * </p>
     */
    public interface UITextFieldListener {

        /**
         * <p>
         * 当输入框尝试附加到IME之前，系统会调用该方法询问用户，判断是否可以尝试附加当前文本输入框到IME上。
         * </p>
         * 
         * @param textField 需要附加到IME上的{@link UITextFieldTTF}文本输入框
         * @return 如果返回{@code false}， 文本输入框将会被附加到IME上。<br>
         *         否则，该方法自升保持IME上当前的文本输入框
         */
        public boolean onTextFieldAttachToIME(UITextFieldTTF textField);

        /**
         * <p>
         * 当输入框尝试从IME上脱离之前，系统会调用该方法询问用户，判断是否可以尝试从IME上脱离焦点的文本输入框。
         * </p>
         * 
         * @param textField 需要从IME上脱离的{@link UITextFieldTTF}文本输入框
         * @return 如果返回{@code false}， 文本输入框将会从IME上脱离。<br>
         *         否则，该方法自升保持IME上当前的文本输入框
         */
        public boolean onTextFieldDetachFromIME(UITextFieldTTF textField);

        /**
         * <p>
         * 当输入框需要用户输入的字符串插入到当前文本之前，系统会调用该方法询问用户，判断是否允许插入用户输入的指定字符串。
         * </p>
         * 
         * @param textField 当前用户输入的{@link UITextFieldTTF}文本输入框
         * @param text 用户输入的指定字符串
         * @return 如果返回{@code false}， 用户输入的指定字符串{@code text}将会被插入到当前文本之后。<br>
         *         否则，该方法自升保持IME上当前的文本输入框，不插入指定的字符串
         */
        public boolean onTextFieldInsertText(UITextFieldTTF textField, String text);

        /**
         * <p>
         * 当输入框需要用户删除字符串之前，系统会调用该方法询问用户，判断是否删除当前文本输入框的文本。
         * </p>
         * 
         * @param textField 当前用户删除的{@link UITextFieldTTF}文本输入框
         * @param deletedText 需要删除的指定字符串
         * @return 如果返回{@code false}， 需要删除的指定字符串{@code text}将会被删除。<br>
         *         否则，该方法自升保持IME上当前的文本输入框，不删除当前文本输入框中的指定的字符串
         */
        public boolean onTextFieldDeleteBackward(UITextFieldTTF textField, String deletedText);

        /**
         * <p>
         * 当输入框当前文本发生变化后的回调函数
         * </p>
         * 
         * @param textField 文本发生变化的{@link UITextFieldTTF}文本输入框
         */
        public void onTextFieldTextChanged(UITextFieldTTF textField);

        /**
         * <p>
         * 绘制UITextField之前的回调函数
         * </p>
         * 
         * @param textField 当前正在绘制的{@link UITextFieldTTF}文本输入框
         * @return 如果返回{@code false}，该UITextField将会被正常绘制<br>
         *         否则不绘制
         */
        public boolean onInterceptDraw(UITextFieldTTF textField);
    }

    /**
     * 一个默认实现{@link UITextFieldListener}接口的范例
     */
    public static class UITextFieldAdapter implements UITextFieldListener {

        /**
         * Every callback in this adapter returns false, so no attach, detach, insert, delete or
         * draw is vetoed; subclasses override only the callbacks they need.
         */
        @Override
        public boolean onTextFieldAttachToIME(UITextFieldTTF textField) {

            return false;
        }

        @Override
        public boolean onTextFieldDetachFromIME(UITextFieldTTF textField) {

            return false;
        }

        @Override
        public boolean onTextFieldInsertText(UITextFieldTTF textField, String text) {

            return false;
        }

        @Override
        public boolean onTextFieldDeleteBackward(UITextFieldTTF textField, String deletedText) {

            return false;
        }

        @Override
        public void onTextFieldTextChanged(UITextFieldTTF textField) {

        }

        @Override
        public boolean onInterceptDraw(UITextFieldTTF textField) {

            return false;
        }
    }
}
