/*
 * Tests the phone as host: createRoom opens the room from the menu, and each join starts a
 * Phone.Peer that finds "host_Room", sends its nickname as type -4 and waits for the join line.
 * Peers read relayed messages as "type text", with 0 for chat, -1 for a leave notice, -2 for a
 * request for names and -3 for the '~'-separated answer. One MIDlet serves the class, so each test
 * leaves its room, and the @After hook covers a failure.
 */
package Calvetor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The phone creates the room; the peers in the test join it. Each test leaves the room it made. */
public class RoomTest
{
	static Main midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Phone.start();
		midlet.nickname = "host";
	}

	static void createRoom()
	{
		Phone.choose(Text.HOST);
		Phone.waitForText(Text.YOU_ENTERED);
	}

	static Phone.Peer join(String nickname) throws Exception
	{
		Phone.Peer peer = new Phone.Peer("host_Room", false);
		peer.send(-4, nickname);
		Phone.waitForText("!!!" + nickname + Text.JOINED_ROOM);
		return peer;
	}

	@After
	public void leaveTheRoomAFailureLeftOpen()
	{
		if (midlet.canvasMode == 1) Phone.leave();
	}

	@Test
	public void createRoomIsFoundByNameAndShowsEveryJoin() throws Exception
	{
		createRoom();
		Phone.Peer ann = join("ann");
		Phone.Peer bob = join("bob");
		// ann, already inside, gets bob's join relayed as chat type 0, which is why later tests
		// first drain it with ann.next().
		assertEquals("0 !!!bob" + Text.JOINED_ROOM, ann.next());
		assertEquals("[ann, bob]", midlet.engine.playerNames.toString());
		Phone.leave();
	}

	@Test
	public void chatRelaysEachLineToTheOthersAndSendsWhatIsTyped() throws Exception
	{
		createRoom();
		Phone.Peer ann = join("ann");
		Phone.Peer bob = join("bob");
		ann.next();
		ann.send(0, "ann>> hi");
		Phone.waitForText("ann>> hi");
		assertEquals("0 ann>> hi", bob.next());

		// 44 h, 33 e, Left, 2 a before e, Right, 999 y, # deletes it; then Fire, and Fire on nothing
		Phone.keys("4433");
		Phone.press(Phone.LEFT);
		Phone.keys("2");
		Phone.press(Phone.RIGHT);
		Phone.keys("999#");
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		bob.send(0, "bob>> ok");
		// The first Fire sends "hae" with the nickname prefix; the second, on an empty line, sends
		// nothing, so bob's "ok" is ann's next message.
		assertEquals("0 host>> hae", ann.next());
		assertEquals("0 bob>> ok", ann.next());
		assertEquals("0 host>> hae", bob.next());
		assertTrue(midlet.engine.lines.contains("host>> hae"));

		// visibleLines new lines push older ones out of view while the chat follows the bottom, so
		// yPos is lines minus visibleLines; two Ups and one Down leave it one line higher.
		for (int i = 0; i < midlet.engine.visibleLines; i++) bob.send(0, "bob>> " + i);
		Phone.waitForText("bob>> " + (midlet.engine.visibleLines - 1));
		assertEquals(midlet.engine.lines.size() - midlet.engine.visibleLines, midlet.engine.yPos);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		assertEquals(midlet.engine.lines.size() - midlet.engine.visibleLines - 1, midlet.engine.yPos);
		Phone.leave();
	}

	@Test
	public void whoIsHereIsListedAtOnceOnTheServerAndSentToAsking() throws Exception
	{
		createRoom();
		Phone.Peer ann = join("ann");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.SEZNAM_LIDI_V_MISTNOSTI);
		assertEquals(1, midlet.engine.mode);
		// An empty type -2 request is answered with every name, the host's first.
		ann.send(-2, "");
		assertEquals("-3 host~ann", ann.next());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.CHATOVACI_OKNO);
		assertEquals(0, midlet.engine.mode);
		Phone.leave();
	}

	@Test
	public void leavingDropsTheClientAndTheRoomCanBeCreatedAgain() throws Exception
	{
		createRoom();
		Phone.Peer ann = join("ann");
		Phone.Peer bob = join("bob");
		ann.next();
		ann.send(-1, "!!!ann" + Text.LEAVED_ROOM);
		Phone.waitForText("!!!ann" + Text.LEAVED_ROOM);
		assertEquals("0 !!!ann" + Text.LEAVED_ROOM, bob.next());
		// After its own leave notice ann gets nothing more and sees the link close, and only bob's
		// reader is left.
		assertNull(ann.next());
		assertEquals("[bob]", midlet.engine.playerNames.toString());
		assertEquals(1, midlet.bluetooth.reader.size());

		Phone.leave();
		assertEquals("-1 !!!host" + Text.LEAVED_ROOM, bob.next());
		assertNull(bob.next());

		// Creating the room again after leaving lets a new peer join and chat.
		createRoom();
		Phone.Peer cid = join("cid");
		cid.send(0, "cid>> back");
		Phone.waitForText("cid>> back");
		Phone.leave();
	}

	@Test
	public void soundsPlayForJoinMessagesAndTypingWhileSoundIsOn() throws Exception
	{
		createRoom();
		Phone.listen();
		Phone.Peer ann = join("ann");
		ann.send(0, "ann>> hi");
		Phone.waitForText("ann>> hi");
		Phone.keys("2");
		Phone.press(Phone.FIRE);
		// With sound off, the second key 2 must play nothing, which the last check shows by the
		// 1893-byte play appearing once.
		midlet.soundEnabled = false;
		Phone.keys("2");
		midlet.soundEnabled = true;
		String played = Phone.heard();
		// Sound.play prints the data's byte count and loop count, so these checks match each play
		// by its size and order.
		assertTrue(played, played.indexOf("play 4825 bytes, loop 1") >= 0);
		assertTrue(played, played.indexOf("play 9996 bytes, loop 1") > played.indexOf("play 4825"));
		assertTrue(played, played.indexOf("play 1893 bytes, loop 1") > played.indexOf("play 9996"));
		assertTrue(played, played.indexOf("play 3461 bytes, loop 1") > played.indexOf("play 1893"));
		assertFalse(played, played.indexOf("play 1893") < played.lastIndexOf("play 1893"));
		Phone.leave();
	}
}
