/*
 * Holds shared comparators and one helper for ordering launcher drawer items, widget providers and
 * a recent-apps list. The item comparators branch on whether each ItemInfo is an AppShortcutInfo
 * or a UserFolderInfo, and they compare strings through the single Collator held here. Recency
 * order and both alphabetical orders send their ties to compareByTitle, which also puts folders
 * ahead of apps. folderTitleComparator and componentOrderComparator read an application context
 * from Gdx.cntx. moveToFrontOfRecentApps rewrites the comma-separated recent list that
 * LauncherConfig stores.
 */
package com.milarix.launcherframework.views.drawer.utils;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfig;

import java.text.Collator;
import java.util.Comparator;

public class AppSortUtils
{

    /**
     * Created once for the default locale when the class loads, and used by every comparator here,
     * so all of them sort by the same locale rules.
     */
    public static final Collator collator = Collator.getInstance();

    /**
     * 最近应用排序 排序规则：1、按安装时间降序 2、按文件夹与快捷方式分别分组，文件夹组放在快捷方式组之前 3、接着按key升序，key为空按title升序
     */
    public static final Comparator<ItemInfo> recentFirstComparator = new Comparator<ItemInfo>()
    {
        // Folders always come before shortcuts, and two folders are ordered by pinyinTitle alone.
        // Otherwise the newer install comes first: for times 200 and 100, a gets -1 and goes
        // first. Equal times fall back to compareByTitle. An item of neither type counts as
        // install time 0.
        public int compare(ItemInfo a, ItemInfo b)
        {
            long aFirstInstallTime = 0;
            long bFirstInstallTime = 0;

            String aKey = null;
            String bKey = null;

            if (a instanceof AppShortcutInfo)
            {
                aFirstInstallTime = ((AppShortcutInfo)a).firstInstallTime;
            }
            else if (a instanceof UserFolderInfo)
            {
                aKey = ((UserFolderInfo)a).pinyinTitle;

            }

            if (b instanceof AppShortcutInfo)
            {
                bFirstInstallTime = ((AppShortcutInfo)b).firstInstallTime;
            }
            else if (b instanceof UserFolderInfo)
            {
                bKey = ((UserFolderInfo)b).pinyinTitle;

            }

            // The type check runs before any time comparison, so a folder never sorts by install
            // time against a shortcut.
            if (a instanceof AppShortcutInfo && b instanceof UserFolderInfo)
            {
                return 1;//a>b
            }
            else if (a instanceof UserFolderInfo && b instanceof AppShortcutInfo)
            {
                return -1;//a<b
            }
            else if (a instanceof UserFolderInfo && b instanceof UserFolderInfo)
            {
                // Unlike compareByTitle, this branch has no title fallback when pinyinTitle is
                // empty.
                return collator.compare(aKey, bKey);
            }
            else
            {
                // The signs are reversed from natural order so that larger (later) install times
                // sort first.
                if (aFirstInstallTime < bFirstInstallTime)
                {
                    return 1;//a>b
                }
                else if (aFirstInstallTime > bFirstInstallTime)
                {
                    return -1;//a<b
                }
                else
                {
                    return compareByTitle(a, b);
                }
            }

        }
    };

    /**
     * 字母序打平比较器 打平规则：在一起时，文件夹一定排在应用之前，文件夹之间按文件夹名升序，应用之间按应用名升序
     */
    public static final Comparator<ItemInfo> tieBreakAscComparator = new Comparator<ItemInfo>()
    {
        public int compare(ItemInfo a, ItemInfo b)
        {

            // Ascending alphabetical order, with folders before apps.
            int result = compareByTitle(a, b);
            // Equal keys compare as 0.
            return result;
        }
    };
    /**
     * 字母序打平比较器 打平规则：在一起时，文件夹一定排在应用之前，应用之间按应用名降序
     */
    public static final Comparator<ItemInfo> tieBreakDescComparator = new Comparator<ItemInfo>()
    {
        public int compare(ItemInfo a, ItemInfo b)
        {

            // Passing false negates only the string comparison, so folders still come before apps.
            int result = compareByTitle(a, b, false);
            // Equal keys compare as 0.
            return result;
        }
    };

