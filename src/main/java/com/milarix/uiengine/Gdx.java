package com.milarix.uiengine;

import com.milarix.uiengine.backends.UIContext;
import com.milarix.uiengine.backends.android.UIAndroidViewConfiguration;
import com.milarix.uiengine.extensions.database.sqlite.UIDatabaseFactory;
import com.milarix.uiengine.font.UIFont;

/**
 * libGDX's globals plus the engine's own: the platform context, the font, the view
 * configuration and the database factory, set by the Android backends.
 */
public class Gdx extends com.badlogic.gdx.Gdx {

	/** The platform context. */
	public static UIContext cntx;

	/** The font that draws text. */
	public static UIFont font;

	/** The touch slops and scroll friction of the platform. */
	public static UIAndroidViewConfiguration viewConfiguration;

	/** The database factory. */
	public static UIDatabaseFactory databaseFactory;
}
