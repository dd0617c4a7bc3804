/*
 * Keeps the services that bundles register, in registration order, and counts for each bundle how
 * many times it has got each service. A single ServiceRecord serves as both the registration and
 * the reference handed to callers, so incoming references are cast back to ServiceRecord.
 * getService raises a bundle's count and ungetService lowers it. unregisterServices first raises
 * the unregistering event through the handler while the record is still live. It then drops the
 * record from the registry and from every bundle's counts and clears the record's bundle and
 * service.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.milarix.uiengine.extensions.microplugin.UIMpBundle;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceEvent;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceException;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceReference;
import com.milarix.uiengine.extensions.microplugin.UIMpServiceRegistration;
import com.milarix.uiengine.utils.UIDictionary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service 注册表：记录每个插件注册的服务，以及每个插件正在使用的服务（带使用计数）。
 */
class ServiceRegistry {

    /** 已注册的服务，按注册顺序 */
    private final ArrayList<ServiceRecord> registrations = new ArrayList<ServiceRecord>(8);

    /** 每个插件正在使用的服务及其使用次数 */
    private final HashMap<UIMpBundle, HashMap<ServiceRecord, Integer>> inUse = new HashMap<UIMpBundle, HashMap<ServiceRecord, Integer>>(4);

    /**
     * May be null; in that case unregistering raises no event.
     */
    private final ServiceEventHandler eventHandler;

    public ServiceRegistry(ServiceEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    UIMpServiceRegistration registerService(BundleContextImpl context, String classname, Object svcObj, UIDictionary properties) {
        // The cast assumes the context's bundle is a UIMpBundleImpl. Registering the same object
        // twice makes two separate records.
        final ServiceRecord record = new ServiceRecord((UIMpBundleImpl) context.getBundle(), classname, svcObj, properties);
        registrations.add(record);
        return record;
    }

    /** 注销插件注册的所有服务，先通知监听器（4 = UNREGISTERING），再移除 */
    void unregisterServices(UIMpBundleImpl bundle) {
        // Owned records are collected first, because removing from registrations while iterating
        // over it would throw ConcurrentModificationException.
        final ArrayList<ServiceRecord> owned = new ArrayList<ServiceRecord>();
        for (ServiceRecord record : registrations) {
            if (record.bundle == bundle) {
                owned.add(record);
            }
        }

        for (ServiceRecord record : owned) {
            if (eventHandler != null) {
                // At this point record.bundle is still set, so a listener that calls getService on
                // the event's reference still gets the service object.
                eventHandler.onServiceEvent(new UIMpServiceEvent(4, record), record.properties);
            }

            registrations.remove(record);
            // Dropping the record from every bundle's counts makes later ungetService calls for it
            // return false. A bundle whose map becomes empty keeps that empty map, and
            // getUsingServices treats it as none.
            for (HashMap<ServiceRecord, Integer> counts : inUse.values()) {
                counts.remove(record);
            }
            // A null bundle marks the record unregistered: getService then throws, and getBundle
            // returns null.
            record.bundle = null;
            record.service = null;
        }
    }

    /**
     * Example: a bundle that gets the same reference three times holds a count of 3 and needs
     * three ungetService calls to release it.
     */
    Object getService(UIMpBundle bundle, UIMpServiceReference ref) {
        final ServiceRecord record = (ServiceRecord) ref;
        // An unregistered record fails with UNREGISTERED rather than returning its cleared
        // service.
        if (record.bundle == null) {
            throw new UIMpServiceException("The service " + record.classname + " has been unregistered.", UIMpServiceException.UNREGISTERED);
        }

        HashMap<ServiceRecord, Integer> counts = inUse.get(bundle);
        if (counts == null) {
            counts = new HashMap<ServiceRecord, Integer>(4);
            inUse.put(bundle, counts);
        }
        final Integer count = counts.get(record);
        counts.put(record, count == null ? 1 : count + 1);

        return record.service;
    }

    /** 第一个以该类名注册的服务，没有时为 null */
    UIMpServiceReference getServiceReference(String classname) {
        for (ServiceRecord record : registrations) {
            if (record.classname.equals(classname)) {
                return record;
            }
        }
        return null;
    }

    /** 插件注册的服务，没有时为 null */
    UIMpServiceReference[] getServiceReferences(UIMpBundleImpl bundle) {
        final ArrayList<ServiceRecord> owned = new ArrayList<ServiceRecord>();
        for (ServiceRecord record : registrations) {
            if (record.bundle == bundle) {
                owned.add(record);
            }
        }
        return owned.isEmpty() ? null : owned.toArray(new UIMpServiceReference[owned.size()]);
    }

    /** 插件正在使用的服务，没有时为 null */
    UIMpServiceReference[] getUsingServices(UIMpBundleImpl bundle) {
        final HashMap<ServiceRecord, Integer> counts = inUse.get(bundle);
        if (counts == null || counts.isEmpty()) {
            return null;
        }
        // Each service appears once, whatever its count, in HashMap order.
        return counts.keySet().toArray(new UIMpServiceReference[counts.size()]);
    }

    /** 使用计数减一，插件没有在使用该服务时返回 false */
    boolean ungetService(UIMpBundle bundle, UIMpServiceReference ref) {
        final HashMap<ServiceRecord, Integer> counts = inUse.get(bundle);
        final Integer count = counts != null ? counts.get(ref) : null;
        if (count == null) {
            return false;
        }

        // Trace: a count of 2 drops to 1 and the method returns true. A count of 1 removes the
        // entry, and also removes the bundle's map if that was its last entry.
        if (count > 1) {
            // The cast is needed because the map is keyed by ServiceRecord, while get and remove
            // accept any Object.
            counts.put((ServiceRecord) ref, count - 1);
        } else {
            counts.remove(ref);
            if (counts.isEmpty()) {
                inUse.remove(bundle);
            }
        }
        return true;
    }

    /** 释放插件使用的所有服务 */
    void ungetServices(UIMpBundleImpl bundle) {
        // Drops all of the bundle's counts at once, whatever their values, and leaves the
        // registrations themselves untouched.
        inUse.remove(bundle);
    }

    /** 一次注册：既是注册信息，也是它的服务引用 */
    private static final class ServiceRecord implements UIMpServiceRegistration, UIMpServiceReference {
        /**
         * Not final, so unregistering can clear it; null means unregistered.
         */
        private UIMpBundleImpl bundle;

        private final String classname;

        /**
         * Cleared on unregistering so the record stops holding the service object.
         */
        private Object service;

        /**
         * Handed to the event handler together with the unregistering event.
         */
        private final UIDictionary properties;

        ServiceRecord(UIMpBundleImpl bundle, String classname, Object service, UIDictionary properties) {
            this.bundle = bundle;
            this.classname = classname;
            this.service = service;
            this.properties = properties;
        }

        @Override
        public UIMpBundle getBundle() {
            return bundle;
        }

        @Override
        public UIMpServiceReference getReference() {
            // The record is its own reference, so the registration and the reference are the same
            // object.
            return this;
        }
    }
}
