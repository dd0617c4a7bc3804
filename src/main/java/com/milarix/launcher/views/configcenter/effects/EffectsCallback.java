/*
 * Lets the effects page report a rebuilt effect list and each effect that gets selected.
 */
package com.milarix.launcher.views.configcenter.effects;

public interface EffectsCallback {

    void onEffectsChanged();
    void onEffectSelected(EffectsInfo effectsInfo);
}
