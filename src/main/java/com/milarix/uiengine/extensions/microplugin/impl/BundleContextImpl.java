/*
 * Gives one bundle its view of the micro-plugin framework. Nearly every call first checks that the
 * bundle is starting, stopping or active, then forwards to the framework and passes the owning
 * bundle, so listeners and service use are tied to that bundle. Service lookups and installs are
 * not tied to the caller. getLocalStoragePath works in any state.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.extensions.microplugin.UIMpBundle;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleContext;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleListener;
import com.milarix.uiengine.extensions.microplugin.UIMpFrameworkListener;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceListener;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceReference;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceRegistration;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.InputStream;

class BundleContextImpl implements UIMpBundleContext {

    /**
     * Framework that does the real work for every forwarded call.
     */
    private final UIMpFrameworkImpl mFramework;

    /**
     * Bundle that owns this context; it is passed to the framework as the owner of listeners and
     * service use.
     */
    private final UIMpBundleImpl mBundle;

    public BundleContextImpl(UIMpFrameworkImpl framework, UIMpBundleImpl bundle) {
        mFramework = framework;
        mBundle = bundle;
    }

    // The context is only usable while the bundle is starting, stopping or active.
    private void checkValid() {
        // The state is treated as bit flags: ANDing it with the three-flag mask gives zero only
        // when none of those flags is set, so any other state, or a null bundle, throws.
        if (mBundle == null || (mBundle.getBundleState() & (UIMpBundle.STARTING | UIMpBundle.STOPPING | UIMpBundle.ACTIVE)) == 0) {
            throw new IllegalStateException("Invalid BundleContext.");
        }
    }

    public void addBundleListener(UIMpBundleListener listener) {
        checkValid();

        mFramework.addBundleListener(mBundle, listener);

    }

    public void addFrameworkListener(UIMpFrameworkListener listener) {
        checkValid();

        mFramework.addFrameworkListener(mBundle, listener);

    }

    public void addServiceListener(UIMpServiceListener listener) {
        checkValid();

        mFramework.addServiceListener(mBundle, listener);

    }

    public UIMpBundleAssetManager getAssets() {
        checkValid();

        return mBundle.getBundleArchive().getAssetManager();

    }

    /**
     * Skips checkValid: the framework asks every context for its bundle while dispatching events
     * and itself passes over bundles that are no longer valid.
     */
    public UIMpBundle getBundle() {
        return mBundle;
    }

    public UIMpBundle getBundle(int id) {
        checkValid();

        return mFramework.getInstalledBundle(id);
    }

    public Array getBundles() {
        checkValid();

        return mFramework.getBundles();
    }

    public String getLocalStoragePath() {
        // Has no validity check, so the path can be asked for in any bundle state; it is built
        // from the bundle id and the framework config.
        return UIMpFrameworkImpl.getBundleStoragePath(mBundle.getBundleId(), mFramework.getConfig());
    }

    public Object getService(UIMpServiceReference reference) {
        checkValid();
        if (reference == null) {
            throw new NullPointerException("Specified service reference cannot be null.");
        }

        // Service use is recorded against this bundle, and ungetService with the same reference
        // releases it.
        return mFramework.getService(mBundle, reference);
    }

    public UIMpServiceReference getServiceReference(String clazz) {
        checkValid();

        // Looks up by class name only, without naming the calling bundle.
        return mFramework.getServiceReference(clazz);
    }

    public void installBundle(InputStream is, UIMpBundleListener listener) throws UIMpBundleException {
        checkValid();

        // The calling bundle is not passed; only the given listener hears about this install.
        mFramework.installBundle(is, listener);
    }

    public UIMpServiceRegistration registerService(String clazz, Object service, UIDictionary dict) {
        checkValid();

        // Passes the context itself rather than the bundle, so the framework can reach the owner
        // through it.
        return mFramework.registerService(this, clazz, service, dict);
    }

    public void removeBundleListener(UIMpBundleListener listener) {
        checkValid();

        mFramework.removeBundleListener(mBundle, listener);
    }

    public void removeFrameworkListener(UIMpFrameworkListener listener) {
        checkValid();

        mFramework.removeFrameworkListener(mBundle, listener);

    }

    public void removeServiceListener(UIMpServiceListener listener) {
        checkValid();

        mFramework.removeServiceListener(mBundle, listener);
    }

    public boolean ungetService(UIMpServiceReference reference) {
        checkValid();
        if (reference == null) {
            throw new NullPointerException("Specified service reference cannot be null.");
        }

        // Pairs with getService for the same bundle and reference.
        return mFramework.ungetService(mBundle, reference);
    }
}
