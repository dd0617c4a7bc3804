package com.milarix.engine.framework.resources.processor;

/**
 * Adds nothing of its own; all behaviour comes from ThemeResourceReader.
 */
public class DefaultThemeProcessor extends ThemeResourceReader{
}
