/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. A Nokia phone
 * brings its own; this one only lets the MIDlet run in MicroEmulator: a Canvas in full screen
 * mode, so the soft keys reach keyPressed. It is kept out of the MIDlet jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
