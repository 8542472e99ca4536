/*
 * Runs Bluetooth serial-port networking for a chat room, either as a server that accepts clients
 * or as a client that finds a room and joins it. startServer and searchForDevices set the server
 * flag and then start a thread on run, which takes one branch or the other and reports back
 * through callbacks on Main.instance. Each open link keeps an entry at the same index in con,
 * reader and os. Reader threads pass each incoming tag byte to Main. send and sendTo write a tag
 * byte and a string, and they close and remove any link whose write fails.
 */
package Calvetor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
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

public class BTConnection implements Runnable
{
	/**
	 * Both sides use this UUID: it names the server's notifier and is the key for the client's
	 * service search, so the two must match.
	 */
	private final String UUID_STRING = "01234567899876543210012282224428";

	public LocalDevice localDevice;
	private String localName;
	private StreamConnectionNotifier connectionNotifier;
	/**
	 * Service records from the last client search. It is null until a search finishes, and its
	 * order is the index order used by getDeviceNames and connectToDevice.
	 */
	private Vector devices;
	/**
	 * Chooses the branch that run takes; startServer and searchForDevices set it just before they
	 * start the thread.
	 */
	private boolean server;
	/**
	 * True while the server's accept loop should go on; stopWaitingForDevices clears it.
	 */
	private boolean waitForDevices;
	Vector con;
	Vector reader;
	Vector os;

	/**
	 * If the local stack can't be reached, the failure is only logged and localDevice stays null;
	 * the catch-all handlers in run then report an error.
	 */
	public BTConnection()
	{
		con = new Vector();
		reader = new Vector();
		os = new Vector();

		try {
			localDevice = LocalDevice.getLocalDevice();
			localName = localDevice.getFriendlyName();
		}
		catch (BluetoothStateException e) {
			log("Cant get LocalDevice: " + e.getMessage());
		}

		connectionNotifier = null;
	}

	/**
	 * Results arrive later through Main.instance.BTConnection_serverStarted, called from the new
	 * thread.
	 */
	public void startServer()
	{
		server = true;
		Thread discoveryThread = new Thread(this);
		discoveryThread.start();
	}

