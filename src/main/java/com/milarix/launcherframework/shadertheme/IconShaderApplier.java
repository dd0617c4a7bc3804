/*
 * Turns an app icon into one of several GPU-filtered looks and keeps the filters and an optional
 * backdrop sprite alive between calls. applyShaderTheme picks a mode from 1 to 6 and reuses or
 * rebuilds the filters that mode needs, chaining the grayscale output into edge detection or
 * sketch where needed. applyFilterToIcon then renders the chain and swaps the icon's texture, and
 * releaseFilters disposes every held object the mode did not keep. The filter fields and
 * shadeSprite are state shared across calls, so each call starts from whatever the previous mode
 * left. pickRandomShaderType is a static helper that chooses among modes 4 to 6.
 */
package com.milarix.launcherframework.shadertheme;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.graphics.ogsfilter.UIContrastOGLFilter;
import com.milarix.uiengine.graphics.ogsfilter.UIEdgeDetectionOGLFilter;
import com.milarix.uiengine.graphics.ogsfilter.UIGrayScaleOGLFilter;
import com.milarix.uiengine.graphics.ogsfilter.UISharpnessOGLFilter;
import com.milarix.uiengine.graphics.ogsfilter.UISketchOGLFilter;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

import java.util.ArrayList;
import java.util.Random;

public class IconShaderApplier {
	/**
	 * Backdrop drawn behind the icon at z-order -2 in modes 1 and 3; null whenever no backdrop is
	 * shown.
	 */
	private UISprite shadeSprite;
	/**
	 * Filters are kept across calls so a later call can feed them a new source instead of
	 * rebuilding them; grayScaleFilter is also disposed right after rendering in modes 1, 3 and 6,
	 * so it is usually null between those calls.
	 */
	UIGrayScaleOGLFilter grayScaleFilter;
	UIEdgeDetectionOGLFilter edgeDetectionFilter;
	UISharpnessOGLFilter sharpnessFilter;
	UIContrastOGLFilter contrastFilter;
	UISketchOGLFilter sketchFilter;

	public UISprite getShadeSprite() {
		return shadeSprite;
	}

