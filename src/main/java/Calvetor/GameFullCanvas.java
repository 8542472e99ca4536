/*
 * Full-screen FullCanvas that passes its size at construction, its painting, and its key presses
 * and releases to Main.instance, which must already be set.
 */
package Calvetor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class GameFullCanvas extends FullCanvas
{
	private Main midlet = Main.instance;

	GameFullCanvas()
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
