/*
 * Fills each row of a local wallpaper list with a preview, a title, a tick for the current
 * wallpaper, and apply and delete buttons whose behaviour depends on the item's index code. Rows
 * are recycled through a WallpaperViewHolder stored as the view's tag, and each bind attaches
 * fresh click listeners that capture that row's WallpaperInfo2. Apply routes by index: 6 hands the
 * item's data to LiveSdkHelper.useWallpaper, 0 loads the default wallpaper on a worker thread, 8
 * reads a file under a fixed system media path, and 5 streams an image from the system theme. For
 * 0, 5 and 8 the chosen name is recorded through saveWallpaperName, and every path that succeeds
 * finishes the context cast to Activity, so the adapter needs an Activity context. Delete builds a
 * confirmation dialog whose OK removes the wallpaper from the SDK and then from the list.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.launcherframework.dialog.CommonDialog;
import com.milarix.launcherframework.dialog.CommonDialog.PositiveClickListener;
import com.milarix.launcher3.changhong.R;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: LocalWallpaperAdapter
 */
public class LocalWallpaperAdapter extends BaseWallpaperAdapter<WallpaperInfo2> {
    public static String WALLPAPER_KEY = "wallpaper";
    private Context context2;
    private PageCache cacheManager;

    /**
     * The context is kept for listeners and dialogs; the apply handlers cast it to Activity to
     * finish it or post to its UI thread, so any other Context type throws ClassCastException
     * there.
     */
    public LocalWallpaperAdapter(Context context) {
        super(context);
        context2 = context;
        cacheManager = PageCache.getInstance();
    }

