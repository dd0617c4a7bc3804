/*
 * Animates a cloudy weather theme over the home pages. The constructor reads
 * weather/weather_cloudy.xml into LayerProperty records scaled to the screen size, then builds
 * sprites from the cloudy atlas; six clouds go on the background layer and one icon goes on the
 * icon layer. start() runs a tween from startPercent up to 1.0 that feeds each value to
 * onPercentChanged. That call moves every cloud and the icon along a straight line once the value
 * passes the sprite's entry time. The tween's listener fades the layer near both ends and hides it
 * when the tween stops.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.graphics.UITextureAtlas;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import java.util.ArrayList;

public class CloudyWeatherLayer extends WeatherLayer {

	/**
	 * Attribute names in the cloudy weather config xml.
	 */
	private final String nameAttr = "name";
	private final String resAttr = "res";
	private final String widthAttr = "w";
	private final String heightAttr = "h";
	private final String srcXAttr = "srcx";
	private final String srcYAttr = "srcy";
	private final String dstXAttr = "dstx";
	private final String dstYAttr = "dsty";
	private final String alphaAttr = "alpha";
	private final String entryTimeAttr = "entry_time";
	private final String exitTimeAttr = "exit_time";

	private final int maxClouds = 10;

	/**
	 * Holds one record per child element of the config, in file order. It is filled by parseConfig
	 * and read by loadCloudSprites, so parsing has to happen first.
	 */
	private ArrayList<LayerProperty> properties = new ArrayList<LayerProperty>();

	private UISprite cloud1 = null;
	private UISprite cloud2 = null;
	private UISprite cloud3 = null;
	private UISprite cloud4 = null;
	private UISprite cloud5 = null;
	private UISprite cloud6 = null;

	private UISprite iconSprite = null;

	private UIFileUtils fileUtils = UIFileUtils.getInstance();

	private UITextureAtlas atlas = null;

	private float iconY = 0.0f;



	public CloudyWeatherLayer(BaseLauncherScene scene, UICellLayout curCellLayout) {
		super(scene, curCellLayout);
		// The order matters: sprites are built from the parsed records. The addChild calls below
		// expect every cloud field and iconSprite to have been assigned, but a name absent from
		// the config or the atlas leaves its field null.
		this.parseConfig();
		this.loadCloudSprites();
		this.reset();

		bgLayer.addChild(cloud1);
		bgLayer.addChild(cloud2);
		bgLayer.addChild(cloud3);
		bgLayer.addChild(cloud4);
		bgLayer.addChild(cloud5);
		bgLayer.addChild(cloud6);

		iconLayer.addChild(iconSprite);
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();
	}

	@Override
	public void onPercentChanged(float percent) {
		super.onPercentChanged(percent);

		// Both update methods read each sprite's LayerProperty back from its user data rather than
		// looking it up by name.
		this.updateClouds(percent);
		this.updateIcon(percent);
	}

	@Override
	public void dispose() {
		this.stopAllActions();

		if (properties.size() != 0) {
			properties.clear();
		}

		if (cloud1 != null) {
			cloud1.removeFromParent();
			cloud1.dispose();
			cloud1 = null;
		}

		if (cloud2 != null) {
			cloud2.removeFromParent();
			cloud2.dispose();
			cloud2 = null;
		}

		if (cloud3 != null) {
			cloud3.removeFromParent();
			cloud3.dispose();
			cloud3 = null;
		}

		if (cloud4 != null) {
			cloud4.removeFromParent();
			cloud4.dispose();
			cloud4 = null;
		}

		if (cloud5 != null) {
			cloud5.removeFromParent();
			cloud5.dispose();
			cloud5 = null;
		}

		if (cloud6 != null) {
			cloud6.removeFromParent();
			cloud6.dispose();
			cloud6 = null;
		}

		if (iconSprite != null) {
			iconSprite.removeFromParent();
			iconSprite.dispose();
			iconSprite = null;
		}

		// The atlas is disposed only after the sprites cut from its regions.
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}

		super.dispose();
	}

	private void loadCloudSprites() {
		com.badlogic.gdx.files.FileHandle file = fileUtils.getFile("weather/cloudy.atlas");

		atlas = new UITextureAtlas(file);

		for (LayerProperty layerProperty : properties) {
			String name = layerProperty.name;

			try {
				// Entries named "wallpaper" get no sprite here.
				if (name.equals("wallpaper")) {
					continue;
				}

				TextureAtlas.AtlasRegion region = atlas.findRegion(layerProperty.resName);

				// A resName missing from the atlas is skipped, so the matching field stays null.
				if (region == null) {
					continue;
				}

				UISprite sprite = new UISprite(region);

				sprite.setSize(layerProperty.width, layerProperty.height);
				sprite.setPosition(layerProperty.srcX, layerProperty.srcY);
				sprite.setOpacity(layerProperty.alpha);
				// Keeps the record on the sprite so that updateClouds and updateIcon can get at
				// its speeds and entry time.
				sprite.getUserData().object = layerProperty;

				// A sprite whose name matches none of these is built but not kept in any field.
				if (name.equals("cloud1")) {
					cloud1 = sprite;
				} else if (name.equals("cloud2")) {
					cloud2 = sprite;
				} else if (name.equals("cloud3")) {
					cloud3 = sprite;
				} else if (name.equals("cloud4")) {
					cloud4 = sprite;
				} else if (name.equals("cloud5")) {
					cloud5 = sprite;
				} else if (name.equals("cloud6")) {
					cloud6 = sprite;
				} else if (name.equals("icon_ani")) {
					iconSprite = sprite;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void parseConfig() {
		UIFileUtils fileUtils = UIFileUtils.getInstance();
		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element root = reader.parse(fileUtils.getFile("weather/weather_cloudy.xml"));

			for (int i = 0; i < root.getChildCount(); i++) {
				LayerProperty property = new LayerProperty();
				XmlReader.Element data = root.getChild(i);

				property.name = data.getAttribute(nameAttr);
				property.resName = data.getAttribute(resAttr);

				// Sizes are used as written, while positions are fractions of the screen. For
				// example, srcx 0.5 on a 1080-pixel-wide screen gives srcX 540.
				property.width = Float.parseFloat(data.getAttribute(widthAttr));
				property.height = Float.parseFloat(data.getAttribute(heightAttr));

				property.srcX = Float.parseFloat(data.getAttribute(srcXAttr)) * screenWidth;
				property.srcY = Float.parseFloat(data.getAttribute(srcYAttr)) * screenHeight;
				property.dstX = Float.parseFloat(data.getAttribute(dstXAttr)) * screenWidth;
				property.dstY = Float.parseFloat(data.getAttribute(dstYAttr)) * screenHeight;

				property.alpha = Float.parseFloat(data.getAttribute(alphaAttr));
				property.entryTime = Float.parseFloat(data.getAttribute(entryTimeAttr));
				property.exitTime = Float.parseFloat(data.getAttribute(exitTimeAttr));

				// For example, srcX 0 and dstX 1080 with entry 0.2 and exit 0.7 give duration 0.5
				// and speedX 2160 per unit of percent. At percent 0.45 the cloud sits at 0 + 2160
				// * 0.25 = 540, halfway along.
				property.deltaX = property.dstX - property.srcX;
				property.deltaY = property.dstY - property.srcY;

				property.duration = property.exitTime - property.entryTime;

				property.speedX = property.deltaX / property.duration;
				property.speedY = property.deltaY / property.duration;

				properties.add(property);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateClouds(float percent) {
		float deltaTime;
		// Before its entry time a cloud stays where it was last placed, initially at srcX/srcY.
		// Nothing clamps the position at exitTime, so past that point the cloud keeps moving along
		// the same line beyond dstX/dstY.
		LayerProperty property = (LayerProperty)cloud1.getUserData().object;

		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud1.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}

		property = (LayerProperty)cloud2.getUserData().object;
		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud2.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}

		property = (LayerProperty)cloud3.getUserData().object;
		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud3.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}

		property = (LayerProperty)cloud4.getUserData().object;
		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud4.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}

		property = (LayerProperty)cloud5.getUserData().object;
		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud5.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}

		property = (LayerProperty)cloud6.getUserData().object;
		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			cloud6.setPosition(property.srcX + property.speedX * deltaTime,
					property.srcY + property.speedY * deltaTime);
		}
	}

	@Override
	protected void reset() {
		super.reset();
	}

	private void updateIcon(float percent) {
		float deltaTime;

		// The icon follows only the horizontal part of its path. Its y is pinned to iconY, which
		// is 0.
		LayerProperty property = (LayerProperty)iconSprite.getUserData().object;

		if (percent >= property.entryTime) {
			deltaTime = percent - property.entryTime;
			float x = property.srcX + property.speedX * deltaTime;
			iconSprite.setX(x);
			iconSprite.setY(iconY);
		}
	}


	@Override
	public void start() {
		// A new tween is created only if there is none or the last one has finished, so calling
		// this during a run does not restart it.
		if(animation == null || animation.isDone()){
			// The tween's values run from startPercent (0) to 1.0, and each one is passed straight
			// to onPercentChanged.
			animation = UIActionTween.obtain(10, "percent",null, startPercent, 1.0f, new UIActionTweenListener() {

				@Override
				public void updateTweenAction(float value, String key, Object userobj) {
					onPercentChanged(value);
				}
			});
			animation.setTag(89952178);
			animation.addListener(new UIAction.UIActionListener() {
				@Override
				public void onActionUpdate(UIAction action, float dt) {
					// Fade in during the first and out during the last tenth
					if(dt<0.1){
						// For example, 0.05 gives opacity 0.5 and 0.95 gives 0.5. Values between
						// 0.1 and 0.9 leave the opacity as it is.
						setOpacity(dt*10);
					}else if(dt>0.9){
						setOpacity((1-dt)*10);
					}
				}

				@Override
				public void onActionStart(UIAction action) {

				}

				@Override
				public void onActionStop(UIAction action) {
					// Hiding always goes through, because the base setVisible only blocks requests
					// to show.
					setVisible(false);
				}
			});
			// The base class sends this to bgLayer, so the tween runs on that layer.
			runAction(animation);
			// This comes after runAction because the base setVisible ignores true for non-snow
			// layers while no unfinished animation exists.
			setVisible(true);
		}
	}
}
