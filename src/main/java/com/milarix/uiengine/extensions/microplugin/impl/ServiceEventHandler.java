package com.milarix.uiengine.extensions.microplugin.impl;

import com.milarix.uiengine.extensions.microplugin.UIMpServiceEvent;
import com.milarix.uiengine.utils.UIDictionary;

/**
 * Lets the service registry hand the events it raises on its own (a service going away) to the
 * framework, which passes them on to the service listeners.
 */
interface ServiceEventHandler {
    public void onServiceEvent(UIMpServiceEvent event, UIDictionary properties);
}
