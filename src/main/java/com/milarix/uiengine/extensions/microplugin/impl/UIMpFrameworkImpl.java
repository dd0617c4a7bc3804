/*
 * Runs the system bundle of a small plugin framework. It keeps installed plugins in an id-keyed
 * table mirrored to a persisted install list, moves each plugin through the INSTALLED, RESOLVED,
 * STARTING, ACTIVE and STOPPING states, and relays framework, bundle and service events to
 * listeners grouped by bundle context. The install list is only created by frameworkInitialize,
 * which start calls, so start must come before plugins are installed or started. Installs run on a
 * worker thread that copies the stream to a temp file, handles it as a ZIP archive or as a
 * location string, and posts the result to the main thread. Only that main-thread step updates the
 * tables and saves the list.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.IntMap;
import com.milarix.uiengine.extensions.microplugin.UIMpBundle;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleActivator;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleArchive;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleEvent;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleListener;
import com.milarix.uiengine.extensions.microplugin.UIMpFramework;
import com.milarix.uiengine.extensions.microplugin.UIMpFrameworkEvent;
import com.milarix.uiengine.extensions.microplugin.UIMpFrameworkListener;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceEvent;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceException;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceListener;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceReference;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceRegistration;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * UIMicroplugin 框架实现，框架参数
 * <p>
 * 传递给框架的参数可以是以下字符串：
 * <ul>
 * <li>framework.storage = <pathname> - UIMicroplugin 缓存/插件的位置，默认是 "microplugin-cache"
 * <li>framework.storage.temporary = <filename> - 安装插件时临时文件的存放位置，
 * 它被存取为 {storage}/{filename}，默认为 "temp"。
 * <li>framework.storage.clean - 如果设置了这个选项，启动框架时会清除缓存路径
 * <li>framework.cache.installlist = <filename> - 框架保存的已安装插件的列表，
 * 一个可序列化的字典数据，默认为 "installlist.plist"。
 * </ul>
 * </p>
 */

public final class UIMpFrameworkImpl extends UIMpBundleImpl implements UIMpFramework {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 系统事件监听器 
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /** 已注册框架事件监听器 */
    private final HashMap<BundleContextImpl, ArrayList<UIMpFrameworkListener>> frameworkListeners = new HashMap<BundleContextImpl, ArrayList<UIMpFrameworkListener>>(4);

    /** 已注册插件监听器 */
    private final HashMap<BundleContextImpl, ArrayList<UIMpBundleListener>> bundleListeners = new HashMap<BundleContextImpl, ArrayList<UIMpBundleListener>>(4);

    /** 已注册服务监听器 */
    private final HashMap<BundleContextImpl, ArrayList<UIMpServiceListener>> serviceListeners = new HashMap<BundleContextImpl, ArrayList<UIMpServiceListener>>(4);

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 框架参数 & 数据
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /** 配置参数 */
    private UIDictionary config;

    /** MANIFEST PList 格式 */
    private UIDictionary header;

    /** 已安装的 bundle */
    private IntMap<UIMpBundleImpl> bundles;

    /** 安装的 bundle 列表 */
    private UIDictionary installList;

