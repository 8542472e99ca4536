/*
 * Holds the state of the chat screen and draws it: wrapped message rows with a scroll offset, and
 * an input line filled by multi-tap keypad entry. keyPressed edits the input, scrolls, and on fire
 * sends the line through midlet.bluetooth and adds it locally with addString. draw paints either
 * the chat rows (mode 0) or the player list, plus the input line with a cursor that a timer blinks
 * every 500 ms.
 */
package Calvetor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class Engine
{
	/**
	 * Each run flips curFrame between 0 and 1 (abs(0-1)=1, abs(1-1)=0) and repaints, which makes
	 * the cursor blink.
	 */
	private class curTimerTask extends java.util.TimerTask {
		private Engine engine;

		public curTimerTask(Engine engine) {
			this.engine = engine;
		}

		public void run() {
			engine.curFrame = Math.abs(engine.curFrame - 1);
			engine.midlet.canvas.repaint();
		}
	}

	private Main midlet;

	long timerFire;
	long timerDraw;
	long timerButton;
	
	/**
	 * Wrapped chat rows, oldest first; yPos is the index of the first row shown.
	 */
	Vector lines;
	Vector playerNames;

	int visibleLines;
	int height;

	StringBuffer text;
	/**
	 * Insertion point in text, from 0 up to text.length().
	 */
	int curPos;
	int curFrame;
	java.util.Timer curTimer;

	int yPos;
	/**
	 * 0 shows the chat; any other value shows the player list.
	 */
	int mode;

	/**
	 * Time of the last multi-tap press. Within 700 ms of it, the same key cycles the previous
	 * character instead of adding a new one.
	 */
	long inputTimer;

	public void draw(Graphics g)
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, midlet.ScreenWidth, midlet.ScreenHeight);

		g.drawImage(midlet.iIntro, midlet.ScreenWidth / 2, midlet.ScreenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

		midlet.screen.drawRect(g, 1, 1, midlet.ScreenWidth - 3, height - 3);
		midlet.screen.drawRect(g, 1, height, midlet.ScreenWidth - 3, midlet.TEXT_HEIGHT);

		g.setClip(2, 2, midlet.ScreenWidth - 5, height - 5);

		if (mode == 0)
		{
			// The view shows at most visibleLines lines, starting at the first visible line yPos.
			int count = Math.min(lines.size(), visibleLines + yPos);

			for (int i = yPos; i < count; i++)
			{
				String line = (String)lines.elementAt(i);
				// A row is drawn in red when it starts or ends with "!!!".
				boolean warning = (line.indexOf("!!!") == 0) | line.endsWith("!!!");
	
				if (warning)
				{
					g.setColor(0xff0000);
					g.drawString(line, 4, 4 + (i - yPos) * midlet.TEXT_HEIGHT, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// A row that contains ">> " is split. The prefix up to and including ">> " is
					// drawn grey if it contains the user's own nickname and green otherwise; the
					// rest is white and starts after the prefix's width.
					int idx = line.indexOf(">> ");
					int w = 0;
	
					if (idx > -1)
					{
						String nick = line.substring(0, idx + 3);
						line = line.substring(idx + 3, line.length());
						w = font.stringWidth(nick);
	
						if (nick.indexOf(midlet.nickname) > -1) g.setColor(0xc8c8c8);
						else g.setColor(0x00ff00);
	
						g.drawString(nick, 4, 4 + (i - yPos) * midlet.TEXT_HEIGHT, Graphics.TOP | Graphics.LEFT);
					}

					g.setColor(0xffffff);
					g.drawString(line, 4 + w, 4 + (i - yPos) * midlet.TEXT_HEIGHT, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		else
		{
			int count = playerNames.size();

			g.setColor(0x00ff00);

			for (int i = 0; i < count; i++)
			{
				String playerName = (String)playerNames.elementAt(i);
				g.drawString(playerName, 4, 4 + i * midlet.TEXT_HEIGHT, Graphics.TOP | Graphics.LEFT);
			}

			// The server lists its own nickname after the other players.
			if (midlet.bluetooth.getServer())
			{
				g.drawString(midlet.nickname, 4, 4 + count * midlet.TEXT_HEIGHT, Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setClip(3, height + 1,  midlet.ScreenWidth - 9, midlet.TEXT_HEIGHT);
		String s = text.toString();
		int startX = 3;
		// Input wider than the field shifts left so its end stays visible: with ScreenWidth 128
		// and a text width of 150, startX = 128 - 9 - 150 = -31.
		if (startX + font.stringWidth(s) > midlet.ScreenWidth - 9)
			startX = midlet.ScreenWidth - 9 - font.stringWidth(s);
		g.setColor(0xffffff);
		g.drawString(s, startX, height + 2,  Graphics.TOP | Graphics.LEFT);

		if (curFrame == 1)
		{
			g.setColor(0xff0000);
			g.drawString("|", startX + font.stringWidth(s.substring(0, curPos)), height + 2, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, midlet.ScreenWidth, midlet.ScreenHeight);
	}

	/**
	 * Wraps str, appends the rows, then moves yPos so the newest row is on screen: with
	 * visibleLines 10 and 12 rows, yPos ends at 2.
	 */
	public void addString(String str)
	{
		String[] strs = midlet.screen.wrapText(str);

		for (int i = 0; i < strs.length; i++)
			lines.addElement(strs[i]);

		while (lines.size() - yPos > visibleLines) yPos++;
	}

	public void keyPressed(int keyCode)
	{
		// KEYMAPS index: star -> 0, key 0 -> 1, key 1 -> 2, ...
		if (keyCode == Canvas.KEY_STAR || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9))
		{
			int position = keyCode - 47;

			if (keyCode == Canvas.KEY_STAR) position += 5;

			int i;

			// Finds the character before the cursor in this key's list; i equals the list length
			// when it isn't there or when curPos is 0.
			for (i = 0; i < midlet.screen.KEYMAPS[position].length; i++)
			{
				if (curPos > 0 && midlet.screen.KEYMAPS[position][i] == text.charAt(curPos - 1)) break;
			}

			// Within 700 ms, the same key swaps the previous character for the next one in its
			// list and stays put at the list's end; otherwise the key's first character is
			// inserted at the cursor.
			if (System.currentTimeMillis() - inputTimer < 700 && curPos > 0 && i < midlet.screen.KEYMAPS[position].length &&
				midlet.screen.KEYMAPS[position][i] == text.charAt(curPos - 1))
			{
				if (i + 1 < midlet.screen.KEYMAPS[position].length)
				{
					text.delete(curPos - 1, curPos);
					text.insert(curPos - 1, midlet.screen.KEYMAPS[position][i + 1]);
				}

				inputTimer = System.currentTimeMillis();
			}
	    	else
	        {
	    		text.insert(curPos, midlet.screen.KEYMAPS[position][0]);
				inputTimer = System.currentTimeMillis();
				curPos++;
	        }

			if (midlet.soundEnabled) midlet.sound.playMelody(3, 1);
	    }
		else if (keyCode == Canvas.KEY_POUND)
		{
			if (curPos > 0)
			{
				text.delete(curPos - 1, curPos);
				curPos--;
			}
	    }
		else
		{
			int gameAction = midlet.canvas.getGameAction(keyCode);
			
			if (gameAction == Canvas.FIRE || keyCode == -5)
			{
				if (text.length() > 0)
				{
					// COMMAND PRE POSLAT //
					String out = midlet.nickname + ">> " + text;

					midlet.bluetooth.send(0, out);
					addString(out);
					text = new StringBuffer("");
					curPos = 0;

					if (midlet.soundEnabled) midlet.sound.playMelody(2, 1);
				}
			}
			else if (gameAction == Canvas.UP)
			{
				if (yPos > 0) yPos--;
			}
			else if (gameAction == Canvas.DOWN)
			{
				if (yPos + visibleLines < lines.size()) yPos++;
			}
			else if (gameAction == Canvas.LEFT)
			{
				if (curPos > 0) curPos--;
				// Zeroing inputTimer makes the next digit key insert a new character rather than
				// cycle the old one.
				inputTimer = 0;
			}
			else if (gameAction == Canvas.RIGHT)
			{
				// With "ab" and curPos 1 the cursor moves to 2, the end. At curPos 0 it moves only
				// if 700 ms have passed since the last multi-tap press. Zeroing inputTimer
				// afterwards ends the cycling.
				if (curPos == text.length() - 1 || 
					(System.currentTimeMillis() - inputTimer >= 700 && curPos < text.length() - 1)) curPos++;

				inputTimer = 0;
			}
		}
		
		midlet.canvas.repaint();
	}

	Engine(Main midlet) {
		this.midlet = midlet;
		lines = new Vector();
		playerNames = new Vector();

		text = new StringBuffer("");
		curPos = 0;
		curFrame = 0;
		curTimer = new java.util.Timer();
		curTimer.scheduleAtFixedRate(new curTimerTask(this), 500, 500);

		inputTimer = System.currentTimeMillis();

		// The bottom TEXT_HEIGHT + 2 pixels are kept for the input line; visibleLines is the
		// number of whole text rows above it.
		height = midlet.ScreenHeight - midlet.TEXT_HEIGHT - 2;
		yPos = 0;
		// For example, ScreenHeight 160 and TEXT_HEIGHT 12 give height 146 and visibleLines 12.
		visibleLines = height / midlet.TEXT_HEIGHT;

		mode = 0;
	}
}
