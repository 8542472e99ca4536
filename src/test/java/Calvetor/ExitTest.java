/*
 * Starts the MIDlet, picks Quit from the main menu, and checks the emulator no longer runs it.
 */
package Calvetor;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ExitTest
{
	@Test
	public void exitDestroysTheMidlet() throws Exception
	{
		Main midlet = Phone.start();
		Phone.choose(Text.QUIT);
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == midlet);
	}
}