    /** Service 注册信息 */
    private ServiceRegistry serviceRegistry;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 构造器
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public UIMpFrameworkImpl(UIDictionary config) {
        // A null config becomes an empty dictionary, so the path helpers and frameworkInitialize
        // can look up keys without checking config for null.
        if (config != null) {
            this.config = config.clone();
        } else {
            this.config = new UIDictionary();
        }

        try {
            // The framework's own manifest comes from the classpath. On an IOException the trace
            // is printed and header stays null, so getHeader can return null.
            header = UIDictionary.createWithFile(Gdx.files.classpath("com/milarix/uiengine/extensions/microplugin/microplugin.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Keyed by the integer Plugin-ID from each plugin manifest; installBundle and
        // frameworkInitialize put entries, and startBundle and uninstallBundle remove them.
        bundles = new IntMap<UIMpBundleImpl>(4);

        // Service registrations and releases inside the registry call back into
        // dispatchServiceEvent, so service listeners see those changes without the registry
        // holding the listener maps.
        serviceRegistry = new ServiceRegistry(new ServiceEventHandler() {

            @Override
            public void onServiceEvent(UIMpServiceEvent event, UIDictionary properties) {
                dispatchServiceEvent(event, properties);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - UIMpBundle 实现
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void frameworkFinalize() throws UIMpBundleException {
        // Saving has to come first, because it needs config for the file path and installList for
        // the contents, and both are cleared and nulled just below.
        saveInstallList();

        if (header != null) {
            header.removeAllObjects();
            header = null;
        }
        if (config != null) {
            config.removeAllObjects();
            config = null;
        }
        if (installList != null) {
            installList.removeAllObjects();
            installList = null;
        }
        if (bundles != null) {
            bundles.clear();
            bundles = null;
        }
        serviceRegistry = null;

        // The listener maps are final and are emptied rather than replaced, so no event reaches a
        // listener from the previous run.
        frameworkListeners.clear();
        bundleListeners.clear();
        serviceListeners.clear();
    }

    @Override
    public void frameworkInitialize() throws UIMpBundleException {
        // Runs only from INSTALLED or RESOLVED, so calling start on an already active framework
        // does not reload the install list or rebuild the bundle table.
        if ((getBundleState() & (INSTALLED | RESOLVED)) != 0) {
            final String path = getStoragePath(config);
            final FileHandle entry = Gdx.files.local(path);
            // Any string value for framework.storage.clean wipes the whole storage directory,
            // including the install list and every bundle folder, before it is recreated just
            // below.
            if ((String) config.objectForKey("framework.storage.clean") != null && entry.exists()) {
                entry.deleteDirectory();
            }
            if (!entry.exists()) {
                entry.mkdirs();
            }

            // With default config this reads microplugin-cache/installlist.plist. A file that
            // exists but cannot be parsed aborts initialization with a UIMpBundleException.
            final String installListPath = getInstallListPath(config);
            final FileHandle f = Gdx.files.local(installListPath);
            if (f != null && f.exists()) {
                try {
                    installList = UIDictionary.createWithFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new UIMpBundleException("Cannot read install list " + installListPath + ".", e);
                }
            }

            // Each install list entry is a saved manifest keyed by the bundle id as a string. The
            // Plugin-ID and the Plugin-Location that installBundle added rebuild one
            // UIMpBundleImpl per entry.
            if (installList != null) {
                final UIDictionary iList = installList;
                final ArrayList<Object> keys = iList.allKeys();
                final UIMpFrameworkImpl framework = getFramework();
                final IntMap<UIMpBundleImpl> bList = bundles;
                for (String key : (ArrayList<String>) (ArrayList) keys) {
                    final UIDictionary plist = (UIDictionary) iList.objectForKey(key);

                    // Every saved entry must hold an integer Plugin-ID and a Plugin-Location, or
                    // the cast and the endsWith call below throw.
                    final int id = (Integer) plist.objectForKey("Plugin-ID");
                    final String pluginLocation = (String) plist.objectForKey("Plugin-Location");
                    UIMpBundleArchive archive = null;
                    // The location suffix picks the archive class. When the reflective
                    // construction fails, the error is only printed and archive stays null.
                    if (pluginLocation.endsWith(".apk")) {
                        archive = new UIMpBundleArchiveZipImpl(pluginLocation);
                    } else {
                        try {
                            archive = (UIMpBundleArchive) Class
                                    .forName("com.milarix.uiengine.extensions.microplugin.impl.UIMpBundleArchiveApkImpl")
                                    .getConstructor(String.class).newInstance(pluginLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An entry whose archive could not be built is left out of the bundle table
                    // but stays in installList until the list is next rewritten.
                    if (archive != null) {
                        bList.put(id, new UIMpBundleImpl(id, framework, archive));
                    }
                }
                keys.clear();
            } else {
                // With no saved file, an empty list is created so later installs can add entries;
                // saveInstallList writes nothing while it stays empty.
                installList = new UIDictionary();
            }

            // Bundles rebuilt here are not started. Each still starts in its own initial state and
            // needs startBundle.
            setState(RESOLVED);
        }
    }

    public com.badlogic.gdx.utils.Array getBundles() {
        // Returns null rather than an empty array when nothing is installed, so callers must
        // handle null.
        return bundles.size != 0 ? bundles.values().toArray() : null;
    }

    public UIDictionary getConfig() {
        return config;
    }

    @Override
    public UIMpFrameworkImpl getFramework() {
        return this;
    }

    @Override
    public UIDictionary getHeader() {
        return header;
    }

    public UIMpServiceRegistration registerService(BundleContextImpl contextImpl, String classname, Object svcObj, UIDictionary properties) {
        // Both checks run before the registry is touched, so a rejected call leaves no partial
        // registration and fires no event.
        if (classname == null) {
            throw new NullPointerException("Service class name cannot be null.");
        }
        if (svcObj == null) {
            throw new IllegalArgumentException("Service object cannot be null.");
        }

        final UIMpServiceRegistration registration = serviceRegistry.registerService(contextImpl, classname, svcObj, properties);
        // The registration event goes to service listeners with null properties, after the
        // registry already holds the new service.
        dispatchServiceEvent(new UIMpServiceEvent(1, registration.getReference()), null);

        return registration;
    }

    @Override
    public void start() throws UIMpBundleException {
        // frameworkInitialize runs first, so the install list and bundle table exist before the
        // framework turns ACTIVE and its context is created.
        if ((getBundleState() & (INSTALLED | RESOLVED)) != 0) {
            frameworkInitialize();
            setState(ACTIVE);

            // The context is created after the state change, so listeners later added through it
            // are keyed to a bundle that dispatch treats as ACTIVE.
            setBundleContext(new BundleContextImpl(this, this));

            fireFrameworkEvent(1, this);
        }
    }

    @Override
    public void stop() throws UIMpBundleException {
        // The inverted test lets stop act only when the framework is past RESOLVED, normally after
        // start; a framework that never started is left alone.
        if ((getBundleState() & (INSTALLED | RESOLVED)) == 0) {
            if (bundles.size > 0) {
                // Every ACTIVE plugin is stopped before the framework itself. An exception from
                // any plugin's stop propagates, which skips the remaining plugins and the finalize
                // step.
                for (IntMap.Entry<UIMpBundleImpl> e : bundles.entries()) {
                    final UIMpBundleImpl b = e.value;
                    if ((b.getBundleState() & ACTIVE) != 0) {
                        b.stop();
                    }
                }
            }

            // The framework goes through the same stop path as a plugin, which ends in
            // cleanupBundle and drops the listeners keyed by the framework's context.
            stopBundle(this);
            fireFrameworkEvent(4, this);

            // Finalizing last saves the install list and then clears all tables. The instance
            // needs frameworkInitialize again before it can be used.
            frameworkFinalize();
        }
    }

    @Override
    public void uninstall() throws UIMpBundleException {
        // The framework is the system bundle, so uninstall and update always throw instead of
        // changing its state.
        throw new UIMpBundleException("Cannot uninstall the system bundle.");
    }

    @Override
    public void update(java.io.InputStream input) throws UIMpBundleException {
        throw new UIMpBundleException("Cannot update the system bundle.");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - UIMpBundleContext 实现
    //////////////////////////////////////////////////////////////////////////////////////////////////

    Object getService(UIMpBundle bundle, UIMpServiceReference ref) {
        // A UIMpServiceException is not passed to the caller. It becomes a type 2 framework event
        // for the bundle that owns the reference, and the method returns null.
        Object svcObj = null;
        try {
            svcObj = serviceRegistry.getService(bundle, ref);
        } catch (UIMpServiceException e) {
            fireFrameworkEvent(2, ref.getBundle());
        }
        return svcObj;
    }

    UIMpServiceReference getServiceReference(String classname) {
        return serviceRegistry.getServiceReference(classname);
    }

    void fireFrameworkEvent(int type, UIMpBundle bundle) {
        dispatchFrameworkEvent(new UIMpFrameworkEvent(type, bundle));
    }

    void dispatchBundleEvent(UIMpBundleEvent event) {
        // The three dispatch methods share one pattern. Walk every context's listener list, skip
        // contexts whose bundle is not STARTING, STOPPING or ACTIVE, and report a throwing
        // listener as a type 2 framework event for that bundle.
        UIMpBundle bundle = null;
        final Set<Map.Entry<BundleContextImpl, ArrayList<UIMpBundleListener>>> entrys = bundleListeners.entrySet();
        for (Map.Entry<BundleContextImpl, ArrayList<UIMpBundleListener>> entry : entrys) {
            final BundleContextImpl context = entry.getKey();
            bundle = context.getBundle();
            // Listeners of a bundle that is only INSTALLED or RESOLVED stay registered but get no
            // events until the bundle is running again.
            if ((bundle.getBundleState() & (STARTING | STOPPING | ACTIVE)) != 0) {
                // The try wraps the whole list, so a listener that throws also stops the later
                // listeners of the same context for this event; other contexts still get it.
                try {
                    final ArrayList<UIMpBundleListener> listeners = entry.getValue();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (UIMpBundleListener listener : listeners) {
                            listener.onBundleChanged(event);
                        }
                    }
                } catch (Throwable t) {
                    dispatchFrameworkEvent(new UIMpFrameworkEvent(2, bundle));
                }
            }
        }
    }

    /**
     * The framework's own listeners are keyed by its context, so they get framework events only
     * while the framework is STARTING, STOPPING or ACTIVE.
     */
    void dispatchFrameworkEvent(UIMpFrameworkEvent event) {
        UIMpBundle bundle = null;
        final Set<Map.Entry<BundleContextImpl, ArrayList<UIMpFrameworkListener>>> entrys = frameworkListeners.entrySet();
        for (Map.Entry<BundleContextImpl, ArrayList<UIMpFrameworkListener>> entry : entrys) {
            final BundleContextImpl context = entry.getKey();
            bundle = context.getBundle();
            if ((bundle.getBundleState() & (STARTING | STOPPING | ACTIVE)) != 0) {
                try {
                    final ArrayList<UIMpFrameworkListener> listeners = entry.getValue();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (UIMpFrameworkListener listener : listeners) {
                            listener.onFrameworkEvent(event);
                        }
                    }
                } catch (Throwable t) {
                    // A listener that throws while handling a type 2 event does not trigger
                    // another type 2 event. Without this check the dispatch could recurse through
                    // the same listener without end.
                    if (event.getType() != 2) {
                        dispatchFrameworkEvent(new UIMpFrameworkEvent(2, bundle));
                    }
                }
            }
        }
    }

    /**
     * Gets the properties from the service registry callback but passes only the event on to
     * listeners.
     */
    void dispatchServiceEvent(UIMpServiceEvent event, UIDictionary properties) {
        UIMpBundle bundle = null;
        final Set<Map.Entry<BundleContextImpl, ArrayList<UIMpServiceListener>>> entrys = serviceListeners.entrySet();
        for (Map.Entry<BundleContextImpl, ArrayList<UIMpServiceListener>> entry : entrys) {
            final BundleContextImpl context = entry.getKey();
            bundle = context.getBundle();
            if ((bundle.getBundleState() & (STARTING | STOPPING | ACTIVE)) != 0) {
                try {
                    final ArrayList<UIMpServiceListener> listeners = entry.getValue();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (UIMpServiceListener listener : listeners) {
                            listener.onServiceChanged(event);
                        }
                    }
                } catch (Throwable t) {
                    dispatchFrameworkEvent(new UIMpFrameworkEvent(2, bundle));
                }
            }
        }
    }

    void addBundleListener(UIMpBundleImpl bundle, UIMpBundleListener listener) {
        // Listeners are keyed by the bundle's current context, so cleanupBundle can drop every
        // listener of a bundle in one remove when that bundle stops.
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        ArrayList<UIMpBundleListener> listeners;
        if (bundleListeners.containsKey(context)) {
            listeners = bundleListeners.get(context);
        } else {
            listeners = new ArrayList<UIMpBundleListener>(4);
            bundleListeners.put(context, listeners);
        }
        // No duplicate check is made: a listener added twice is called twice per event, and one
        // removeBundleListener call removes one copy.
        listeners.add(listener);
    }

    void addFrameworkListener(UIMpBundleImpl bundle, UIMpFrameworkListener listener) {
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        ArrayList<UIMpFrameworkListener> listeners;
        if (frameworkListeners.containsKey(context)) {
            listeners = frameworkListeners.get(context);
        } else {
            listeners = new ArrayList<UIMpFrameworkListener>(4);
            frameworkListeners.put(context, listeners);
        }
        listeners.add(listener);
    }

    void addServiceListener(UIMpBundleImpl bundle, UIMpServiceListener listener) {
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        ArrayList<UIMpServiceListener> listeners;
        if (serviceListeners.containsKey(context)) {
            listeners = serviceListeners.get(context);
        } else {
            listeners = new ArrayList<UIMpServiceListener>(4);
            serviceListeners.put(context, listeners);
        }
        listeners.add(listener);
    }

    boolean ungetService(UIMpBundle bundle, UIMpServiceReference ref) {
        return serviceRegistry.ungetService(bundle, ref);
    }

    void updateBundle(UIMpBundleImpl bundle, InputStream input) throws UIMpBundleException {
        throw new UIMpBundleException("updateBundle() not supported yet");
    }

    void removeBundleListener(UIMpBundleImpl bundle, UIMpBundleListener listener) {
        // When the context has no entry this does nothing. An emptied list stays in the map until
        // cleanupBundle removes the context.
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        if (bundleListeners.containsKey(context)) {
            final ArrayList<UIMpBundleListener> listeners = bundleListeners.get(context);
            if (listeners != null) {
                // ArrayList.remove(Object) drops only the first equal element.
                listeners.remove(listener);
            }
        }
    }

    void removeFrameworkListener(UIMpBundleImpl bundle, UIMpFrameworkListener listener) {
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        if (frameworkListeners.containsKey(context)) {
            final ArrayList<UIMpFrameworkListener> listeners = frameworkListeners.get(context);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    void removeServiceListener(UIMpBundleImpl bundle, UIMpServiceListener listener) {
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();
        if (serviceListeners.containsKey(context)) {
            final ArrayList<UIMpServiceListener> listeners = serviceListeners.get(context);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    UIMpServiceReference[] getUsingServices(UIMpBundleImpl bundle) {
        return serviceRegistry.getUsingServices(bundle);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 通用内部使用 API
    //////////////////////////////////////////////////////////////////////////////////////////////////

    UIDictionary getInstallList() {
        // Null until frameworkInitialize has run, and null again after frameworkFinalize.
        return installList;
    }

    UIMpServiceReference[] getServiceReferences(UIMpBundleImpl bundle) {
        // Refuses UNINSTALLED bundles outright; every other state is passed on to the registry.
        if (bundle.getBundleState() == UNINSTALLED) {
            throw new IllegalStateException("The bundle is uninstalled.");
        }

        return serviceRegistry.getServiceReferences(bundle);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 私有实现
    //////////////////////////////////////////////////////////////////////////////////////////////////

    UIMpBundle getInstalledBundle(final int id) {
        // IntMap.get returns null for an id not in the table.
        return bundles.get(id);
    }

    void fireBundleEvent(int type, UIMpBundle bundle) {
        dispatchBundleEvent(new UIMpBundleEvent(type, bundle));
    }

    /**
     * 开始插件并尝试激活插件
     */
    void startBundle(UIMpBundleImpl bundle) throws UIMpBundleException {
        // INSTALLED falls through into RESOLVED, so a fresh bundle is resolved and then started in
        // one call. An ACTIVE bundle reaches the default branch and nothing happens.
        switch (bundle.getBundleState()) {
            case UNINSTALLED:
                throw new IllegalStateException("Cannot start an uninstalled bundle.");
            case INSTALLED:
                // A bundle whose archive file is gone is removed for good. Its archive is deleted,
                // its install list entry is dropped and saved, and it leaves the bundle table
                // before the exception is thrown.
                if (!bundle.getBundleArchive().exists()) {// archive 已不存在，移除该插件
                    bundle.getBundleArchive().closeAndDelete();
                    final int id = bundle.getBundleId();
                    if (installList.objectForKey(String.valueOf(id)) != null) {
                        installList.removeObjectForKey(String.valueOf(id));
                        saveInstallList();
                    }
                    bundles.remove(id);
                    throw new UIMpBundleException("Bundle " + bundle + " cannot be started, since it is invalid.");
                }
                // Bundle listeners see the type 32 event while the bundle is RESOLVED, before its
                // archive is opened.
                bundle.setState(RESOLVED);
                fireBundleEvent(32, bundle);

                // 不 break，进入下面的操作
            case RESOLVED:
                // The archive must be open and the new context set before activation, because
                // loadActivator loads classes through the archive's class loader and onStart gets
                // this context.
                bundle.getBundleArchive().openArchive();
                bundle.setBundleContext(new BundleContextImpl(this, bundle));
                bundle.setState(STARTING);
                fireBundleEvent(128, bundle);

                // 激活
                UIMpBundleException error = null;
                try {
                    // Passing false keeps activateBundle from firing the success event, so the
                    // type 2 bundle event below is sent exactly once.
                    activateBundle(bundle, false);
                } catch (UIMpBundleException e) {
                    error = e;
                }

                // By now activateBundle has already set the bundle back to RESOLVED and cleaned it
                // up. Here it only reports the type 4 event and rethrows.
                if (error != null) { // 激活器启动出错
                    fireBundleEvent(4, bundle);
                    throw error;
                } else {// 如果激活器没有失败，启动操作成功
                    fireBundleEvent(2, bundle);
                }
                break;
            case STARTING:
                throw new UIMpBundleException("Bundle " + bundle + " cannot be started, since it is starting.");
            case STOPPING:
                throw new UIMpBundleException("Bundle " + bundle + " cannot be started, since it is stopping.");
            default:
                break;
        }
    }

    /**
     * 停止并取消激活插件
     */
    void stopBundle(UIMpBundleImpl bundle) throws UIMpBundleException {

        // Only ACTIVE bundles are stopped. INSTALLED and RESOLVED bundles reach the default branch
        // and are left unchanged.
        switch (bundle.getBundleState()) {
            case UNINSTALLED:
                throw new IllegalStateException("Cannot start an uninstalled bundle.");
            case ACTIVE:
                // 设置为 STOPPING 状态
                bundle.setState(STOPPING);
                // Bundle listeners get the type 256 event while the bundle is STOPPING, before the
                // activator's onStop runs.
                fireBundleEvent(256, bundle);
                // Any error from onStop is held back so the state change, the type 4 event and the
                // cleanup still happen before the error is thrown.
                Throwable error = null;
                try {
                    final UIMpBundleActivator activator = bundle.getActivator();
                    if (activator != null) {
                        activator.onStop(bundle.getBundleContext());
                    }
                } catch (Throwable e) {
                    error = e;
                }
                // The state changes before the event and the cleanup, so the bundle's own
                // listeners, keyed by its context, are skipped by dispatch and then removed.
                bundle.setState(RESOLVED);
                fireBundleEvent(4, bundle);
                cleanupBundle(bundle);

                // A UIMpBundleException is rethrown as is; any other Throwable is wrapped with the
                // bundle in the message.
                if (error != null) {
                    if (error instanceof UIMpBundleException) {
                        throw (UIMpBundleException) error;
                    } else {
                        throw new UIMpBundleException("Activator stop error in bundle " + bundle + ".", error);
                    }
                }
                break;
            case STARTING:
            case STOPPING:
                throw new UIMpBundleException("Stopping a starting or stopping bundle is currently not supported.");
            default:
                break;
        }
    }

    /**
     * 卸载插件，必要时先停止插件
     */
    void uninstallBundle(UIMpBundleImpl bundle) throws UIMpBundleException {
        // Values are read before stopBundle runs, since stopping clears the bundle's context and
        // activator but keeps its id and archive.
        final int id = bundle.getBundleId();
        final int state = bundle.getBundleState();
        final UIMpBundleArchive archive = bundle.getBundleArchive();
        if (state == UNINSTALLED) {
            throw new IllegalStateException("Cannot uninstall an uninstalled bundle.");
        }
        // An error while stopping propagates from here, so the bundle stays in the install list
        // and the table.
        if (state == ACTIVE) {
            stopBundle(bundle);
        }

        // 从安装列表和 bundle 表中移除
        if (installList.objectForKey(String.valueOf(id)) != null) {
            // The install list file is rewritten only when an entry was actually removed.
            installList.removeObjectForKey(String.valueOf(id));
            saveInstallList();
        }
        // The bundle leaves the table before the uninstall events, so a listener that looks the id
        // up gets null.
        bundles.remove(id);

        // The bundle passes through INSTALLED for the type 64 event and becomes UNINSTALLED only
        // after its archive is closed and deleted, then reports type 16.
        bundle.setState(INSTALLED);
        fireBundleEvent(64, bundle);
        archive.closeAndDelete();
        bundle.setState(UNINSTALLED);
        fireBundleEvent(16, bundle);
    }

    // 清理插件资源，并移除其注册的监听器
    private void cleanupBundle(UIMpBundleImpl bundle) {
        // The context is read before it is cleared below, because it is the key for removing this
        // bundle's entries from the three listener maps.
        final BundleContextImpl context = (BundleContextImpl) bundle.getBundleContext();

        final UIMpBundleArchive archive = bundle.getBundleArchive();
        if (archive != null) {
            archive.closeArchive();
        }

        // The activator and context are cleared on the bundle itself, so a later startBundle
        // builds a fresh context and loads a fresh activator.
        bundle.setActivator(null);
        bundle.setBundleContext(null);

        // Unregisters the services this bundle offered, then releases the services it was using.
        serviceRegistry.unregisterServices(bundle);
        serviceRegistry.ungetServices(bundle);

        // A bundle that never got a context, or already lost it, has no listener entries to
        // remove.
        if (context != null) {
            serviceListeners.remove(context);
            bundleListeners.remove(context);
            frameworkListeners.remove(context);
        }
    }

    /**
     * framework.storage sets the root folder for the install list, temp files and per-bundle
     * folders, resolved by callers as a local file; the default is microplugin-cache.
     */
    private static String getStoragePath(UIDictionary config) {
        String path = null;
        if (config != null) {
            path = (String) config.objectForKey("framework.storage");
        }
        if (path == null) {
            path = "microplugin-cache";
        }
        return path;
    }

    /**
     * With default config the result is microplugin-cache/temp. A storage value of cache/ with
     * subpath tmp gives cache/tmp, with no doubled slash.
     */
    private static String getTemporaryStoragePath(UIDictionary config) {
        String path = getStoragePath(config);
        String subpath = null;
        if (config != null) {
            subpath = (String) config.objectForKey("framework.storage.temporary");
        }
        if (subpath == null) {
            subpath = "temp";
        }

        // The trailing slash check keeps exactly one separator between the root and the subpath.
        if (path.endsWith("/")) {
            path = path + subpath;
        } else {
            path = path + "/" + subpath;
        }

        return path;
    }

    /**
     * Builds the install list path the same way. For example, storage data and list name
     * plugins.plist give data/plugins.plist.
     */
    private static String getInstallListPath(UIDictionary config) {
        String path = getStoragePath(config);
        String subpath = null;
        if (config != null) {
            subpath = (String) config.objectForKey("framework.cache.installlist");
        }
        if (subpath == null) {
            subpath = "installlist.plist";
        }

        if (path.endsWith("/")) {
            path = path + subpath;
        } else {
            path = path + "/" + subpath;
        }

        return path;
    }

    private static String getBundleArchiveName(int bundleId, String version, String lastModified) {
        // For example, id 7, version 1.2 and date r5 give 7.1.2.r5.apk. A null version or date
        // appears as the text null in the name.
        return bundleId + "." + version + "." + lastModified + ".apk";
    }

    private static boolean isInsideDirectory(FileHandle dir, FileHandle child) {
        try {
            // Canonical paths resolve . and .. segments, so a version or date value that steps out
            // of the bundle folder is caught by the prefix test.
            final String base = dir.file().getCanonicalPath();
            final String path = child.file().getCanonicalPath();
            // The trailing separator matters. With base /c/bundle7, the path /c/bundle70/x.apk
            // fails the test, while /c/bundle7/7.1.r5.apk passes. An IOException counts as
            // outside.
            return path.startsWith(base + java.io.File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With default config, id 12 maps to microplugin-cache/bundle12; installBundle wipes and
     * recreates this folder on each install of that id.
     */
    static String getBundleStoragePath(int id, UIDictionary config) {
        String path = getStoragePath(config);
        if (path.endsWith("/")) {
            path = path + "bundle" + id;
        } else {
            path = path + "/bundle" + id;
        }
        return path;
    }

    private void saveInstallList() {
        // Runs on the calling thread; installBundle only calls it from the posted main-thread
        // runnable.
        final String path = getInstallListPath(config);
        final FileHandle f = Gdx.files.local(path);
        try {
            // An empty list deletes the file instead of writing an empty one, so the next
            // frameworkInitialize starts a new empty list. Write errors are only printed.
            if (installList.count() > 0) {
                installList.writeToFile(f);
            } else {
                f.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private UIMpBundleActivator loadActivator(UIMpBundle bundle) throws Exception {
        // A missing or blank Plugin-Activator gives a null activator, and the bundle still becomes
        // ACTIVE without any onStart call.
        String clazzName = (String) bundle.getHeader().objectForKey("Plugin-Activator");
        if (clazzName != null) {
            clazzName = clazzName.trim();
        }

        UIMpBundleActivator activator = null;
        if (clazzName != null && clazzName.length() > 0) {
            final ClassLoader classloader = bundle.getBundleArchive().getClassLoader();
            try {
                // Loading through the archive's class loader lets the activator class come from
                // the plugin itself. Only ClassNotFoundException is wrapped here; other reflection
                // errors go up as they are.
                activator = (UIMpBundleActivator) classloader.loadClass(clazzName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new UIMpBundleException("Not found: " + clazzName, e);
            }
        }

        return activator;
    }

    private void activateBundle(UIMpBundleImpl bundle, boolean declared) throws UIMpBundleException {
        try {
            final UIMpBundleActivator activator = loadActivator((UIMpBundle) bundle);
            bundle.setActivator(activator);
            // The bundle is set ACTIVE before onStart, so listeners the activator adds through its
            // context pass the dispatch state filter at once.
            bundle.setState(ACTIVE);

            if (activator != null) {
                activator.onStart(bundle.getBundleContext());
            }

            // Only callers passing true get the success event from here; startBundle passes false
            // and fires it itself.
            if (declared) {
                fireBundleEvent(2, bundle);
            }
        } catch (Throwable ste) {
            // On any failure, including a throwing onStart, the bundle reports type 256, returns
            // to RESOLVED and is cleaned up, so the services and listeners it registered during
            // onStart are dropped.
            fireBundleEvent(256, bundle);
            bundle.setState(RESOLVED);
            cleanupBundle(bundle);

            if (ste instanceof UIMpBundleException) {
                throw (UIMpBundleException) ste;
            } else {
                throw new UIMpBundleException("Activator start error in bundle " + bundle + ".", UIMpBundleException.ACTIVATOR_ERROR, ste);
            }
        }
    }

    /**
     * 在后台线程中异步安装插件，完成后在主线程中更新安装列表并通知监听器。
     */
    void installBundle(final InputStream input, final UIMpBundleListener listener) throws UIMpBundleException {
        // The temp folder is prepared on the calling thread; the rest of the work runs on a new
        // thread.
        String path = getTemporaryStoragePath(config);
        FileHandle entry = Gdx.files.local(path);
        if (!entry.exists()) {
            entry.mkdirs();
        }
        // The millisecond timestamp plus a random UUID gives each install its own temp file, so
        // parallel installs do not collide.
        final FileHandle tempFile = entry.child(TimeUtils.millis() + "-" + java.util.UUID.randomUUID() + ".mpt");

        // The worker never touches the bundle table or install list. It hands its result to the
        // main thread through Gdx.app.postRunnable below.
        new Thread() {

            @Override
            public void run() {
                UIMpBundleArchive archive = null;
                UIDictionary plist = null;
                int eventType = 1;
                int id = -1;
                UIMpBundle bundle = null;

                // eventType starts at 1 and is set to 16 on every failure path, and bundle stays
                // null on all of them. The listener gets that code with whatever bundle resulted.
                try {
                // 首先将输入流写入临时文件
                tempFile.write(input, false);

                // Only the first four bytes are read to sort the upload.
                final byte[] buf = new byte[4];
                tempFile.readBytes(buf, 0, buf.length);
                // P, K, 3, 4 is the ZIP local file header signature, so only ZIP content goes down
                // the archive path; anything else is read as a location string.
                if (buf[0] == 'P' && buf[1] == 'K' && buf[2] == 3 && buf[3] == 4) {
                    // 是一个插件 archive/container
                    final String tempPath = tempFile.file().getAbsolutePath();// 绝对路径

                    // The archive is opened straight from the temp file just to read its manifest.
                    // It is closed again before the file moves.
                    archive = new UIMpBundleArchiveZipImpl(tempPath).openArchive();
                    if (archive != null) {
                        plist = archive.getHeader();// MANIFEST 作为字典
                        // Plugin-ID must be an integer, or the cast throws and the catch below
                        // reports failure and deletes the temp file.
                        id = (Integer) plist.objectForKey("Plugin-ID");// Bundle id

                        // 将文件移动到已安装的插件文件夹
                        final String bundlePath = getBundleStoragePath(id, config);
                        // Installing an id that is already installed replaces it. Its folder is
                        // wiped, and the main-thread step overwrites its table and install list
                        // entries.
                        final FileHandle bundleDir = Gdx.files.local(bundlePath);
                        final String fileName = getBundleArchiveName(id, (String) plist.objectForKey("Plugin-Version"),
                                (String) plist.objectForKey("Plugin-Date"));
                        final FileHandle target = bundleDir.child(fileName);
                        // A target that resolves outside the bundle folder is rejected before
                        // anything is deleted or moved.
                        if (!isInsideDirectory(bundleDir, target)) {
                            archive.closeArchive();
                            tempFile.delete();
                            eventType = 16;
                        } else {
                            // Delete-then-create leaves exactly one archive file in the bundle
                            // folder after the move.
                            if (bundleDir.exists()) {
                                bundleDir.deleteDirectory();
                            }
                            if (!bundleDir.exists()) {
                                bundleDir.mkdirs();
                            }
                            // After the move the temp file is gone, so the catch's tempFile.delete
                            // has nothing left to delete.
                            tempFile.moveTo(target);

                            final String targetPath = target.file().getAbsolutePath();// 再次获得绝对路径
                            // The absolute location saved in the manifest is what
                            // frameworkInitialize later uses to reopen the archive.
                            plist.setObject("Plugin-Location", targetPath);

                            archive.closeArchive();

                            // 构建插件
                            final UIMpBundleArchiveZipImpl archive1 = new UIMpBundleArchiveZipImpl(targetPath);
                            // A new archive object for the moved file backs the bundle, because
                            // the one opened earlier pointed at the temp path.
                            bundle = new UIMpBundleImpl(id, getFramework(), archive1);
                        }
                    } else {
                        tempFile.delete();
                        eventType = 16;
                    }
                } else {
                    // 是 apk 资源化的插件，临时文件内容为其位置
                    final String location = tempFile.readString("UTF-8");
                    // For non-ZIP uploads the temp file only carried the location text, so it is
                    // deleted once read.
                    tempFile.delete();

                    archive = null;
                    // A construction or open failure is only printed and leaves archive null,
                    // which the check below turns into event type 16.
                    try {// 通过反射加载，避免直接依赖 UIMpBundleArchiveApkImpl
                        archive = (UIMpBundleArchive) Class
                                .forName("com.milarix.uiengine.extensions.microplugin.impl.UIMpBundleArchiveApkImpl")
                                .getConstructor(String.class).newInstance(location);
                        archive = archive.openArchive();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 检查 archive 是否存在
                    if (archive != null) {
                        plist = archive.getHeader();// MANIFEST 作为字典
                        // The location given in the upload is saved as Plugin-Location, so
                        // frameworkInitialize can rebuild this bundle from the install list.
                        plist.setObject("Plugin-Location", location);
                        id = (Integer) plist.objectForKey("Plugin-ID");// Bundle id

                        // 为已经解开的 apk 创建 cache 文件夹
                        final String bundlePath = getBundleStoragePath(id, config);
                        final FileHandle bundleDir = Gdx.files.local(bundlePath);
                        // The bundle folder is wiped and recreated here too, even though the
                        // archive stays at its original location.
                        if (bundleDir.exists()) {
                            bundleDir.deleteDirectory();
                        }
                        if (!bundleDir.exists()) {
                            bundleDir.mkdirs();
                        }

                        // The archive is closed after reading the manifest; startBundle reopens it
                        // when the bundle starts.
                        archive.closeArchive();
                        bundle = new UIMpBundleImpl(id, getFramework(), archive);
                    } else {
                        eventType = 16;
                    }
                }
                } catch (Throwable t) {
                    // Any error inside the worker, including a failing stream write or a bad
                    // manifest cast, ends here; partial results are closed and the install reports
                    // 16 with no bundle.
                    t.printStackTrace();
                    if (archive != null) {
                        archive.closeArchive();
                    }
                    tempFile.delete();
                    bundle = null;
                    eventType = 16;
                }

                // 在安装插件后，将 bundle 放进全局 bundle 表
                final UIMpBundle finalBundle = bundle;
                // These finals carry the worker's result into the runnable, which the main loop
                // runs later.
                final int finalEventType = eventType;
                final int finalBundleId = id;
                final UIDictionary finalHeader = plist;
                // Posting to the application's main thread means the shared bundle table and
                // install list are changed only there, not on the worker.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // Table and list changes need a non-null bundle, so a failed install with
                        // no bundle changes nothing here and only notifies the listener.
                        if (finalBundle != null) {
                            if (finalEventType == 1) {
                                // The manifest, with Plugin-Location added, becomes the saved
                                // install list entry under the id as a string. It is saved at once
                                // so the next start sees it.
                                installList.setObject(String.valueOf(finalBundleId), finalHeader);
                                bundles.put(finalBundleId, (UIMpBundleImpl) finalBundle);
                                saveInstallList();
                            } else {
                                bundles.remove(finalBundleId);
                                if (installList.objectForKey(String.valueOf(finalBundleId)) != null) {
                                    installList.removeObjectForKey(String.valueOf(finalBundleId));
                                    saveInstallList();
                                }
                            }
                        }
                        // The listener gets the install result once per call, with a null bundle
                        // when the install failed; it is not added to bundleListeners.
                        if (listener != null) {
                            listener.onBundleChanged(new UIMpBundleEvent(finalEventType, finalBundle));
                        }
                    }
                });
            }
        }.start();
    }

}
