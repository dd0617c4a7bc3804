/*
 * Builds, on first call, one static list of NatureEffectModel entries from the
 * lf_nature_effect_preference array, each holding an ID, a display title and a drawable ID, and
 * returns that same list afterwards. The position-based getters load the list when needed and read
 * from it, so positions refer to the parsed list, which leaves out entries that fail to parse.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.LauncherResources;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Load nature effects
 *
 */
public class NatureEffects {
	
	/**
	 * Null until the first load; once set, nothing in this class rebuilds or clears it.
	 */
	private static ArrayList<NatureEffectModel> cache = null;

    /**
     * Load nature effects from array lf_nature_effect_preference
     *
     * @param context
     * @return
     */
    public static ArrayList<NatureEffectModel> loadNatureEffects(Context context) {
    	if (cache == null) {
    		cache = new ArrayList<NatureEffectModel>();
            String[] animation = LauncherResources.getStringArrayById(context, R.array.lf_nature_effect_preference);
            for (int index = 0; index < animation.length; index ++) 
            {
                NatureEffectModel model = new NatureEffectModel();

                String[] effect = animation[index].split(",");
                String name;
                try {
                    name = effect[0].toLowerCase().replace(" ", "");
                    // Unlike the name, the ID is not stripped of spaces, so an entry written as
                    // "rain, 2" fails parseInt on " 2" and is dropped through the
                    // IllegalArgumentException catch.
                    String id = effect[1];

                    model.setId(Integer.parseInt(id));
                    int titleID = LauncherResources.getStringValue(context, name);
                    // Falls back to the normalized name when getStringValue returns 0 or less.
                    String title = name;
                    if(titleID > 0)
                    {
                        title = LauncherResources.getStringById(context, titleID);
                    }
                    model.setTitle(title);
                    
                    // The icon drawable is looked up by the same name; hasIcon treats an ID of 0
                    // as no icon.
                    int drawableId = LauncherResources.getDrawableValue(context, name);
                    model.setIcon(drawableId);

                    cache.add(model);
                    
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
     * getNatureEffectTitle:find a Nature effect title
     * @param position
     * @return
     */
    public static String getNatureEffectTitle(Context context,int position) {
    	if(null == cache)
    	{
    		loadNatureEffects(context);
    	}
        // position must be a valid index into the parsed list, otherwise get throws
        // IndexOutOfBoundsException.
        return cache.get(position).getTitle();
    }
    
    public static int getNatureEffectId(Context context,int position) {
    	if(null == cache)
    	{
    		loadNatureEffects(context);
    	}
        return cache.get(position).getId();
    }

    public static class NatureEffectModel implements Serializable {

        private int id;

        private int icon;
        private String title;

        public NatureEffectModel() {
            id = 0;

            icon = 0;
            title = "";
        }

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
