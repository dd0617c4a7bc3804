package com.milarix.uiengine.base;

import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.utils.UIPoolManager;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Reference counted object. The count starts at 1 for the creator.
 */
public class UIObject implements Disposable, UIReference {
	/** the reference count of this object */
	protected int mReferenceCount = 1;

	@Override
	public UIObject autorelease() {
		// Hands the object to the current pool; the count itself is not changed here.
		UIPoolManager.getInstance().getCurrentPool().addObject(this);
		return this;
	}

	/**
	 * The object disposed method, if its reference count = 0
	 * 
	 * @throws RuntimeException
	 *             "Reference count should equal to 0" the reference count no
	 *             equal 0.
	 */
	@Override
	public void dispose() {
		// Dispose is only allowed once the count has reached 0. Calling it directly while still
		// referenced throws.
		if (0 != mReferenceCount) {
			throw new UIRuntimeException("Reference count should equal to 0");
		}
	}

	@Override
	public int getReferenceCount() {
		return mReferenceCount;
	}

	@Override
	public void release() {
		// There is no lower bound: releasing at 0 goes to -1 and does not dispose again.
		--mReferenceCount;

		if (0 == mReferenceCount)
			this.dispose();
	}

	/**
	 * Native handles here are ids made by the Java bodies of the engine's former native code;
	 * the memory behind them belongs to the garbage collector, so there is nothing to free.
	 */
	protected static void nativeSafeRelease(final long nativeHandle) {
	}

	/**
	 * See nativeSafeRelease: there is no native count to raise.
	 */
	protected static void nativeSafeRetain(final long nativeHandle) {
	}

	@Override
	public UIObject retain() {
		++mReferenceCount;
		return this;
	}
}
