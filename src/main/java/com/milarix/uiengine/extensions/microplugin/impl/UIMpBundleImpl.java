/*
 * Holds one bundle's id, framework, archive, state, context and activator, and answers the
 * UIMpBundle queries from them. Life-cycle calls and service queries are forwarded to the
 * framework; the framework's side reaches back through setState, setBundleContext and
 * setActivator. Every header-backed getter goes through getHeaderString. That method reads
 * getHeader, which looks first in the framework's install list under the id as a decimal string,
 * then in the archive's header. It then picks the most specific localized key present. Bundles
 * order by id.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.extensions.microplugin.UIMpBundle;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleActivator;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleArchive;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleContext;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceReference;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.InputStream;

/**
 * 插件实现：保存插件的 id、状态、archive、上下文和激活器，生命周期操作都交给框架完成。
 * <p>
 * 插件的 MANIFEST（plugin.xml，PList 格式）中的条目：
 * <ul>
 * <li>Plugin-ID - 插件 id (integer)
 * <li>Plugin-Version, Plugin-Date - 版本和日期 (string)，安装时组成 archive 文件名
 * <li>Plugin-Activator - 激活器类名 (string)，可选
 * <li>Plugin-Name, Plugin-Description, Plugin-Provider - 名称、描述、提供者 (string)
 * <li>Plugin-Icon - 图标在插件 assets 中的路径 (string)
 * </ul>
 * 本地化的名称和描述写为 "Plugin-Name.{phase}.{locale}" 或 "Plugin-Name.{locale}"，
 * 找不到时使用 "Plugin-Name"。
 * </p>
 */
public class UIMpBundleImpl implements UIMpBundle {

    /**
     * As a decimal string, this is also the key of the bundle's entry in the framework's install
     * list.
     */
    private final int bundleId;

    private final UIMpFrameworkImpl framework;

    private final UIMpBundleArchive archive;

    /**
     * Starts as INSTALLED and is changed only through setState.
     */
    private int state;

    /**
     * Null until setBundleContext stores a context; getBundleContext returns it as is.
     */
    private BundleContextImpl context;

    private UIMpBundleActivator activator;

    /** 系统插件（框架本身），id 为 0 */
    UIMpBundleImpl() {
        this(0, null, null);
    }

    public UIMpBundleImpl(int id, UIMpFrameworkImpl framework, UIMpBundleArchive archive) {
        this.bundleId = id;
        this.framework = framework;
        this.archive = archive;
        this.state = INSTALLED;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - UIMpBundle 实现
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int compareTo(UIMpBundle another) {
        final int id = another.getBundleId();
        // Compares ids directly rather than by subtraction, which could overflow for ids far
        // apart. Comparing id 3 with id 7 returns -1.
        return bundleId < id ? -1 : (bundleId == id ? 0 : 1);
    }

    @Override
    public UIMpBundleArchive getBundleArchive() {
        return archive;
    }

    @Override
    public UIMpBundleContext getBundleContext() {
        return context;
    }

    @Override
    public String getBundleDescription() {
        return getHeaderString("Plugin-Description", null, null);
    }

    @Override
    public String getBundleDescription(String phase, String locale) {
        return getHeaderString("Plugin-Description", phase, locale);
    }

    /** 读取 Plugin-Icon 指定的图片，archive 未打开或没有图标时为 null */
    @Override
    public Pixmap getBundleIcon() {
        final String path = getHeaderString("Plugin-Icon", null, null);
        final UIMpBundleAssetManager assets = archive != null ? archive.getAssetManager() : null;
        if (path == null || assets == null) {
            return null;
        }

        try {
            // The whole byte array is decoded into a Pixmap. A missing file, which gives null
            // bytes, yields null.
            final byte[] bytes = assets.asVirtualStream().readBytes(path);
            return bytes != null ? new Pixmap(bytes, 0, bytes.length) : null;
        } catch (UIMpBundleException e) {
            // Failure to reach the assets is printed and turned into null instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getBundleId() {
        return bundleId;
    }

    @Override
    public String getBundleName() {
        return getHeaderString("Plugin-Name", null, null);
    }

    @Override
    public String getBundleName(String phase, String locale) {
        return getHeaderString("Plugin-Name", phase, locale);
    }

    @Override
    public String getBundleProvider() {
        return getHeaderString("Plugin-Provider", null, null);
    }

    @Override
    public int getBundleState() {
        return state;
    }

    @Override
    public String getBundleVersion() {
        return getHeaderString("Plugin-Version", null, null);
    }

    /**
     * 已安装插件的 MANIFEST 保存在框架的安装列表中（含 Plugin-Location）；
     * 尚未列入安装列表时从打开的 archive 读取。
     */
    @Override
    public UIDictionary getHeader() {
        UIDictionary header = null;
        // For bundle 5 the key is "5". If the install list has no such entry, or no list exists,
        // the archive's header is used instead.
        final UIDictionary installList = getFramework().getInstallList();
        if (installList != null) {
            // The cast assumes install list entries are UIDictionary values.
            header = (UIDictionary) installList.objectForKey(String.valueOf(bundleId));
        }
        if (header == null && archive != null) {
            header = archive.getHeader();
        }
        return header;
    }

    @Override
    public UIMpServiceReference[] getRegisteredServices() {
        return getFramework().getServiceReferences(this);
    }

    @Override
    public UIMpServiceReference[] getServicesInUse() {
        return getFramework().getUsingServices(this);
    }

    @Override
    public void start() throws UIMpBundleException {
        // start, stop, uninstall and update only delegate; this class makes no state checks of its
        // own.
        getFramework().startBundle(this);
    }

    @Override
    public void stop() throws UIMpBundleException {
        getFramework().stopBundle(this);
    }

    @Override
    public void uninstall() throws UIMpBundleException {
        getFramework().uninstallBundle(this);
    }

    @Override
    public void update(InputStream is) throws UIMpBundleException {
        getFramework().updateBundle(this, is);
    }

    @Override
    public String toString() {
        // Bundle 3 prints as "[3] " followed by its archive location. The system bundle, which has
        // no archive, prints "[0] system".
        return "[" + bundleId + "] " + (archive != null ? archive.getLocation() : "system");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // - 框架使用
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public UIMpFrameworkImpl getFramework() {
        return framework;
    }

    UIMpBundleActivator getActivator() {
        return activator;
    }

    /**
     * These package-private setters only store the value and do nothing else.
     */
    void setActivator(UIMpBundleActivator activator) {
        this.activator = activator;
    }

    void setBundleContext(BundleContextImpl context) {
        this.context = context;
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * Tries the most specific key first. With phase "p" and locale "en", Plugin-Name is looked up
     * as "Plugin-Name.p.en", then "Plugin-Name.en", then "Plugin-Name". A missing header returns
     * null.
     */
    private String getHeaderString(String key, String phase, String locale) {
        final UIDictionary header = getHeader();
        if (header == null) {
            return null;
        }

        Object value = null;
        if (locale != null) {
            // A phase without a locale is ignored, because the three-part key also needs the
            // locale.
            if (phase != null) {
                value = header.objectForKey(key + "." + phase + "." + locale);
            }
            if (value == null) {
                value = header.objectForKey(key + "." + locale);
            }
        }
        if (value == null) {
            value = header.objectForKey(key);
        }
        // Whatever type the value has, it is turned into text with toString.
        return value != null ? value.toString() : null;
    }
}
