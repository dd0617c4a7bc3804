/*
 * Parses string-array resources of "name,id" entries into EffectModel lists and keeps each list in
 * a static map keyed by the array's resource ID, so later calls reuse the parsed list. Every
 * public getter goes through getCachedEffects, which loads an array on first use. Positions passed
 * to the getters index the parsed list, which skips entries that fail to parse and can therefore
 * be shorter than the array.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.resources.LauncherResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 效果加载类
 *
 */
public class EffectLoader {

    /**
     * Holds the list loaded for each string-array ID for the life of the process; nothing in this
     * class removes entries.
     */
    private static HashMap<Integer, ArrayList<EffectModel>> cache = new HashMap<Integer, ArrayList<EffectModel>>(0);;

    /**
     * loadEffects always returns a list, possibly empty, so an array with no usable entry is
     * cached as empty and is not parsed again.
     */
    public static ArrayList<EffectModel> getCachedEffects(int effectIDs, Context context) {
        ArrayList<EffectModel> models = cache.get(effectIDs);
        if (models == null) {
            models = loadEffects(effectIDs, context);
            cache.put(effectIDs, models);
        }

        return models;
    }

    /**
     * Retuen all effects
     *
     * @param context
     * @return
     */
    public static ArrayList<EffectModel> getEffects(Context context, int effectIDs) {
        // Returns the cached list object itself, so changes a caller makes to it are seen by every
        // later lookup with the same effectIDs.
        ArrayList<EffectModel> models = getCachedEffects(effectIDs, context);
        if (models == null) {
            models = null;
        }

        return models;
    }

    /**
     * Get effect title via position
     *
     * @param context
     * @param position
     * @return
     */
    public static String getEffectTitle(Context context, int effectIDs, int position) {
        ArrayList<EffectModel> models = getCachedEffects(effectIDs, context);
        if (models != null) {
            // position must lie in 0..size()-1 of the parsed list, otherwise get throws
            // IndexOutOfBoundsException.
            return models.get(position).getTitle();
        } else {
            return null;
        }
    }

    /**
     * Get effect id via position
     *
     * @param context
     * @param position
     * @return
     */
    public static int getEffectId(Context context, int effectIDs, int position) {
        ArrayList<EffectModel> models = getCachedEffects(effectIDs, context);
        if (models != null) {
            // A parsed model can also carry ID 0, so a result of 0 alone does not show that
            // nothing was found.
            return models.get(position).getId();
        } else {
            return 0;
        }
    }

    /**
     * Load all effects from the given string array
     *
     * @param context
     * @return
     */
    private static ArrayList<EffectModel> loadEffects(int effectIDs, Context context) {
        ArrayList<EffectModel> datas = new ArrayList<EffectModel>();

        String[] animation = LauncherResources.getStringArrayById(context, effectIDs);

        for (int index = 0; index < animation.length; index ++) {
            EffectModel model = new EffectModel();

            // Each entry is "name,id"; both parts are lowercased with spaces removed, so " Cube
            // Out , 3" yields name "cubeout" and ID 3.
            String[] effect = animation[index].split(",");
            String name;
            try {
                name = effect[0].toLowerCase().replace(" ", "");
                String id = effect[1].toLowerCase().replace(" ", "");

                // A non-numeric ID throws NumberFormatException, a subclass of
                // IllegalArgumentException, so that entry is skipped and the remaining entries
                // keep their relative order.
                model.setId(Integer.parseInt(id));
                model.setName(name);
                // The normalized name is the key for the title lookup; both the resource ID and
                // the resolved text are stored on the model.
                int titleID = LauncherResources.getStringValue(context, name);
                String title = LauncherResources.getStringById(context, titleID);
                model.setTitleResId(titleID);
                model.setTitle(title);

                // Added only after every field is set, so an entry that throws partway leaves no
                // half-filled model in the list.
                datas.add(model);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        }

        return datas;
    }

    /**
     * Data Model
     *
     */
    public static class EffectModel implements Serializable {
    	private int id;
        /**
         * No setter exists for rank, so models built by loadEffects keep 0 and isRanked returns
         * false for them.
         */
        private int rank;

        private String name;
        private String title;
        private int titleResId;

        public EffectModel() {
            this.id = 0;
            this.rank = 0;
            this.name = "";
            this.title = "";
            this.titleResId = 0;
        }

        public boolean isRanked() {
            return (this.rank != 0);
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public int getRank() {
            return this.rank;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public void setTitleResId(int titleID) {
            this.titleResId = titleID;
        }
    }
    
}
