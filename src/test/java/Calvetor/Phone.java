package Calvetor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host with BlueCove's emulator as its
 * radio, presses its keys with the codes the emulator sends, and waits for what it shows.
 */
class Phone
{
	/**
	 * Key codes as MicroEmulator sends them for the arrows, Fire and the right soft key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
	/**
	 * The peer both offers and searches rooms under this service UUID, then tells rooms apart by
	 * name.
	 */
	static final String ROOM_UUID = "01234567899876543210012282224428";

	/** Starts the MIDlet as the emulator does; every thread but the peers' uses its radio. */
	static Main start() throws Exception
	{
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// The stack ID is taken on this thread and made the default, so threads started later
		// share the MIDlet's radio. Peers get their own through runNewEmulatorStack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Calvetor.Main"});
		assertTrue(Main.instance.loaded);
		return Main.instance;
	}

	static void press(int key)
	{
		// This is called directly on the test thread, so the key is handled before press returns.
		Main.instance.canvasKeyPressed(key);
	}

	/** Presses the keys of the characters given, '0'-'9', '*' and '#'. */
	static void keys(String keys)
	{
		// A char passes as its code, for example '5' as 53, the code the emulator sends for that
		// key.
		for (int i = 0; i < keys.length(); i++) press(keys.charAt(i));
	}

	/** Moves down the open menu to the entry named, then presses Fire. */
	static void choose(String entry)
	{
		waitForMenu(entry);
		for (int i = 0; !entry.equals(ScreenEx.menuItems[ScreenEx.menuIndex]); i++) {
			// This fails once Down has been pressed as many times as the menu has entries without
			// reaching the entry.
			assertTrue(entry, i < ScreenEx.menuItems.length);
			press(DOWN);
		}
		press(FIRE);
	}

