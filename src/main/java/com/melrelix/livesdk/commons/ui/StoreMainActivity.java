/*
 * A store screen built in code: a GridView whose adapter reads the items list, filled by one of
 * two SDK loads chosen by an intent extra. Results arrive on SDK threads and pass through show,
 * which swaps the list on the UI thread and refreshes the grid. Tapping an item asks the SDK to
 * fetch that theme or wallpaper. When the fetch succeeds the grid is redrawn, so the ✓ mark
 * follows the item's local path.
 */
package com.melrelix.livesdk.commons.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.melrelix.livesdk.modules.theme.ThemeListListener;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The store: the server's themes (fragment 1) or wallpapers (fragment 2) with their previews, in
 * as many columns as asked; a tap downloads one into the local store (marked ✓).
 */
public class StoreMainActivity extends BaseActvity {

    /**
     * The value 2 shows wallpapers; 1, the default, or any other value shows themes.
     */
    public static final String EXTRA_FRAGMENT = "fragment_index_to_show";
    /**
     * The column count, 2 by default.
     */
    public static final String EXTRA_COLUMN = "fragment_column_to_show";

    /**
     * Holds OnlineTheme and LiveWallpaperInfo items; it is changed only inside show's UI-thread
     * runnable.
     */
    private final List<Object> items = new ArrayList<Object>();
    private LauncherSdk sdk;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = LauncherSdk.getInstance(this);
        GridView grid = new GridView(this);
        // Values below 1, such as 0 or -3, are raised to 1.
        grid.setNumColumns(Math.max(1, getIntent().getIntExtra(EXTRA_COLUMN, 2)));
        adapter = new StoreAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, since the adapter mirrors that list.
                download(items.get(position));
            }
        });
        setContentView(grid);
        if (getIntent().getIntExtra(EXTRA_FRAGMENT, 1) == 2) {
            sdk.loadOnlineWallpapers(new LocalWallpaperListener() {
                // On failure nothing is shown, which leaves the grid empty.
                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onWallpapersLoaded(List<LiveWallpaperInfo> wallpapers) {
                    // Copied into an Object list so both kinds share the one items list.
                    show(new ArrayList<Object>(wallpapers));
                }
            });
        } else {
            sdk.registerThemeListener(new ThemeListListener<OnlineTheme>() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onThemesLoaded(List<OnlineTheme> themes) {
                    show(new ArrayList<Object>(themes));
                }
            });
        }
    }

    /**
     * The list passed in must not be items itself: clear runs first and would empty it before
     * addAll.
     */
    private void show(final List<Object> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void download(Object item) {
        ImageLoadListener done = new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Copies items because show clears the list before filling it; this only redraws
                // the same items so each ✓ is recomputed.
                show(new ArrayList<Object>(items));
            }

            // A failed fetch changes nothing on screen.
            @Override
            public void onFailed() {
            }
        };
        // Anything that is not an OnlineTheme is taken to be a LiveWallpaperInfo.
        if (item instanceof OnlineTheme) {
            sdk.loadThemeImage((OnlineTheme) item, done);
        } else {
            sdk.loadWallpaperImage((LiveWallpaperInfo) item, done);
        }
    }

    private class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built on every call: convertView is not reused, and each call starts
            // a new preview load.
            LinearLayout row = new LinearLayout(StoreMainActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            final ImageView preview = new ImageView(StoreMainActivity.this);
            TextView name = new TextView(StoreMainActivity.this);
            row.addView(preview);
            row.addView(name);
            Object item = items.get(position);
            String previewUrl;
            if (item instanceof OnlineTheme) {
                OnlineTheme theme = (OnlineTheme) item;
                // ✓ marks an item whose file path is set, meaning it is in the local store.
                name.setText(theme.getName() + (theme.getFilePath() != null ? " ✓" : ""));
                previewUrl = theme.getPreviewUrl();
            } else {
                LiveWallpaperInfo wallpaper = (LiveWallpaperInfo) item;
                name.setText(wallpaper.getName() + (wallpaper.getLocalPath() != null ? " ✓" : ""));
                previewUrl = wallpaper.getPreviewUrl();
            }
            sdk.loadImage(previewUrl, new ImageLoadListener() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // The listener runs on SDK threads, so the bitmap is set on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preview.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
            return row;
        }
    }
}