    /**
     * 字母序总比较器
     */
    private static int compareByTitle(ItemInfo a, ItemInfo b)
    {
        // Ascending shortcut used by recentFirstComparator and tieBreakAscComparator.
        return compareByTitle(a, b, true);
    }

    /**
     * 字母序总比较器
     */
    private static int compareByTitle(ItemInfo a, ItemInfo b, boolean asc)
    {

        String aKey = "";
        String bKey = "";

        // This returns before asc is read, so folders stay ahead of apps in both directions.
        if (a instanceof AppShortcutInfo && b instanceof UserFolderInfo)
        {
            return 1;//a>b
        }
        else if (a instanceof UserFolderInfo && b instanceof AppShortcutInfo)
        {
            return -1;//a<b
        }
        else
        {

            if (a instanceof AppShortcutInfo)
            {
                // The sort key is the trimmed key. If it is empty after trimming (for example "
                // "), the trimmed title is used instead.
                aKey = ((AppShortcutInfo) a).key.toString().trim();
                if (TextUtils.isEmpty(aKey))
                {
                    aKey = ((AppShortcutInfo) a).title.toString().trim();
                }
            }
            else if (a instanceof UserFolderInfo)
            {
                // Folders use the same rule with pinyinTitle in place of key.
                aKey = ((UserFolderInfo) a).pinyinTitle.toString().trim();
                if (TextUtils.isEmpty(aKey))
                {
                    aKey = ((UserFolderInfo) a).title.toString().trim();
                }
            }
            // An item of any other type keeps the key "", so it sorts with empty strings.
            if (b instanceof AppShortcutInfo)
            {
                bKey = ((AppShortcutInfo) b).key.toString().trim();
                if (TextUtils.isEmpty(bKey))
                {
                    bKey = ((AppShortcutInfo) b).title.toString().trim();
                }
            }
            else if (b instanceof UserFolderInfo)
            {
                bKey = ((UserFolderInfo) b).pinyinTitle.toString().trim();

                if (TextUtils.isEmpty(bKey))
                {
                    bKey = ((UserFolderInfo) b).title.toString().trim();
                }
            }
            if (asc)
            {
                return collator.compare(aKey, bKey);
            }
            else
            {
                // Descending order is the negated collator result.
                return collator.compare(aKey, bKey) * -1;
            }
        }

    }

    /**
     * widget标签排序比较器
     */
    public static final Comparator<AppWidgetProviderInfo> widgetLabelComparator = new Comparator<AppWidgetProviderInfo>()
    {
        public final int compare(AppWidgetProviderInfo a, AppWidgetProviderInfo b)
        {
            // Providers are ordered only by their label text, through the shared collator.
            return collator.compare(a.label.toString(), b.label.toString());
        }
    };

    /**
     * 按标题排序比较器，文件夹无标题时使用默认文件夹名
     */
    public static final Comparator<ItemInfo> folderTitleComparator = new Comparator<ItemInfo>()
    {
        public final int compare(ItemInfo a, ItemInfo b)
        {
            // The context is used only to load the default folder name below.
            Context context = (Context) Gdx.cntx.getApplicationContext();

            String aTitle = null;
            String bTitle = null;

            if (a instanceof AppShortcutInfo)
            {
                aTitle = ((AppShortcutInfo) a).title.toString();
            }
            else if (a instanceof UserFolderInfo)
            {
                if (((UserFolderInfo) a).title != null)
                {
                    aTitle = ((UserFolderInfo) a).title.toString();
                }
                else
                {
                    // An untitled folder sorts as though it carried the default folder name. An
                    // item of any other type keeps a null title.
                    aTitle = context.getString(R.string.folder_name);
                }
            }
            if (b instanceof AppShortcutInfo)
            {
                bTitle = ((AppShortcutInfo) b).title.toString();

            }
            else if (b instanceof UserFolderInfo)
            {
                if (((UserFolderInfo) b).title != null)
                {
                    bTitle = ((UserFolderInfo) b).title.toString();
                }
                else
                {
                    bTitle = context.getString(R.string.folder_name);
                }
            }

            int result = collator.compare(aTitle, bTitle);
            // As in tieBreakAscComparator, equal titles compare as 0.
            return result;
        }
    };