	/**
	 * A branch runs when either shaderIconType or the IconManager's icon type equals its number,
	 * and the first match in the order 1 to 6 wins: with shaderIconType 5 and an icon type of 2,
	 * mode 2 runs. Modes 1 and 3 also need isPickIcon to be false, so a pick icon with type 1
	 * falls through to the later checks and, if none of them match, every filter is released.
	 * oriTexture is the unfiltered source image.
	 */
	public void applyShaderTheme(int shaderIconType, UINode appIconView, UISprite appIcon,
			Texture oriTexture, boolean isPickIcon) {
		IconManager iconManager = IconManager.getInstance();

		// 暗影主题专用Shader图标
		if (!isPickIcon && (shaderIconType == 1 || iconManager.getIconType() == 1)) {
			// 灰度，过滤，描边shader
			ArrayList<Object> ignoreObject = new ArrayList<Object>();

			// 设置暗影背景
			Texture texture = iconManager.getShadeBackgroundTexture();

			// When the IconManager offers a backdrop texture, an existing sprite is retextured
			// rather than recreated; otherwise any old sprite is stopped, detached and disposed.
			if (texture != null) {
				if (shadeSprite == null) {
					shadeSprite = new UISprite(texture);
					shadeSprite.ignoreAnchorPointForPosition(true);
					shadeSprite.setPosition(appIcon.getX(), appIcon.getY());
					// The sprite ignores its anchor, sits at the icon's position and uses z-order
					// -2, so it is drawn beneath the icon inside the same view.
					appIconView.addChild(shadeSprite, -2);
				} else {
					shadeSprite.setTexture(texture);
				}

				// The sprite is sized to a square of the IconManager's icon size on every call,
				// including when it is reused.
				shadeSprite.setSize(iconManager.getIconSize(), iconManager.getIconSize());
			} else {
				if (shadeSprite != null) {
					shadeSprite.stopAllActions();
					shadeSprite.removeFromParent();
					shadeSprite.dispose();
					shadeSprite = null;
				}
			}

			// ignoreObject collects what this mode keeps; releaseFilters later disposes every
			// other held object.
			if (shadeSprite != null) {
				ignoreObject.add(shadeSprite);
			}

			// 灰度化
			boolean isValid = false;
			// updateOriginalTexture reports whether the existing filter accepted the new source;
			// when it returns false, the filter is disposed and rebuilt around oriTexture.
			if (grayScaleFilter != null) {
				isValid = grayScaleFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					grayScaleFilter.dispose();
					grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
				}
			} else {
				grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
			}
			if (grayScaleFilter != null) {
				ignoreObject.add(grayScaleFilter);
			}

			// 线性化
			if (edgeDetectionFilter != null) {
				// Edge detection takes the grayscale filter's output texture as its input, so the
				// grayscale step must run first.
				isValid = edgeDetectionFilter.updateOriginalTexture(grayScaleFilter
						.getTexture());
				if (!isValid) {
					edgeDetectionFilter.dispose();
					edgeDetectionFilter = new UIEdgeDetectionOGLFilter(grayScaleFilter
							.getTexture());
				}
			} else {
				edgeDetectionFilter = new UIEdgeDetectionOGLFilter(grayScaleFilter
						.getTexture());
			}

			if (edgeDetectionFilter != null) {
				ignoreObject.add(edgeDetectionFilter);
			}

			// The icon texture is rendered and swapped before releaseFilters runs, so the icon
			// already shows the new output before filters left from a previous mode are disposed.
			applyFilterToIcon(1, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else if (shaderIconType == 2 || iconManager.getIconType() == 2) {
			// 灰阶Shader图标

			// 删除暗影前景图
			if (shadeSprite != null) {
				// Mode 2 shows no backdrop, so any sprite left by mode 1 or 3 is removed here.
				shadeSprite.stopAllActions();
				shadeSprite.removeFromParent();
				shadeSprite.dispose();
				shadeSprite = null;
			}

			// 灰度化
			boolean isValid = false;
			if (grayScaleFilter != null) {
				isValid = grayScaleFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					grayScaleFilter.dispose();
					grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
				}
			} else {
				grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
			}

			// 取消线性化
			if (edgeDetectionFilter != null) {
				// Mode 2 has no edge step, so the edge filter is disposed here; any sharpness,
				// contrast or sketch filter is left for releaseFilters.
				edgeDetectionFilter.dispose();
			}
			edgeDetectionFilter = null;

			// 灰阶化
			ArrayList<Object> ignoreObject = new ArrayList<Object>();
			if (grayScaleFilter != null) {
				ignoreObject.add(grayScaleFilter);
			}
			applyFilterToIcon(2, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else if (!isPickIcon && (shaderIconType == 3 || iconManager.getIconType() == 3)) {
			// 灰度，描边shader
			ArrayList<Object> ignoreObject = new ArrayList<Object>();

			// 设置暗影背景
			Texture texture = iconManager.getShadeBackgroundTexture();

			// Mode 3 runs the same backdrop, grayscale and edge-detection setup as mode 1 and is
			// rendered the same way in applyFilterToIcon.
			if (texture != null) {
				if (shadeSprite == null) {
					shadeSprite = new UISprite(texture);
					shadeSprite.ignoreAnchorPointForPosition(true);
					shadeSprite.setPosition(appIcon.getX(), appIcon.getY());
					appIconView.addChild(shadeSprite, -2);
				} else {
					shadeSprite.setTexture(texture);
				}

				shadeSprite.setSize(iconManager.getIconSize(), iconManager.getIconSize());
			} else {
				if (shadeSprite != null) {
					shadeSprite.stopAllActions();
					shadeSprite.removeFromParent();
					shadeSprite.dispose();
					shadeSprite = null;
				}
			}

			if (shadeSprite != null) {
				ignoreObject.add(shadeSprite);
			}

			// 灰度化
			boolean isValid = false;
			if (grayScaleFilter != null) {
				isValid = grayScaleFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					grayScaleFilter.dispose();
					grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
				}
			} else {
				grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
			}
			if (grayScaleFilter != null) {
				ignoreObject.add(grayScaleFilter);
			}

			// 线性化
			if (edgeDetectionFilter != null) {
				isValid = edgeDetectionFilter.updateOriginalTexture(grayScaleFilter
						.getTexture());
				if (!isValid) {
					edgeDetectionFilter.dispose();
					edgeDetectionFilter = new UIEdgeDetectionOGLFilter(grayScaleFilter
							.getTexture());
				}
			} else {
				edgeDetectionFilter = new UIEdgeDetectionOGLFilter(grayScaleFilter
						.getTexture());
			}

			if (edgeDetectionFilter != null) {
				ignoreObject.add(edgeDetectionFilter);
			}

			applyFilterToIcon(3, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else if (shaderIconType == 4 || iconManager.getIconType() == 4) {
			// 锐化 shader
			boolean isValid = false;
			if (sharpnessFilter != null) {
				isValid = sharpnessFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					sharpnessFilter.dispose();
					sharpnessFilter = new UISharpnessOGLFilter(oriTexture);
					// The sharpness of -4 is set only when the filter is created, so a reused
					// filter keeps the value it already has.
					sharpnessFilter.setSharpness(-4f);
				}
			} else {
				sharpnessFilter = new UISharpnessOGLFilter(oriTexture);
				sharpnessFilter.setSharpness(-4f);
			}

			ArrayList<Object> ignoreObject = new ArrayList<Object>();
			if (sharpnessFilter != null) {
				ignoreObject.add(sharpnessFilter);
			}

			applyFilterToIcon(4, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else if (shaderIconType == 5 || iconManager.getIconType() == 5) {
			// Contrast shader
			boolean isValid = false;
			if (contrastFilter != null) {
				isValid = contrastFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					contrastFilter.dispose();
					contrastFilter = new UIContrastOGLFilter(oriTexture);
					// As with sharpness, the contrast of 2.245 is applied only on creation.
					contrastFilter.setContrast(2.245f);
				}
			} else {
				contrastFilter = new UIContrastOGLFilter(oriTexture);
				contrastFilter.setContrast(2.245f);
			}

			ArrayList<Object> ignoreObject = new ArrayList<Object>();
			if (contrastFilter != null) {
				ignoreObject.add(contrastFilter);
			}

			applyFilterToIcon(5, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else if (shaderIconType == 6 || iconManager.getIconType() == 6) {
			// 卡通风格（素描），增加灰度，sketch效果
			ArrayList<Object> ignoreObject = new ArrayList<Object>();

			// 灰度化
			boolean isValid = false;
			if (grayScaleFilter != null) {
				isValid = grayScaleFilter.updateOriginalTexture(oriTexture);
				if (!isValid) {
					grayScaleFilter.dispose();
					grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
				}
			} else {
				grayScaleFilter = new UIGrayScaleOGLFilter(oriTexture);
			}
			if (grayScaleFilter != null) {
				ignoreObject.add(grayScaleFilter);
			}

			// Sketch
			if (sketchFilter != null) {
				// Sketch reads the grayscale output, mirroring the edge chain of modes 1 and 3;
				// its matrix value of 2.5 is set only on creation.
				isValid = sketchFilter.updateOriginalTexture(grayScaleFilter
						.getTexture());
				if (!isValid) {
					sketchFilter.dispose();
					sketchFilter = new UISketchOGLFilter(grayScaleFilter.getTexture());
					sketchFilter.set3x3_ConvolutionMatrix(2.5f);
				}
			} else {
				sketchFilter = new UISketchOGLFilter(grayScaleFilter.getTexture());
				sketchFilter.set3x3_ConvolutionMatrix(2.5f);
			}

			if (sketchFilter != null) {
				ignoreObject.add(sketchFilter);
			}

			applyFilterToIcon(6, appIcon, isPickIcon);
			releaseFilters(ignoreObject);
		} else {
			// 清除所有工作
			clearShaderFilters();
		}
	}

	/**
	 * Renders the filters prepared for the given mode and points appIcon at the last filter's
	 * output. The filters for that mode must be non-null, which applyShaderTheme ensures just
	 * before calling. Each branch renders only when the icon does not already show that filter's
	 * output texture, so repeating a call with an unchanged filter does no rendering.
	 */
	private void applyFilterToIcon(int shaderIconType, UISprite appIcon, boolean isPickIcon) {
		if (shaderIconType == 1) {
			// 暗影主题专用Shader图标
			Texture texture = appIcon.getTexture();

			if (texture != edgeDetectionFilter.getTexture()) {
				// The grayscale pass must render before edge detection because the edge filter
				// reads the grayscale output.
				grayScaleFilter.onRender();
				edgeDetectionFilter.setLineSize(1.0f);
				edgeDetectionFilter.onRender();

				appIcon.setTexture(edgeDetectionFilter.getTexture());

				// 释放资源
				if (grayScaleFilter != null) {
					// The grayscale filter is disposed once its output has been used, leaving the
					// field null; the next applyShaderTheme call then creates a fresh one through
					// the null branch.
					grayScaleFilter.dispose();
					grayScaleFilter = null;
				}
			}
		} else if (shaderIconType == 2) {
			// 灰阶shader图标
			Texture texture = appIcon.getTexture();

			// In mode 2 the grayscale filter is the last stage, so it is kept rather than
			// disposed.
			if (texture != grayScaleFilter.getTexture()) {
				grayScaleFilter.onRender();

				appIcon.setTexture(grayScaleFilter.getTexture());
			}
		} else if (shaderIconType == 3) {
			// 灰度，描边shader
			Texture texture = appIcon.getTexture();

			if (texture != edgeDetectionFilter.getTexture()) {
				grayScaleFilter.onRender();
				edgeDetectionFilter.setLineSize(1.0f);
				edgeDetectionFilter.onRender();

				appIcon.setTexture(edgeDetectionFilter.getTexture());

				// 释放资源
				if (grayScaleFilter != null) {
					grayScaleFilter.dispose();
					grayScaleFilter = null;
				}
			}
		} else if (shaderIconType == 4) {
			Texture texture = appIcon.getTexture();

			if (texture != sharpnessFilter.getTexture()) {
				sharpnessFilter.onRender();

				appIcon.setTexture(sharpnessFilter.getTexture());
			}
		} else if (shaderIconType == 6) {
			Texture texture = appIcon.getTexture();

			if (texture != sketchFilter.getTexture()) {
				grayScaleFilter.onRender();
				sketchFilter.onRender();

				appIcon.setTexture(sketchFilter.getTexture());

				// 释放资源
				if (grayScaleFilter != null) {
					grayScaleFilter.dispose();
					grayScaleFilter = null;
				}
			}
		} else if (shaderIconType == 5) {
			Texture texture = appIcon.getTexture();

			if (texture != contrastFilter.getTexture()) {
				contrastFilter.onRender();

				appIcon.setTexture(contrastFilter.getTexture());
			}
		}
	}

	// 如果需要变更图标大小，则暗影和背景也需要重新匹配
	public void setShadeBounds(float iconX, float iconY, int iconW, int iconH) {
		if (shadeSprite != null) {
			shadeSprite.setSize(iconW, iconH);
			shadeSprite.setPosition(iconX, iconY);
		}
	}

	/**
	 * Disposes each held object that is not in ignoreObject and nulls its field; a null list
	 * releases everything. Membership is checked with ArrayList.contains, so the list must hold
	 * the very instances to keep. Example: after mode 4 keeps only sharpnessFilter, any grayscale,
	 * edge, contrast or sketch filter and the backdrop left from earlier modes are disposed.
	 */
	public void releaseFilters(ArrayList<Object> ignoreObject) {
		if (shadeSprite != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(shadeSprite))) {
				// The backdrop is also detached from its parent view before disposal, so it is no
				// longer part of the icon view.
				shadeSprite.removeFromParent();
				shadeSprite.dispose();
				shadeSprite = null;
			}
		}

		if (grayScaleFilter != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(grayScaleFilter))) {
				grayScaleFilter.dispose();
				grayScaleFilter = null;
			}
		}

		if (edgeDetectionFilter != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(edgeDetectionFilter))) {
				edgeDetectionFilter.dispose();
				edgeDetectionFilter = null;
			}
		}

