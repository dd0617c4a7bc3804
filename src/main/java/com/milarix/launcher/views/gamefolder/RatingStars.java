/*
 * Draws a row of five star sprites that shows an integer rating. The constructor builds one
 * highlighted and one dark sprite per slot, sized from the theme config, and updateStars attaches
 * one sprite of each pair for every slot. setRating stores the value and reruns the same layout,
 * so the row can be updated at any time after construction.
 */
package com.milarix.launcher.views.gamefolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

/**
 * Game rating stars
 */
public class RatingStars extends UIView {
	
    /**
     * Gap between neighbouring stars, scaled by screen density; for example, density 2 gives 6
     * units.
     */
    private static final float STAR_SPACING = 3 * Gdx.graphics.getDensity();
	
	private int rating = 0;
	
	private ArrayList<UISprite> highlightStars;
	private ArrayList<UISprite> darkStars;

	private XmlReader.Element themeConfig;
	
	public RatingStars() {
		highlightStars = new ArrayList<UISprite>(5);
		darkStars = new ArrayList<UISprite>(5);

		if (themeConfig == null) {
			themeConfig = ThemeLoader.loadIconConfig("game_folder.xml");
		}
		// Star size comes from the theme, with 27 as the fallback for both sides; the same size is
		// applied to all ten sprites.
		int starwidth = themeConfig.getInt("game_dark_star_width", 27);
		int starheight = themeConfig.getInt("game_dark_star_height", 27);

		ResourceManager res = ResourceManager.getInstance();
		Texture heighLightStarTexture = res.getOrLoadTexture("game_heigh_light_star");
		Texture darkStarTexture  = res.getOrLoadTexture("game_dark_star");

		UISprite heighLightStar0=new UISprite(heighLightStarTexture);
		heighLightStar0.setSize(starwidth, starheight);

		UISprite heighLightStar1=new UISprite(heighLightStarTexture);
		heighLightStar1.setSize(starwidth, starheight);

		UISprite heighLightStar2=new UISprite(heighLightStarTexture);
		heighLightStar2.setSize(starwidth, starheight);

		UISprite heighLightStar3=new UISprite(heighLightStarTexture);
		heighLightStar3.setSize(starwidth, starheight);

		UISprite heighLightStar4=new UISprite(heighLightStarTexture);
		heighLightStar4.setSize(starwidth, starheight);

		// Index i in each list is slot i of the row, counted from the left, and updateStars relies
		// on that order.
		highlightStars.add(heighLightStar0);
		highlightStars.add(heighLightStar1);
		highlightStars.add(heighLightStar2);
		highlightStars.add(heighLightStar3);
		highlightStars.add(heighLightStar4);

		UISprite darkStar0=new UISprite(darkStarTexture);
		darkStar0.setSize(starwidth, starheight);

		UISprite darkStar1=new UISprite(darkStarTexture);
		darkStar1.setSize(starwidth, starheight);

		UISprite darkStar2=new UISprite(darkStarTexture);
		darkStar2.setSize(starwidth, starheight);


		UISprite darkStar3=new UISprite(darkStarTexture);
		darkStar3.setSize(starwidth, starheight);


		UISprite darkStar4=new UISprite(darkStarTexture);
		darkStar4.setSize(starwidth, starheight);

		darkStars.add(darkStar0);
		darkStars.add(darkStar1);
		darkStars.add(darkStar2);
		darkStars.add(darkStar3);
		darkStars.add(darkStar4);
		
		// The first layout runs with rating 0, so all five slots start dark.
		updateStars();
	}
	
	/**
	 * Set grading, according to the value of the grade set the highlights of the number. For example, the rating of 3 is set to 3 times the highlight
	 * @param rating
	 */
	public void setRating(int rating) {
		// No range check is made: values above 5 highlight all five stars, and zero or negative
		// values leave all of them dark.
		this.rating = rating;
		updateStars();
	}
	
	// Lays out five stars in a row: the first "rating" ones highlighted, the rest dark.
	private void updateStars() {
		for (int i = 0; i < 5; i++) {
			if (i < rating) {
				UISprite heigh = highlightStars.get(i);
				// Both sprites of the slot are detached before one is added, so the slot ends with
				// only the chosen sprite attached, whatever the previous rating was.
				heigh.removeFromParent();
				darkStars.get(i).removeFromParent();
				addChild(heigh);
				// x is half a star width plus i steps of width plus spacing; with width 27 and
				// spacing 6, slot 2 sits at 13.5 + 33 * 2 = 79.5.
				heigh.setPosition(heigh.getWidth() / 2 + (heigh.getWidth() + STAR_SPACING) * i, heigh.getHeight() / 2);
			} else {
				UISprite dark = darkStars.get(i);
				dark.removeFromParent();
				highlightStars.get(i).removeFromParent();
			    addChild(dark);
				dark.setPosition(dark.getWidth() / 2 + (dark.getWidth() + STAR_SPACING) * i, dark.getHeight() / 2);
			}
		}
		
		UISprite markStar = highlightStars.get(0);
		// The width covers five stars and four gaps, for example 27 * 5 + 6 * 4 = 159; star 0
		// stands in for all of them because every sprite gets the same size.
		setSize(markStar.getWidth() * 5 + STAR_SPACING * 4, markStar.getHeight());
	}

}
