package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API class of this name, which no package registry serves. It holds only
 * what the game uses: a Canvas that fills the whole screen, so that the soft keys reach keyPressed
 * as -6 (left) and -7 (right) instead of being taken by the phone's command menu.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		// Commands can still be added here, unlike Nokia's FullCanvas, whose addCommand throws
		// IllegalStateException.
		setFullScreenMode(true);
	}
}
