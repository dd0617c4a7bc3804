package com.melrelix.livesdk.commons.moduleframework;

/**
 * A part of a module that receives events (public onEvent methods) while its module is enabled.
 */
public interface IFeature {
}