    /**
     * All binding, including listeners, happens here on every call, which is why bindView and
     * bindExtras are empty.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        final WallpaperInfo2 centerWallpaperInfo = getItem(position);
        WallpaperViewHolder holder = null;
        if (null == convertView) {
            holder = new WallpaperViewHolder();
            convertView = inflater.inflate(R.layout.local_wallpaper_manager_item, null);
            holder.preview = (ImageView) convertView.findViewById(R.id.wallpaper_privew);
            holder.currentTick = (ImageView) convertView.findViewById(R.id.wallpaper_current_tick);
            holder.apply = (Button) convertView.findViewById(R.id.wallpaper_apply);
            holder.title = (TextView) convertView.findViewById(R.id.wallpaper_title);
            holder.delete = (ImageView) convertView.findViewById(R.id.wallpaper_delete);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }
        Bitmap bitmap = null;
        // Index-6 items must carry a LiveWallpaperInfo in data, because the preview path is read
        // through a cast; the file is decoded on the calling thread every time, and a missing or
        // unreadable file yields null and falls to the placeholder at 76.
        if (centerWallpaperInfo.index == 6) {
            // 获取添加的在线壁纸图片
            bitmap = BitmapFactory.decodeFile(((LiveWallpaperInfo) centerWallpaperInfo.data).getPreviewPath());
        }else {
            bitmap = centerWallpaperInfo.preview;
        }

        // New listeners are set on each bind so that a recycled row never applies or deletes the
        // item it showed before.
        holder.apply.setOnClickListener(new ApplyClickListener(centerWallpaperInfo));
        holder.delete.setOnClickListener(new DeleteClickListener(centerWallpaperInfo));
        if (null != bitmap) {
            holder.preview.setImageBitmap(bitmap);
        } else {
            holder.preview.setImageResource(R.drawable.local_theme_preview);
        }
        Log.i("lyy", " currentWallpaperID = " + LiveSdkHelper.getCurrentWallpaperId(context2));
        // wallpaperId must be non-null because equals is called on it; the current wallpaper gets
        // a visible tick and a disabled apply button, and both branches set both states so that a
        // recycled row is reset.
        if ((centerWallpaperInfo.wallpaperId.equals(LiveSdkHelper.getCurrentWallpaperId(context2)))) {
            Log.i("lyy", " wallpaperID = " + centerWallpaperInfo.wallpaperId);
            holder.currentTick.setVisibility(View.VISIBLE);
            holder.apply.setEnabled(false);
        } else {
            holder.currentTick.setVisibility(View.INVISIBLE);
            holder.apply.setEnabled(true);
        }
        // With no data, only index 0 gets the default-wallpaper string and other items get a blank
        // title; with data, the SDK name is used, and a null or empty name is blanked.
        if (centerWallpaperInfo.data == null) {
            if (centerWallpaperInfo.index == 0) {
                // 默认
                holder.title.setText(R.string.lq_default_wallpaper);
            } else {
                holder.title.setText("");
            }
        } else {
            LiveWallpaperInfo wallpaper = (LiveWallpaperInfo) centerWallpaperInfo.data;
            if (wallpaper.getName() == null ||
                    "".equals(wallpaper.getName())) {
                holder.title.setText("");
            } else {
                holder.title.setText(wallpaper.getName());
            }
        }

        // 默认壁纸不能删除
        if (centerWallpaperInfo.index == 0) {
            holder.delete.setVisibility(View.GONE);
        } else if (centerWallpaperInfo.index == 5) {
            holder.delete.setVisibility(View.GONE);
        } else if (centerWallpaperInfo.index == 8) {
            // 系统预置壁纸
            holder.delete.setVisibility(View.GONE);
        } else if (centerWallpaperInfo.index == 6) {
            holder.delete.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent) {
    }

    @Override
    public void bindExtras(int position, View convertView, ViewGroup parent) {
    }

    /**
     * @Title: showDeleteDialog
     * @Description: 显示删除提示框
     */
    private void showDeleteDialog(final WallpaperInfo2 centerWallpaperInfo) {
        // The OK handler casts data to LiveWallpaperInfo, so it assumes a row whose data holds
        // one, such as index 6, the only index here that shows delete.
        final CommonDialog restoreDefaultsDialog = new CommonDialog(context2, R.style.commonDialogBackground);
        restoreDefaultsDialog.setTitleAndContent(R.string.lq_theme_delete_dialog_title, R.string.lq_wallpaper_delete_dialog_content);
        restoreDefaultsDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new PositiveClickListener() {

            @Override
            public void onClick(View v) {
                LiveWallpaperInfo wallpaper = (LiveWallpaperInfo) centerWallpaperInfo.data;
                LiveSdkHelper.removeWallpaper(context2, wallpaper);
                // The SDK removal runs before the item is dropped from the adapter, and
                // notifyDataSetChanged then redraws the list without it.
                LocalWallpaperAdapter.this.remove(centerWallpaperInfo);
                LocalWallpaperAdapter.this.notifyDataSetChanged();
                restoreDefaultsDialog.dismiss();
            }
        });
    }

    /**
     * Opens wallpaper_default.jpg from the system theme as a stream; the apply handler uses it at
     * 231 when no base theme exists and closes the stream itself.
     */
    public InputStream openDefaultWallpaperStream() {
        ThemeInfo theme = ResourceManager.getInstance().getSystemTheme();
        return ResourceManager.getInstance().getThemeImageStream(theme, "wallpaper_default.jpg");
    }

    /**
     * Loads the same system-theme file as a bitmap; it is the fallback at 259 when the stream path
     * failed and no base theme was found.
     */
    public Bitmap loadDefaultWallpaper() {
        ThemeInfo theme = ResourceManager.getInstance().getSystemTheme();
        return ResourceManager.getInstance().loadBitmapFromTheme(theme, "wallpaper_default.jpg", null);
    }

    /**
     * Saves the name and passes it to LiveSdkHelper.setCurrentWallpaperId. Both steps are skipped entirely
     * while Gdx.cntx is null.
     */
    public void saveWallpaperName(String wallpaperName) {
        if (Gdx.cntx != null) {
            ConfigCenterPrefs.saveWallpaper((Context) Gdx.cntx.getApplicationContext(), wallpaperName);
            LiveSdkHelper.setCurrentWallpaperId((Context) Gdx.cntx.getApplicationContext(), wallpaperName);
        }
    }

    /**
     * Caches the five child views so that recycled rows skip the findViewById lookups.
     */
    class WallpaperViewHolder {
        public ImageView preview;
        public ImageView currentTick;
        public Button apply;
        public TextView title;
        public ImageView delete;
    }

    /**
     * Opens the delete confirmation for the item captured when the row was bound.
     */
    class DeleteClickListener implements View.OnClickListener {
        private WallpaperInfo2 info;

        public DeleteClickListener(WallpaperInfo2 centerWallpaperInfo) {
            info = centerWallpaperInfo;
        }

        @Override
        public void onClick(View arg0) {
            showDeleteDialog(info);
        }

    }

    /**
     * Applies the captured item's wallpaper, choosing the source by its index code.
     */
    class ApplyClickListener implements View.OnClickListener {
        private WallpaperInfo2 info;

        public ApplyClickListener(WallpaperInfo2 centerWallpaperInfo) {
            info = centerWallpaperInfo;
        }

        @Override
        public void onClick(View v) {
            // Without a context or an item there is nothing to set, so the click is ignored.
            if (context2 == null || info == null) {
                return;
            }
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context2);
            // The SDK is asked to apply only when the local source file exists; if useWallpaper
            // returns false, no toast is shown and the screen stays open.
            if (info.index == 6) {
                // 壁纸源文件
                File delFile = new File(((LiveWallpaperInfo) info.data).getLocalPath());
                if (!delFile.exists()) {
                    // 如果本地不存在壁纸源文件，直接提示
                    Toast.makeText(context2,
                            R.string.config_center_wallpaper_destroy_string,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 直接使用
                    if (info.data != null && LiveSdkHelper.useWallpaper(context2, info.data)) {
                        Toast.makeText(context2, R.string.config_center_wallpaper_setting,
                                Toast.LENGTH_SHORT).show();
                        ((Activity) context2).finish();
                    }
                }
            } else if (info.index == 0) {
                // 默认壁纸
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream is = null;
                            // 判断有没有默认主题
                            boolean hasSysDefaultTheme = false;
                            // With a base theme, the file is named from the id, so "abc" looks for
                            // "abc.jpg" in that theme; without one, the system theme's
                            // wallpaper_default.jpg is opened instead.
                            ThemeInfo defaultTheme = ResourceManager.getInstance().getBaseTheme();
                            try {
                                if (defaultTheme == null) {
                                    // 默认壁纸
                                    is = openDefaultWallpaperStream();
                                } else {
                                    // 默认主题中的壁纸
                                    is = ResourceManager.getInstance().getThemeImageStream(defaultTheme,
                                            info.wallpaperId + ".jpg");
                                    hasSysDefaultTheme = true;
                                }
                                // The activity is finished and the name saved before setStream;
                                // the return still runs the finally block that closes the stream,
                                // and an exception from setStream is printed and falls through to
                                // the bitmap path below.
                                if (is != null) {
                                    ((Activity) context2).finish();
                                    saveWallpaperName("wallpaper_default");
                                    wallpaperManager.setStream(is);
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    // An IOException from close is caught by the outer handler at
                                    // 276, which also skips the bitmap fallback.
                                    is.close();
                                }
                            }
                            // 没有壁纸流或设置失败时改用位图
                            Bitmap bitmap = null;
                            if(hasSysDefaultTheme) {
                                bitmap = ResourceManager.getInstance().loadBitmapFromTheme(
                                        defaultTheme, "wallpaper_default.jpg", null);
                            } else {
                                bitmap = loadDefaultWallpaper();
                            }
                            // setBitmap runs on this worker thread; when neither source yields a
                            // bitmap, the error toast is posted to the UI thread because a toast
                            // cannot be shown from here.
                            if (bitmap != null) {
                                ((Activity) context2).finish();
                                saveWallpaperName("wallpaper_default");
                                wallpaperManager.setBitmap(bitmap);
                            } else {
                                // Toast 只能在主线程显示
                                ((Activity) context2).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context2,
                                                R.string.config_center_wallpaper_destroy_string,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                Toast.makeText(context2, R.string.config_center_wallpaper_setting,
                        Toast.LENGTH_SHORT).show();
            } else if (info.index == 8) {
                //系统预置壁纸
                FileInputStream is = null;
                try {
                    File file = new File(
                            "/system/media/config/wallpaper/" + info.titleText.replace("_small_", "_").replace("png", "jpg"));
                    is = new FileInputStream(file);
                    if (is != null) {
                        Toast.makeText(context2, R.string.config_center_wallpaper_setting,
                                Toast.LENGTH_SHORT).show();
                        // setStream comes before finish and save, so if it throws, the catch shows
                        // the error toast and neither of the later steps runs; a missing file
                        // throws FileNotFoundException, an IOException, and ends up in the same
                        // catch.
                        wallpaperManager.setStream(is);
                        ((Activity) context2).finish();
                        saveWallpaperName(info.wallpaperId);
                    }
                } catch (IOException e) {
                    Toast.makeText(context2,
                            R.string.config_center_wallpaper_destroy_string,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // The stream is closed on both success and failure, and a failure to close is
                    // only printed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (info.index == 5) {
                // The image is looked up in the system theme as "<wallpaperId>.jpg"; a null stream
                // shows the error toast, while a failing setStream is only printed after finish
                // and save have already run.
                ThemeInfo defaultTheme = ResourceManager.getInstance().getSystemTheme();
                InputStream is = ResourceManager.getInstance().getThemeImageStream(defaultTheme,
                        info.wallpaperId + ".jpg");
                if (is != null) {
                    Toast.makeText(context2, R.string.config_center_wallpaper_setting,
                            Toast.LENGTH_SHORT).show();
                    try {
                        ((Activity) context2).finish();
                        saveWallpaperName(info.wallpaperId);
                        wallpaperManager.setStream(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(context2, R.string.config_center_wallpaper_destroy_string,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
