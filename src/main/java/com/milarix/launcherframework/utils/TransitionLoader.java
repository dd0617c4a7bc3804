/*
 * Loads the drawer-entry transition list once from a string-array resource into a static cache of
 * TransitionModel entries, each holding an ID, a title and an icon drawable ID, then answers title
 * and ID queries by list position or by ID. Entries that fail to parse are dropped, and the entry
 * with ID 4 is also left out when LauncherConfig.isQcom reports true, so list positions can differ
 * from array positions.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.resources.LauncherResources;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * DESC : transition animation load all transition which resource is array/lf_enterdrawer_transition_preference
 * 
 */
public class TransitionLoader {

    /**
     * Null until the first load and never rebuilt afterwards, so the isQcom check is made only
     * once per process.
     */
    private static ArrayList<TransitionModel> cache = null;

    public static ArrayList<TransitionModel> loadTransitions(Context context) {
        if (cache == null) {
            cache = new ArrayList<TransitionModel>();
            String[] animation = LauncherResources.getStringArrayById(context, R.array.lf_enterdrawer_transition_preference);
            for (int index = 0; index < animation.length; index++) {
                TransitionModel model = new TransitionModel();

                String[] effect = animation[index].split(",");
                String name;
                try {
                    name = effect[0].toLowerCase().replace(" ", "");
                    // The ID is used without stripping spaces, so an entry needs no space after
                    // the comma: " 4" fails parseInt and the entry is dropped.
                    String id = effect[1];

                    model.setId(Integer.parseInt(id));
                    int titleID = LauncherResources.getStringValue(context, name);
                    // Unlike NatureEffects, there is no fallback to the name here; the title is
                    // whatever getStringById returns for the looked-up ID.
                    String title = LauncherResources.getStringById(context, titleID);
                    model.setTitle(title);

                    int drawableId = LauncherResources.getDrawableValue(context, name);
                    model.setIcon(drawableId);

                    // Example: where isQcom is true, an entry with ID 4 is parsed but not added,
                    // and every later entry moves up one position.
                    if (!LauncherConfig.isQcom(context) || model.getId() != 4) {
                        cache.add(model);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }

        }
        return cache;
    }

    /**
     * getTransitionTitle:find a transition title
     * 
     * @param position
     * @return
     */
    public static String getTransitionTitle(Context context, int position) {
        if (null == cache) {
            loadTransitions(context);
        }
        // position indexes the filtered list; an index out of range throws
        // IndexOutOfBoundsException.
        return cache.get(position).getTitle();
    }

    public static int getTransitionId(Context context, int position) {
        if (null == cache) {
            loadTransitions(context);
        }
        return cache.get(position).getId();
    }

    public static String findTransitionTitleById(Context context, int id) {
        String titleString = null;
        if (null == cache) {
            loadTransitions(context);
        }
        // Scans every entry without stopping, so with duplicate IDs the last match wins; returns
        // null when no entry has the ID, including ID 4 when it was filtered out.
        for (int i = 0; i < cache.size(); i++) {
            if (id == cache.get(i).id) {
                titleString = cache.get(i).title;
            }
        }

        return titleString;
    }

    public static class TransitionModel implements Serializable {

        private int id;
        private int icon;
        private String title;

        public TransitionModel() {
            id = 0;
            icon = 0;
            title = "";
        }

        /**
         * An icon ID of 0 means the drawable lookup gave no resource for this entry.
         */
        public boolean hasIcon() {
            return (icon != 0);
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int imagesrc) {
            this.icon = imagesrc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }
}
