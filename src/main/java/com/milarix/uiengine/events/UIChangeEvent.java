/*
 * Marker event with no fields; its class alone lets UIChangeAdapter tell it apart.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.Event;

public class UIChangeEvent extends Event 
{
}