	static void waitForMenu(String entry)
	{
		// Polls every 20 ms for up to 30 s. items is read once per pass because another thread may
		// replace the menu.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; pause()) {
			String[] items = ScreenEx.menuItems;
			if (ScreenEx.menu && items != null)
				for (int i = 0; i < items.length; i++) if (entry.equals(items[i])) return;
		}
		fail("no menu entry " + entry + " in " + (ScreenEx.menuItems == null ? null : java.util.Arrays.asList(ScreenEx.menuItems)));
	}

	/** Waits until the chat shows the line, or the message box, where the chat is gone. */
	static void waitForText(String text)
	{
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; pause()) {
			Engine engine = Main.instance.engine;
			if (engine != null && engine.lines != null && engine.lines.contains(text)) return;
			String[] msg = ScreenEx.msgItems;
			// Only the first line is compared, trimmed, because wrapped lines keep a trailing
			// space.
			if (ScreenEx.msg && msg != null && msg[0].trim().equals(text)) return;
		}
		fail("not shown: " + text);
	}

	/** Leaves the room through the room menu's last entry. */
	static void leave()
	{
		press(RIGHT_SOFT);
		choose(Text.QUIT);
		// The main menu is back once its Create room entry shows.
		waitForMenu(Text.HOST);
	}

	private static PrintStream console;
	private static ByteArrayOutputStream heard;

	/** From now on keeps what the MIDlet prints, the sound stand-in's plays among it. */
	static void listen()
	{
		console = System.out;
		heard = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(heard, true));
	}

	/** What was printed since listen, and prints to the console again. */
	static String heard()
	{
		System.setOut(console);
		return heard.toString();
	}

	static void pause()
	{
		try { Thread.sleep(20); } catch (InterruptedException e) {}
	}

	/** A peer phone on a radio of its own, written with plain javax.bluetooth calls. */
	static class Peer implements Runnable, DiscoveryListener
	{
		private final String room;
		private final boolean host;
		private StreamConnectionNotifier notifier;
		private DataOutputStream out;
		private final Vector records = new Vector();
		private final Vector received = new Vector();
		private boolean ready, closed;

		/** Joins the room of that name, or with host creates it and waits for a phone. */
		Peer(String room, boolean host) throws Exception
		{
			this.room = room;
			this.host = host;
			// The peer runs on an emulated stack of its own, so the phone sees it as another
			// device.
			EmulatorTestsHelper.runNewEmulatorStack(this);
			synchronized (this) {
				while (!ready) wait(30000);
			}
			// run also sets ready when it fails, and then neither notifier nor out is set.
			assertTrue("peer ready", notifier != null || out != null);
		}

		public void run()
		{
			try {
				LocalDevice local = LocalDevice.getLocalDevice();
				StreamConnection con;
				if (host) {
					local.setDiscoverable(DiscoveryAgent.LIAC);
					notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:" + ROOM_UUID + ";name=" + room);
					// A host counts as ready once it listens, before any phone connects.
					synchronized (this) { ready = true; notifyAll(); }
					con = notifier.acceptAndOpen();
					// Only one phone is accepted. Closing the notifier removes its service record.
					notifier.close();
				} else {
					con = (StreamConnection)Connector.open(find(local.getDiscoveryAgent()));
				}
				DataInputStream in = con.openDataInputStream();
				// out is set under the lock so that send, waiting on it, sees it.
				synchronized (this) {
					out = con.openDataOutputStream();
					ready = true;
					notifyAll();
				}
				while (true) {
					byte type = in.readByte();
					String text = in.readUTF();
					synchronized (this) { received.addElement(type + " " + text); notifyAll(); }
				}
			} catch (Exception e) {
			}
			// Any failure, including the link closing, ends reading. closed then lets next return
			// null.
			synchronized (this) { ready = closed = true; notifyAll(); }
		}

		/** The connection URL of the room named, found as any phone finds it. */
		private String find(DiscoveryAgent agent) throws Exception
		{
			// The lock is held before the inquiry starts, so inquiryCompleted's notify cannot come
			// before the wait.
			synchronized (this) {
				agent.startInquiry(DiscoveryAgent.GIAC, this);
				wait(30000);
			}
			Object[] devices = records.toArray();
			// records first gathers devices, then is reused for the service records found on them.
			records.removeAllElements();
			for (int i = 0; i < devices.length; i++) {
				synchronized (this) {
					// Attribute 0x0100 is the Bluetooth service name, which a host sets from its
					// room name.
					agent.searchServices(new int[] {0x0100}, new UUID[] {new UUID(ROOM_UUID, false)}, (RemoteDevice)devices[i], this);
					wait(30000);
				}
			}
			for (int i = 0; i < records.size(); i++) {
				ServiceRecord record = (ServiceRecord)records.elementAt(i);
				if (room.equals(record.getAttributeValue(0x0100).getValue()))
					return record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			}
			throw new Exception("no room " + room);
		}

		/** Sends one message as the MIDlet's protocol has it: a type byte, then a UTF string. */
		void send(int type, String text) throws Exception
		{
			synchronized (this) {
				while (out == null) wait(30000);
			}
			out.writeByte(type);
			out.writeUTF(text);
			out.flush();
		}

		/** The next message received, as "type text"; null once the link is closed. */
		synchronized String next() throws InterruptedException
		{
			long end = System.currentTimeMillis() + 30000;
			while (received.isEmpty() && !closed && System.currentTimeMillis() < end) wait(1000);
			if (received.isEmpty()) {
				// Timing out with the link still open fails the test. null only means the link
				// closed.
				assertTrue("nothing received", closed);
				return null;
			}
			String message = (String)received.elementAt(0);
			received.removeElementAt(0);
			return message;
		}

		public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass)
		{
			records.addElement(device);
		}

		public synchronized void inquiryCompleted(int type)
		{
			notifyAll();
		}

		public void servicesDiscovered(int transID, ServiceRecord[] found)
		{
			for (int i = 0; i < found.length; i++) records.addElement(found[i]);
		}

		public synchronized void serviceSearchCompleted(int transID, int respCode)
		{
			notifyAll();
		}
	}
}
