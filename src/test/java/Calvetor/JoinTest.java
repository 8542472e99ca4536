/*
 * Tests the phone as a guest: a Phone.Peer in host mode offers a room, the phone lists it under
 * Join, connects, and sends its nickname as a type -4 message. Messages read from the peer come as
 * "type text" strings. One MIDlet starts for the whole class, so each test must end in the main
 * menu.
 */
package Calvetor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The peer in the test creates a room; the phone finds it and joins. */
public class JoinTest
{
	static Main midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Phone.start();
		midlet.nickname = "guest";
	}

	/**
	 * Returns only after the host has read the join message and the chat shows the entered line,
	 * so callers can talk at once.
	 */
	static Phone.Peer enterRoom(String room) throws Exception
	{
		Phone.Peer host = new Phone.Peer(room, true);
		Phone.choose(Text.JOIN);
		Phone.choose(room);
		assertEquals("-4 guest", host.next());
		Phone.waitForText(Text.YOU_ENTERED);
		return host;
	}

	@After
	public void leaveTheRoomAFailureLeftOpen()
	{
		// canvasMode is 1 while in a room, as the first test asserts after joining.
		if (midlet.canvasMode == 1) Phone.leave();
	}

	@Test
	public void enterRoomListsTheRoomsFoundAndJoinsThePickedOne() throws Exception
	{
		Phone.choose(Text.JOIN);
		// With no host yet, the search finds nothing and the phone returns to the menu; the second
		// Join must then see the new room.
		Phone.waitForText(Text.NO_DEVICE_FOUND);
		Phone.waitForMenu(Text.JOIN);

		Phone.Peer host = new Phone.Peer("ann_Room", true);
		Phone.choose(Text.JOIN);
		Phone.waitForMenu("ann_Room");
		assertEquals("[ann_Room, " + Text.BACK + "]", java.util.Arrays.asList(ScreenEx.menuItems).toString());
		Phone.choose("ann_Room");
		assertEquals("-4 guest", host.next());
		assertEquals(1, midlet.canvasMode);
		Phone.leave();
	}

	@Test
	public void roomMenuAsksWhoIsHereClearsAndExitsWithALeaveNotice() throws Exception
	{
		Phone.Peer host = enterRoom("bob_Room");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.BACK);
		assertFalse(ScreenEx.menu);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.SEZNAM_LIDI_V_MISTNOSTI);
		assertEquals("-2 ", host.next());
		host.send(-3, "bob~guest");
		// The names arrive on another thread, so this polls up to 500 pauses of 20 ms, about 10 s,
		// for mode to switch from 0 to the list mode 1.
		for (int i = 0; i < 500 && midlet.engine.mode == 0; i++) Phone.pause();
		assertEquals(1, midlet.engine.mode);
		assertEquals("bob", ((String)midlet.engine.playerNames.elementAt(0)).trim());
		assertEquals("guest", ((String)midlet.engine.playerNames.elementAt(1)).trim());

		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.CHATOVACI_OKNO);
		assertEquals(0, midlet.engine.mode);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.SMAZAT_OKNO);
		assertTrue(midlet.engine.lines.isEmpty());

		Phone.leave();
		// Leaving sends a type -1 notice, and the following null shows the peer saw the link
		// close.
		assertEquals("-1 !!!guest" + Text.LEAVED_ROOM, host.next());
		assertNull(host.next());
	}

	@Test
	public void connectionLostWhenTheRoomLeavesReturnsToTheMenu() throws Exception
	{
		Phone.Peer host = enterRoom("cid_Room");
		host.send(0, "cid>> bye");
		Phone.waitForText("cid>> bye");
		host.send(-1, "!!!cid" + Text.LEAVED_ROOM);
		Phone.waitForText(Text.CON_LOST);
		Phone.waitForMenu(Text.JOIN);
		assertNull(midlet.engine);
		assertEquals(0, midlet.bluetooth.con.size());
		assertNull(host.next());
	}
}
