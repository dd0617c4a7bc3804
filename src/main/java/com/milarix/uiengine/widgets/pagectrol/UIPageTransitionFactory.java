/*
 * Maps a transition index to a new UIBarrel instance. Indices 0 through 30 each create one
 * transition type, and any other value leaves the result null. One overload adds a remapping
 * array, in which the caller's index selects an entry and that entry is the transition index. The
 * random methods pick either across the full range or among the entries of the array. Each call
 * builds a new object.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.transitions.UIBarrelAndroidLauncher3;
import com.milarix.uiengine.barrels.transitions.UIBarrelBall;
import com.milarix.uiengine.barrels.transitions.UIBarrelBinaryStar;
import com.milarix.uiengine.barrels.transitions.UIBarrelBounce;
import com.milarix.uiengine.barrels.transitions.UIBarrelBulldoze;
import com.milarix.uiengine.barrels.transitions.UIBarrelChord;
import com.milarix.uiengine.barrels.transitions.UIBarrelClassic;
import com.milarix.uiengine.barrels.transitions.UIBarrelCloth;
import com.milarix.uiengine.barrels.transitions.UIBarrelCloth3D;
import com.milarix.uiengine.barrels.transitions.UIBarrelCross;
import com.milarix.uiengine.barrels.transitions.UIBarrelCrossFade;
import com.milarix.uiengine.barrels.transitions.UIBarrelCrystal;
import com.milarix.uiengine.barrels.transitions.UIBarrelCube;
import com.milarix.uiengine.barrels.transitions.UIBarrelCurve;
import com.milarix.uiengine.barrels.transitions.UIBarrelCylinder;
import com.milarix.uiengine.barrels.transitions.UIBarrelFan;
import com.milarix.uiengine.barrels.transitions.UIBarrelFanlight;
import com.milarix.uiengine.barrels.transitions.UIBarrelFlip;
import com.milarix.uiengine.barrels.transitions.UIBarrelFoldOut3D;
import com.milarix.uiengine.barrels.transitions.UIBarrelFolding;
import com.milarix.uiengine.barrels.transitions.UIBarrelInbox;
import com.milarix.uiengine.barrels.transitions.UIBarrelOutbox;
import com.milarix.uiengine.barrels.transitions.UIBarrelPageTurn;
import com.milarix.uiengine.barrels.transitions.UIBarrelRoll;
import com.milarix.uiengine.barrels.transitions.UIBarrelShutter;
import com.milarix.uiengine.barrels.transitions.UIBarrelSphere3D;
import com.milarix.uiengine.barrels.transitions.UIBarrelStack;
import com.milarix.uiengine.barrels.transitions.UIBarrelTilt;
import com.milarix.uiengine.barrels.transitions.UIBarrelTrapezoid;
import com.milarix.uiengine.barrels.transitions.UIBarrelWave;
import com.milarix.uiengine.barrels.transitions.UIBarrelWheel;

public final class UIPageTransitionFactory
{
	public static UIBarrel createPageTransition(int index)
	{
		UIBarrel barrel = null;
		// Indices outside 0 to 30 match no case, so callers must be ready for a null result.
		switch (index)
		{
			case 0:
				barrel = new UIBarrelClassic();
				break;
			case 1:
				barrel = new UIBarrelFlip();
				break;
			case 2:
				barrel = new UIBarrelCross();
				break;
			case 3:
				barrel = new UIBarrelTilt();
				break;
			case 4:
				barrel = new UIBarrelWave();
				break;
			case 5:
				barrel = new UIBarrelOutbox();
				break;
			case 6:
				barrel = new UIBarrelInbox();
				break;
			case 7:
				barrel = new UIBarrelCube();
				break;
			case 8:
				barrel = new UIBarrelFan();
				break;
			case 9:
				barrel = new UIBarrelFanlight();
				break;
			case 10:
				barrel = new UIBarrelStack();
				break;
			case 11:
				barrel = new UIBarrelTrapezoid();
				break;
			case 12:
				barrel = new UIBarrelCrystal();
				break;
			case 13:
				barrel = new UIBarrelBall();
				break;
			case 14:
				barrel = new UIBarrelCylinder();
				break;
			case 15:
				barrel = new UIBarrelWheel();
				break;
			case 16:
				barrel = new UIBarrelCrossFade();
				break;
			case 17:
				barrel = new UIBarrelBounce();
				break;
			case 18:
				barrel = new UIBarrelBulldoze();
				break;
			case 19:
				barrel = new UIBarrelPageTurn();
				break;
			case 20:
				barrel = new UIBarrelCurve();
				break;
			case 21:
				barrel = new UIBarrelRoll();
				break;
			case 22:
				barrel = new UIBarrelShutter();
				break;
			case 23:
				barrel = new UIBarrelBinaryStar();
				break;
			case 24:
				barrel = new UIBarrelCloth();
				break;
			case 25:
				barrel = new UIBarrelFolding();
				break;
			case 26:
				barrel = new UIBarrelChord();
				break;
			case 27:
				barrel = new UIBarrelCloth3D();
				break;
			case 28:
				barrel = new UIBarrelSphere3D();
				break;
			case 29:
				barrel = new UIBarrelFoldOut3D();
				break;
			case 30:
				barrel = new UIBarrelAndroidLauncher3();
				break;
		}
		return barrel;
	}

	public static UIBarrel createPageTransition(int index, int[] pageTransitions)
	{
		// With an array, index is a position into it, not a transition id: for {4, 7}, index 1
		// yields 7 and so a UIBarrelCube. The index must be within the array's length. Without an
		// array, index is used directly.
		return createPageTransition(pageTransitions != null ? pageTransitions[index] : index);
	}

	public static UIBarrel createRandomPageTransition(boolean is2DBarrel, int sequentialEffect)
	{
		// MathUtils.random(0, 30) includes both ends, so every one of the 31 cases can be picked
		// and the result is never null.
		return createPageTransition(is2DBarrel ? MathUtils.random(0, 30) : MathUtils.random(0, 30));
	}

	public static UIBarrel createRandomPageTransition(boolean is2DBarrel, int[] pageTransitions, int sequentialEffect)
	{

		if (pageTransitions != null)
		{
			// MathUtils.random(n) returns 0..n inclusive, so length - 1 covers every array
			// position. For {4, 7} the result is a UIBarrelWave or a UIBarrelCube with equal odds,
			// and an entry outside 0 to 30 gives null.
			return createPageTransition(pageTransitions[MathUtils.random(pageTransitions.length - 1)]);
		}
		// A null array falls back to picking across all 31 transitions.
		return createRandomPageTransition(is2DBarrel, sequentialEffect);
	}

}
