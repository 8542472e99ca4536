package Calvetor;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create room, the server's side of the chat, its room menu, leaving and creating it again. */
public class CreateRoomTest
{
	static Main midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Phone.start();
		midlet.nickname = "host";
	}

	@Test
	public void roomAcceptsClientsRelaysTheirLinesAndIsCreatedAgainAfterLeaving() throws Exception
	{
		Phone.choose(Text.HOST);
		Phone.waitForText(Text.YOU_ENTERED);
		Phone.Peer ann = new Phone.Peer("host_Room", false);
		ann.send(-4, "ann");
		Phone.waitForText("!!!ann" + Text.JOINED_ROOM);
		Phone.Peer bob = new Phone.Peer("host_Room", false);
		bob.send(-4, "bob");
		Phone.waitForText("!!!bob" + Text.JOINED_ROOM);
		assertEquals("0 !!!bob" + Text.JOINED_ROOM, ann.next());

		bob.send(0, "bob>> hi");
		Phone.waitForText("bob>> hi");
		assertEquals("0 bob>> hi", ann.next());
		ann.send(0, "ann>> yo");
		assertEquals("0 ann>> yo", bob.next());
		assertEquals(2, midlet.engine.playerNames.size());

		ann.send(-1, "!!!ann" + Text.LEAVED_ROOM);
		Phone.waitForText("!!!ann" + Text.LEAVED_ROOM);
		assertEquals("0 !!!ann" + Text.LEAVED_ROOM, bob.next());
		assertNull(ann.next());

		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(Text.QUIT);
		assertEquals("-1 !!!host" + Text.LEAVED_ROOM, bob.next());
		assertNull(bob.next());
		Phone.waitForMenu(Text.HOST);

		Phone.choose(Text.HOST);
		Phone.waitForText(Text.YOU_ENTERED);
		Phone.Peer cid = new Phone.Peer("host_Room", false);
		cid.send(-4, "cid");
		cid.send(0, "cid>> back");
		Phone.waitForText("cid>> back");
	}
}
