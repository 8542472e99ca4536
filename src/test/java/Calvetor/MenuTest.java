/*
 * Drives the main menu, settings form, help and about boxes, message scrolling, text wrapping and
 * the score table through one MIDlet that starts once for the class. Keys go straight to the
 * canvas through Phone, and the tests read the static ScreenEx fields to see what is shown.
 * Settings and scores are written to the record stores "brnastaveni" and "scores", which the tests
 * open directly to check the bytes.
 */
package Calvetor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu's jobs, the score table and the screen rules they rest on; each test ends in the main menu. */
public class MenuTest
{
	static Main midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Phone.start();
	}

	@Test
	public void startShowsTheLogoThenTheIntroThenTheMainMenu()
	{
		assertNotNull(midlet.iLogo);
		assertNotNull(midlet.iIntro);
		assertFalse(midlet.logo);
		assertFalse(midlet.loading);
		assertTrue(ScreenEx.menu);
		assertEquals(0, ScreenEx.menuMode);
		assertEquals("[Enter room, Create room, Settings, Help, About, Exit]", Arrays.asList(ScreenEx.menuItems).toString());
		assertTrue(midlet.canvas instanceof GameFullCanvas);
		assertTrue(midlet.sound instanceof NokiaSound);
	}

	@Test
	public void textsAreReadOneALineUpToCrLfFromWindows1250()
	{
		assertEquals(" joined the room", Text.JOINED_ROOM);
		assertEquals("Clear messages", Text.SMAZAT_OKNO);
		// Bytes below 128 pass through unchanged, as 65 gives 'A'; the higher ones map to their
		// Windows-1250 letters, as the two pairs asserted here show.
		assertEquals('\u0161', Text.dekode(154));
		assertEquals('\u0159', Text.dekode(248));
		assertEquals('A', Text.dekode(65));
	}

	@Test
	public void settingsAreSavedOnOkRestoredAtStartAndKeptOnCancel() throws Exception
	{
		Phone.choose(Text.SETTINGS);
		assertTrue(ScreenEx.input);
		assertTrue(ScreenEx.inputItems[0].checked);
		// Fire toggles the first entry, the sound checkbox, off; one Down then moves from index 0
		// to 2, so index 1 is passed over.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		assertEquals(2, ScreenEx.inputIndex);
		Phone.press(Phone.FIRE);
		// # six times clears "noname"; 55 k, 444 i, 6 m, 9 w, # deletes the w
		Phone.keys("######5544469#");
		assertEquals("kim", ScreenEx.inputItems[2].value);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertFalse(midlet.soundEnabled);
		assertEquals("kim", midlet.nickname);

		RecordStore store = RecordStore.openRecordStore("brnastaveni", false);
		// Record 1 holds the sound flag written with writeBoolean, record 2 the nickname written
		// with writeUTF.
		assertEquals(2, store.getNumRecords());
		assertFalse(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean());
		assertEquals("kim", new DataInputStream(new ByteArrayInputStream(store.getRecord(2))).readUTF());
		store.closeRecordStore();

		// Setting the fields to other values and calling toMenu shows that the settings are read
		// back from the store.
		midlet.nickname = "noname";
		midlet.soundEnabled = true;
		midlet.toMenu();
		assertEquals("kim", midlet.nickname);
		assertFalse(midlet.soundEnabled);

		Phone.choose(Text.SETTINGS);
		Phone.press(Phone.FIRE);
		// Up from index 0 wraps to 4, the last entry, and Down wraps back to 0; Fire on 4 closes
		// the form without saving, so sound stays off.
		Phone.press(Phone.UP);
		assertEquals(4, ScreenEx.inputIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, ScreenEx.inputIndex);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertFalse(ScreenEx.input);
		assertTrue(ScreenEx.menu);
		assertFalse(midlet.soundEnabled);
	}

	@Test
	public void helpAndAboutAreMessagesThatAKeyCloses()
	{
		Phone.choose(Text.HELP);
		assertTrue(ScreenEx.msg);
		String help = Arrays.asList(ScreenEx.msgItems).toString();
		// The help lines are checked as one string, so neighbouring lines appear joined by ", ".
		assertTrue(help, help.indexOf(", # deletes. ,") > 0);
		Phone.press(Phone.FIRE);
		assertFalse(ScreenEx.msg);
		assertTrue(ScreenEx.menu);

		Phone.choose(Text.ABOUT);
		assertEquals(Text.PROGRAMING + " ", ScreenEx.msgItems[0]);
		assertTrue(Arrays.asList(ScreenEx.msgItems).contains(Text.GRAPHICS + " "));
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(ScreenEx.msg);
		assertTrue(ScreenEx.menu);
	}

	@Test
	public void messagesScrollOnlyWhileLinesAreHidden()
	{
		// ScreenSize + 2 lines separated by '~' are two more than fit, so msgPos stays at 0 on Up
		// and stops at 2 after four Downs.
		StringBuffer text = new StringBuffer("0");
		for (int i = 1; i < ScreenEx.ScreenSize + 2; i++) text.append("~" + i);
		midlet.screen.msg(text.toString(), 0);
		Phone.press(Phone.UP);
		assertEquals(0, ScreenEx.msgPos);
		for (int i = 0; i < 4; i++) Phone.press(Phone.DOWN);
		assertEquals(2, ScreenEx.msgPos);
		Phone.press(Phone.UP);
		assertEquals(1, ScreenEx.msgPos);
		Phone.press(Phone.FIRE);
		assertTrue(ScreenEx.menu);
	}

	@Test
	public void menuWrapsAtBothEnds()
	{
		while (ScreenEx.menuIndex != 0) Phone.press(Phone.DOWN);
		Phone.press(Phone.UP);
		assertEquals(5, ScreenEx.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, ScreenEx.menuIndex);
	}

	@Test
	public void wrapTextBreaksAtTildesAndSplitsWordsWiderThanTheScreen()
	{
		// Each '~' ends a line, so two in a row give an empty line; lines keep a trailing space,
		// giving "a " and " ".
		assertEquals("[a ,  , b]", Arrays.asList(ScreenEx.wrapText("a~~b")).toString());
		// Empty text still yields one line, not an empty array.
		assertEquals(1, ScreenEx.wrapText("").length);

		StringBuffer word = new StringBuffer();
		// An 80-letter word is wider than the screen, so it is cut into pieces that each fit
		// ScreenWidth - 6 in the small system font and join back to the whole word.
		for (int i = 0; i < 80; i++) word.append('w');
		String[] lines = ScreenEx.wrapText("go " + word);
		assertEquals("go ", lines[0]);
		StringBuffer joined = new StringBuffer();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int i = 1; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= Main.ScreenWidth - 6);
			joined.append(lines[i]);
		}
		assertEquals(word.toString(), joined.toString());
	}

	@Test
	public void scoresAreKeptSortedHighToLow() throws Exception
	{
		SaveLoad saveLoad = new SaveLoad(midlet);
		// With no score stored yet, lScores returns null, not an empty array.
		assertNull(saveLoad.lScores());
		saveLoad.sScore(30, "ann");
		saveLoad.sScore(50, "bob");
		saveLoad.sScore(10, "cid");
		saveLoad.sScore(40, "dan");
		assertEquals("[50 - bob, 40 - dan, 30 - ann, 10 - cid]", Arrays.asList(saveLoad.lScores()).toString());

		// Record 1 holds the highest score, an int followed by the name in UTF, so the store is
		// kept in sorted order.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("scores", false).getRecord(1)));
		assertEquals(50, record.readInt());
		assertEquals("bob", record.readUTF());
	}
}