		if (sharpnessFilter != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(sharpnessFilter))) {
				sharpnessFilter.dispose();
				sharpnessFilter = null;
			}
		}

		if (contrastFilter != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(contrastFilter))) {
				contrastFilter.dispose();
				contrastFilter = null;
			}
		}

		if (sketchFilter != null) {
			if (ignoreObject == null || (ignoreObject != null && !ignoreObject.contains(sketchFilter))) {
				sketchFilter.dispose();
				sketchFilter = null;
			}
		}
	}

	/**
	 * Used when no mode matches; afterwards every filter field and shadeSprite is null, so the
	 * next mode builds everything from scratch.
	 */
	public void clearShaderFilters() {
		releaseFilters(null);
	}

	/**
	 * The candidates are modes 4, 5 and 6 minus every value in ignoreShaderType, which must not be
	 * null. Two or more remaining candidates give a random pick seeded with the current time; one
	 * is returned directly; none gives -1. Example: ignoring 5 and 2 leaves 4 and 6, one of which
	 * is returned; ignoring 4, 5 and 6 returns -1.
	 */
	public static int pickRandomShaderType(ArrayList<Integer> ignoreShaderType) {
		ArrayList<Integer> ignoreShaderTypeIDList = new ArrayList<Integer>();
		ignoreShaderTypeIDList.add(4);
		ignoreShaderTypeIDList.add(5);
		ignoreShaderTypeIDList.add(6);

		ignoreShaderTypeIDList.removeAll(ignoreShaderType);

		// 随机pick不同的效果
		int shaderThemeType = -1;
		if (ignoreShaderTypeIDList.size() > 1) {
			Random random = new Random(System.currentTimeMillis());
			shaderThemeType = ignoreShaderTypeIDList.get(random
					.nextInt(ignoreShaderTypeIDList.size()));
		} else if (ignoreShaderTypeIDList.size() == 1) {
			shaderThemeType = ignoreShaderTypeIDList.get(0);
		}

		return shaderThemeType;
	}
}