    /**
     * 固定排序比较器
     */
    public static final Comparator<ItemInfo> componentOrderComparator = new Comparator<ItemInfo>()
    {

        // Read once, when AppSortUtils is initialised, so Gdx.cntx must already be set by then. Later
        // changes to the stored order are not seen by this comparator.
        String selfSortOrder = LauncherConfig.getSelfSortOrder((Context) Gdx.cntx
            .getApplicationContext());

        // Items are ordered by where each component's flattened name first appears in the stored
        // order string. With "p/.A,p/.B", p/.A is at index 0 and p/.B at index 5, so A sorts
        // first.
        public final int compare(ItemInfo a, ItemInfo b)
        {

            ComponentName compoundA = null;
            ComponentName compoundB = null;

            int indexA = 0;
            int indexB = 0;

            if (a instanceof AppShortcutInfo)
            {
                compoundA = ((AppShortcutInfo) a).getComponentName();
                // indexOf returns -1 for a component missing from the string, so it sorts ahead of
                // every listed one. Items that are not shortcuts keep index 0.
                indexA = selfSortOrder.indexOf(compoundA.flattenToString());
            }
            if (b instanceof AppShortcutInfo)
            {
                compoundB = ((AppShortcutInfo) b).getComponentName();
                indexB = selfSortOrder.indexOf(compoundB.flattenToString());
            }
            // The explicit three-way test gives -1, 0 or 1 from the two positions.
            return indexA < indexB ? -1 : (indexA > indexB ? 1 : 0);
        }
    };

    /**
     * 将指定项移到最近列表的最前面，存储格式 componentName,componentName...
     */
    public static void moveToFrontOfRecentApps(Context context, ComponentName componentname)
    {
        // A null or empty component leaves the stored list unchanged.
        if (componentname == null)
        {
            return;
        }

        String componentString = componentname.flattenToString();

        if ("".equals(componentString))
        {
            return;
        }

        String recentApps = LauncherConfig.getRecentAppsClick(context);
        String newRecentApps = "";
        String tempBuffer = "";

        // With an empty list, the component becomes the only entry.
        if ("".equals(recentApps))
        {
            LauncherConfig.setRecentAppsClick(context, componentString);
            return;
        }
        else
        {
            // Appending a comma lets each entry, the last one included, be matched as "name," so
            // one name cannot match inside the tail of a longer one. Example: "a/.A,b/.B,c/.C"
            // becomes "a/.A,b/.B,c/.C,".
            tempBuffer = recentApps + ",";
            if (tempBuffer.contains(componentString + ","))
            {

                // Removing "b/.B," leaves "a/.A,c/.C," and the trailing comma is then cut off. If
                // b/.B was the only entry, the result is "" and nothing is cut.
                recentApps = tempBuffer.replace(componentString + ",", "");

                if (!"".equals(recentApps))
                {
                    recentApps = recentApps.substring(0, recentApps.length() - 1);
                }

            }
            // The component is put at the front, giving "b/.B,a/.A,c/.C". When the component was
            // absent, recentApps still holds the original list without the added comma.
            newRecentApps = componentString + ("".equals(recentApps) ? "" : "," + recentApps);
            LauncherConfig.setRecentAppsClick(context, newRecentApps);
        }

    }

}
