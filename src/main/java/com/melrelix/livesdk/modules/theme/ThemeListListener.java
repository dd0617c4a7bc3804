package com.melrelix.livesdk.modules.theme;

import java.util.List;

/**
 * Receives a list of themes: the server's (OnlineTheme) or the downloaded ones (ThemeInfo).
 */
public interface ThemeListListener<T extends ThemeInfo> {
    void onFailed();

    void onThemesLoaded(List<T> themes);
}
