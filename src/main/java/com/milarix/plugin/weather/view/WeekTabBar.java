/*
 * Draws the day-name tab bar: a nine-patch background across the full width and one shadowed label
 * centred in each equal slot. The width comes from plugin.getScaleY(), the same source
 * ForecastListView2 uses, so the tabs line up with the forecast columns when both hold the same
 * count. setWeekDays later rewrites the labels in order.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.ArrayList;

public class WeekTabBar extends UIView {

    private ArrayList<UITextLabelTTF> tabLabels = new ArrayList<UITextLabelTTF>();
    public WeekTabBar(ArrayList<String> alWeekTabText, Plugin mPlugin, float weekTabbarHeight,TextureAtlas textureAtlas){

        float width = mPlugin.getScaleY();
        float itemWidth = width/alWeekTabText.size();

        setSize(width,weekTabbarHeight);
        UINineSprite tabbg = new UINineSprite( textureAtlas.findRegion("tabbg"),5,5,5,5);
        tabbg.ignoreAnchorPointForPosition(true);
        tabbg.setPosition(0, 0);
        tabbg.setSize(width, weekTabbarHeight);
        addChild(tabbg);

        for(int index = 0;index < alWeekTabText.size();index ++){
            UITextLabelTTF label = new UITextLabelTTF(alWeekTabText.get(index), WeatherConfig.tabFontSize);
            label.ignoreAnchorPointForPosition(false);
            label.setAnchorPoint(0.5f, 0.5f);
            // Each label sits at its slot's centre. With width 700 and 7 names, the label at index
            // 3 sits at x=350.
            label.setPosition(index * itemWidth + itemWidth/2, weekTabbarHeight/2);
            label.enableShadow(0.5f, -0.5f, 0.5f, 1);
            tabLabels.add(label);
            addChild(label);
        }
    }

    public void setWeekDays(ArrayList<String> al){
        // A null or empty list leaves the labels unchanged. Otherwise al needs at least one entry
        // per label, and any extra entries are ignored.
        if (al!=null && al.size()>0) {
        	int count = tabLabels.size();
        	for (int i = 0; i < count; i++) {
        		UITextLabelTTF ttf = tabLabels.get(i);
				ttf.setString(al.get(i));
			}
		}
    }
}
