/*
 * Attribute names that RecommendView reads from its XML element to size its 3D bottom board.
 */
package com.milarix.launcher.views.gamefolder;

public class GameFolderKeys {

	public static class BottomBoardKeys{
		public static String widthKey = "game_bottom_board_width";
		public static String heightKey = "game_bottom_board_height";
		public static String depthKey = "game_bottom_board_depth";
	}
}
