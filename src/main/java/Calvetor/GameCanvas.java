/*
 * Plain MIDP canvas that passes its size at construction, its painting, and its key presses and
 * releases to Main.instance, which must already be set.
 */
package Calvetor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends Canvas
{
	private Main midlet = Main.instance;

	GameCanvas()
	{
		midlet.canvasInit(getWidth(), getHeight());
	}

	public void paint(Graphics g)
	{
		midlet.canvasDraw(g);
	}

	public void keyPressed(int keyCode)
	{
		midlet.canvasKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		midlet.canvasKeyReleased(keyCode);
	}
}