	public void run()
	{
		// Client branch: inquiry first, then a service search on each device found, then the
		// records are stored in devices and completion is reported.
		if (!server)
		{
			boolean error = false;
			try {
				DiscoveryAgent agent = localDevice.getDiscoveryAgent();
				localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);

				InquiryListener iListener = new InquiryListener();

				// Holding the listener's lock across startInquiry and wait means inquiryCompleted,
				// which needs the same lock to notify, can't notify before this thread waits; wait
				// releases the lock.
				synchronized (iListener) {
					agent.startInquiry(DiscoveryAgent.LIAC, iListener);

					try {
						iListener.wait();
					} catch (InterruptedException e) {
					}
				}

				Enumeration e = iListener.cachedDevices.elements();
				ServiceListener sListener = new ServiceListener();

				// Devices are searched one at a time, each time waiting for
				// serviceSearchCompleted; matching records from all of them collect in the single
				// sListener.
				while (e.hasMoreElements())
				{
					synchronized (sListener) {
						agent.searchServices(new int[] { 0x0100 },
							new UUID[] { new UUID(UUID_STRING, false) },
							(RemoteDevice)e.nextElement(), sListener);

						try {
							sListener.wait();
						} catch (InterruptedException ex) {}
					}
				}
				
				try {
					Thread.sleep(1); 
				} catch (InterruptedException ex) {}
	
				devices = sListener.foundServiceRecords;
			}
			catch (javax.bluetooth.BluetoothStateException e)
			{
				error = true;
				log("BluetoothException: " + e.getMessage());
			}
			catch (IOException e)
			{
				error = true;
				log("IOException1: " + e.getMessage());
			}
			catch (Exception e)
			{
				error = true;
				log("Exception: " + e.getMessage());
			}

			// Called on success and after any caught failure, with error set to true in the latter
			// case.
			Main.instance.BTConnection_searchForDevicesCompleted(error);
		}
		else
		{
			// While an earlier accept loop is still active, this only makes the device
			// discoverable again and reports success; no second notifier is opened.
			if (waitForDevices)
			{
				try {
					localDevice.setDiscoverable(DiscoveryAgent.LIAC);
				}
				catch (javax.bluetooth.BluetoothStateException e) {}
	
				Main.instance.BTConnection_serverStarted(false);
				return;
			}

			boolean error = false;

			try {
				DiscoveryAgent agent = localDevice.getDiscoveryAgent();
				localDevice.setDiscoverable(DiscoveryAgent.LIAC);
				// Publishes a serial-port service under UUID_STRING, named with the user's
				// nickname followed by "_Room".
				connectionNotifier = (StreamConnectionNotifier)Connector.open(
					"btspp://localhost:" + UUID_STRING + ";name=" + Main.instance.nickname + "_Room");

				ServiceRecord record = localDevice.getRecord(connectionNotifier);
				record.setAttributeValue(0x0008, new DataElement(DataElement.U_INT_1, 0xff));
				record.setDeviceServiceClasses(0x100000);
			}
			catch (IOException e) {
				log("IOException: " + e.getMessage());
				error = true;
			}
			catch (Exception e) {
				log("Exception: " + e.getMessage());
				error = true;
			}

			// This is reported before the accept loop starts, because that loop blocks this thread
			// until stopWaitingForDevices closes the notifier. waitForDevices is set first, so a stop
			// that comes before the loop still ends it.
			waitForDevices = !error;
			Main.instance.BTConnection_serverStarted(error);

			if (!error)
			{
				// Each accepted client adds one entry to con, reader and os at the same index;
				// every other method relies on these three vectors staying index-aligned. The adds
				// hold the reader lock, which the new Reader waits for before its first read.
				while (waitForDevices)
				{
					try {
						StreamConnection conn = connectionNotifier.acceptAndOpen();
	
						DataInputStream is = conn.openDataInputStream();
						DataOutputStream os = conn.openDataOutputStream();

						synchronized (reader) {
							con.addElement(conn);
							reader.addElement(new Reader(is));
							this.os.addElement(os);
						}
					}
					catch (javax.bluetooth.BluetoothStateException e)
					{
						log("BluetoothException: " + e.getMessage());
					}
					catch (IOException e)
					{
						// When stopWaitingForDevices closes the notifier, the IOException comes
						// after waitForDevices has been cleared, so it is not logged.
						if (waitForDevices) log("IOException: " + e.getMessage());
					}
					catch (Exception e) {
						log("Exception: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Clears waitForDevices so the accept loop ends, then closes the notifier, which breaks the
	 * blocking accept.
	 */
	public void stopWaitingForDevices()
	{
		if (server)
		{
			waitForDevices = false;
			try {
				localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
				connectionNotifier.close();
			} catch (Exception ex) {}
		}
	}

	/**
	 * closeConnection removes the entry it closes and shifts the rest down, so closing index 0
	 * count times empties all three vectors. For example, with 3 links it closes index 0, then 0,
	 * then 0. count is read first because the size shrinks.
	 */
	public void closeAllConnections()
	{
		int count = con.size();

		for (int i = 0; i < count; i++)
			closeConnection(0, true);
	}

	/**
	 * All three entries are removed even when a close throws an IOException. Any other failure,
	 * such as idx out of range, is swallowed by the outer catch.
	 */
	public void closeConnection(int idx, boolean wasException)
	{
		try {
			try {
				Reader r = (Reader)reader.elementAt(idx);
				r.close();
	
				DataOutputStream os = (DataOutputStream)this.os.elementAt(idx);
				try { os.close(); } catch (IOException e) {}
	
				StreamConnection conn = (StreamConnection)con.elementAt(idx);
				conn.close();
			}
			catch (IOException e) {}

			reader.removeElementAt(idx);
			os.removeElementAt(idx);
			con.removeElementAt(idx);

			// On the server, the player name at idx is dropped only while there are more names
			// than readers, which keeps the names lined up with the links.
			if (server && reader.size() < Main.instance.engine.playerNames.size())
				Main.instance.engine.playerNames.removeElementAt(idx);

			// A client hears of a lost link only from a failed send (wasException false);
			// closeAllConnections passes true, so Main is not told.
			if (!server && !wasException)
				Main.instance.BTConnection_connectionLost();
		}
		catch (Exception e) {}
	}

	public void searchForDevices()
	{
		server = false;
		Thread discoveryThread = new Thread(this);
		discoveryThread.start();
	}

	/**
	 * Each name is attribute 0x0100 of a record, in devices order, so the index the user picks
	 * matches connectToDevice. Returns null before any search has finished.
	 */
	public String[] getDeviceNames()
	{
		if (devices == null) return null;

		int count = devices.size();
		String[] names = new String[count];

		for (int i = 0; i < count; i++)
			names[i] = (String)((ServiceRecord)devices.elementAt(i)).getAttributeValue(0x0100).getValue();

		return names;
	}

	/**
	 * Drops earlier entries without closing them, then opens the chosen record's URL with no
	 * authentication or encryption. Returns 0 on success, leaving the one link at index 0, and -1
	 * on any failure.
	 */
	public int connectToDevice(int index)
	{
		con.removeAllElements();
		reader.removeAllElements();
		os.removeAllElements();

		try {
			StreamConnection conn = (StreamConnection)Connector.open(
				((ServiceRecord)devices.elementAt(index)).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));

			DataInputStream is = conn.openDataInputStream();
			DataOutputStream os = conn.openDataOutputStream();

			if (conn != null) con.addElement(conn);
			if (is != null) reader.addElement(new Reader(is));
			if (os != null) this.os.addElement(os);

			return 0;
		}
		catch (IOException e)
		{
			log("IOException: " + e.getMessage());
			return -1;
		}
		catch (Exception e) {
			log("Exception: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Gathers records across service searches and wakes the waiting run thread when each search
	 * ends; callbacks that carry anything other than exactly one record are ignored.
	 */
	private class ServiceListener implements javax.bluetooth.DiscoveryListener
	{
		public Vector foundServiceRecords = new Vector();

		public ServiceListener()
		{
		}

		public void servicesDiscovered(int transID, javax.bluetooth.ServiceRecord[] records)
		{
			if (records == null || records.length != 1) return;

			foundServiceRecords.addElement(records[0]);
		}

		public void serviceSearchCompleted(int transID, int respCode)
		{
			if (respCode == javax.bluetooth.DiscoveryListener.SERVICE_SEARCH_ERROR)
				BTConnection.this.log("BTConnection: Error during service search!");

			synchronized (this) { notify(); }
		}

		public void deviceDiscovered(RemoteDevice remoteDevice, javax.bluetooth.DeviceClass deviceClass)
		{
		}

		public void inquiryCompleted(int p)
		{
		}
	}

	/**
	 * Stores each device found by the inquiry once, using contains to skip repeats, and wakes run
	 * when the inquiry ends, whatever the outcome.
	 */
	private class InquiryListener implements javax.bluetooth.DiscoveryListener 
	{
		public Vector cachedDevices = new Vector();

		public InquiryListener()
		{
		}

		public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
		{
			if (!cachedDevices.contains(remoteDevice))
				cachedDevices.addElement(remoteDevice);
		}

		public void serviceSearchCompleted(int transID, int respCode)
		{
		}

		public void servicesDiscovered(int transID, javax.bluetooth.ServiceRecord[] services)
		{
		}

		public void inquiryCompleted(int discType)
		{
			if (discType != DiscoveryListener.INQUIRY_COMPLETED)
				BTConnection.this.log("BTConnection: Error during inquiry!");
			
			synchronized (this) { notify(); }
		}
	}

	public String getLocalName()
	{
		return localName;
	}

	public boolean getServer()
	{
		return server;
	}

	public void log(String text)
	{
		System.out.println(text + "\n");
	}

	/**
	 * Writes tag byte i and then message in modified UTF-8 to every link. When a write fails, that
	 * link is closed and removed, and j and count step back so the entry that shifted into slot j
	 * still gets written.
	 */
	public void send(int i, String message)
	{
		int count = os.size();

		for (int j = 0; j < count; j++)
		{
			try {
				DataOutputStream os = (DataOutputStream)this.os.elementAt(j);
				os.writeByte((byte)i);
				os.writeUTF(message);
				os.flush();
			} catch (IOException e) {
				closeConnection(j, false);
				j--;
				count--;
			}
		}
	}

	/**
	 * Writes to one link only; an index past the end is logged and ignored, and a failed write
	 * closes that link.
	 */
	public void sendTo(int i, String message, int idx)
	{
		if (idx >= os.size())
		{
			log("BTConnection: ArrayIndexOutOfBoundsException");
			return;
		}

		try {
			DataOutputStream os = (DataOutputStream)this.os.elementAt(idx);
			os.writeByte((byte)i);
			os.writeUTF(message);
			os.flush();
		} catch (IOException e) {
			closeConnection(idx, false);
		}
	}

	/**
	 * Same as send, but skips the connection at index skipIndex. After a removal the indices
	 * shift, so the skipped index can point to a different connection.
	 */
	public void send(int i, String message, int skipIndex)
	{
		int count = os.size();

		for (int j = 0; j < count; j++)
		{
			if (j == skipIndex) continue;

			try {
				DataOutputStream os = (DataOutputStream)this.os.elementAt(j);
				os.writeByte((byte)i);
				os.writeUTF(message);
				os.flush();
			} catch (IOException e) {
				closeConnection(j, false);
				j--;
				count--;
			}
		}
	}

	public class Reader implements Runnable {

		public DataInputStream is;
		private boolean done;

		/**
		 * Starts its own thread straight away; it reads as soon as no one holds the reader lock.
		 */
		public Reader(DataInputStream dataInputStream) {
			is = dataInputStream;

			Thread t = new Thread(this);
			t.start();
		}
	
		public void run() {
			done = false;
			// This empty block waits for the accept loop's add to finish, so this Reader is
			// already in reader before its first byte is passed on.
			synchronized (reader) {}
	
			while (!done)
			{
				try {
					// Only the leading tag byte is read here; whatever follows it, such as the
					// string send writes, stays on the public stream is.
					byte b = is.readByte();
	
					Main.instance.BTConnection_readed(b, this);
				} catch (IOException e) {
					// Any read failure, including the one that close itself causes, sets done and
					// so ends the loop.
					close();
				}
			}
		}

		public void close() {
			done = true;
			try { is.close(); } catch (Exception e) {}
		}
	}
}
