/*
 * Holds a remembered item position and its node; container, cell and screen start at -1.
 */
package com.milarix.launcherframework.smartmoving;

import com.milarix.launcherframework.nodes.ItemNode;

/**
 * 
 * 智能挪动在记住位置的时候，记录该项信息的数据结构。
 * 
 */
public class SmartMoveInfo {
	public long container = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int screen = -1;
	public ItemNode node;
}
