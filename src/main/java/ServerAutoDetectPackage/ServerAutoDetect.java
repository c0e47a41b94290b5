/*
 * A daemon thread reads datagrams from the port and queues each decoded line, with its sender
 * address, to the Swing event thread. There handleAnnouncement parses the line, finds or creates
 * the DetectedServer for that ComputerName and TaskID, and tells the listeners. After every
 * receive, whether a datagram or a timeout, removeSilentServers is queued as well and drops
 * servers not heard for longer than the timeout. The server list is only read and changed on the
 * event thread, and the unsynchronized listener list is read there too.
 */
package ServerAutoDetectPackage;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Finds the servers that announce themselves on the network and tells its listeners. An announcement
 * is one UDP datagram holding one line of UTF-8 text: TaskID, TaskName, ComputerName, Port,
 * ProjectName and Addition, separated by tabs. Datagrams are handled, and the timeout checked, on
 * the Swing event thread.
 */
public class ServerAutoDetect
{
	/**
	 * Called on the Swing event thread. Added comes once for a new ComputerName and TaskID pair,
	 * Changed when a later announcement alters a field or comes from a new address, and Removed
	 * once the pair has been silent longer than the timeout.
	 */
	public interface ServerAutoDetect_Listener
	{
		void eventDetectedServer_Added(DetectedServer p_DetectedServer);
		void eventDetectedServer_Changed(DetectedServer p_DetectedServer);
		void eventDetectedServer_Removed(DetectedServer p_DetectedServer);
	}

	/**
	 * One announced server, told apart from others by its ComputerName and TaskID.
	 */
	public static class DetectedServer
	{
		private int m_ServerTaskID;
		private String m_ServerTaskName;
		private String m_ComputerName;
		private int m_ServerPort;
		private String m_ServerProjectName;
		private String m_ServerAddition;
		/**
		 * Sender addresses in the order first heard; an address already held is not added again,
		 * and none is ever removed.
		 */
		private final ArrayList<InetAddress> m_InetAddresses = new ArrayList<InetAddress>();
		private long m_LastHeardMillis;

		public int getServerTaskID() { return (m_ServerTaskID); }
		public String getServerTaskName() { return (m_ServerTaskName); }
		public String getComputerName() { return (m_ComputerName); }
		public int getServerPort() { return (m_ServerPort); }
		public String getServerProjectName() { return (m_ServerProjectName); }
		public String getServerAddition() { return (m_ServerAddition); }
		public int getInetAddressCount() { return (m_InetAddresses.size()); }
		public InetAddress getInetAddress(int p_Index) { return (m_InetAddresses.get(p_Index)); }

// ******************************************************************************************************************
		public InetAddress getFirstInetAddress()
		{
			if (m_InetAddresses.isEmpty())
				return (null);
			return (m_InetAddresses.get(0));
		}

// ******************************************************************************************************************
		public String getServerIP()
		{
			InetAddress o_InetAddress = getFirstInetAddress();
			if (o_InetAddress == null)
				return ("");
			return (o_InetAddress.getHostAddress());
		}

// ******************************************************************************************************************
		/**
		 * Takes the announcement's fields and sender, and tells whether anything changed.
		 */
		private boolean update( String p_ServerTaskName , int p_ServerPort , String p_ServerProjectName , String p_ServerAddition , InetAddress p_InetAddress )
		{
			// Comparing with equals called on the new value lets a still-null old field count as a
			// change, so the first update reports true.
			boolean boolChanged = !p_ServerTaskName.equals(m_ServerTaskName) || p_ServerPort != m_ServerPort
				|| !p_ServerProjectName.equals(m_ServerProjectName) || !p_ServerAddition.equals(m_ServerAddition);
			m_ServerTaskName = p_ServerTaskName;
			m_ServerPort = p_ServerPort;
			m_ServerProjectName = p_ServerProjectName;
			m_ServerAddition = p_ServerAddition;
			if (!m_InetAddresses.contains(p_InetAddress))
			{
				m_InetAddresses.add(p_InetAddress);
				boolChanged = true;
			}
			// Refreshed by every announcement, changed or not; this is what keeps the server from
			// being removed.
			m_LastHeardMillis = System.currentTimeMillis();
			return (boolChanged);
		}
	}

	private final int m_Port;
	private final int m_TimeoutMillis;
	private final ArrayList<ServerAutoDetect_Listener> m_Listeners = new ArrayList<ServerAutoDetect_Listener>();
	private final ArrayList<DetectedServer> m_DetectedServers = new ArrayList<DetectedServer>();
	private DatagramSocket m_DatagramSocket;

	public ServerAutoDetect(int p_Port, int p_TimeoutMillis)
	{
		m_Port = p_Port;
		m_TimeoutMillis = p_TimeoutMillis;
	}

// ******************************************************************************************************************
	public void addServerAutoDetect_Listener(ServerAutoDetect_Listener p_Listener)
	{
		m_Listeners.add(p_Listener);
	}

// ******************************************************************************************************************
	/**
	 * Opens the UDP port on all local addresses and reads it on a daemon thread until stop().
	 */
	public void start() throws SocketException
	{
		// Binds the port on the wildcard address and throws if it cannot. The receive timeout is
		// half the silence timeout and at least 1 ms, because 0 would mean waiting forever: 3000
		// gives 1500, and 1 gives 0, so 1.
		DatagramSocket o_DatagramSocket = new DatagramSocket(m_Port);
		// The receive timeout wakes the thread to check for silent servers while none announces.
		o_DatagramSocket.setSoTimeout(Math.max(1, m_TimeoutMillis / 2));
		m_DatagramSocket = o_DatagramSocket;
		Thread o_Thread = new Thread(() -> receive(o_DatagramSocket), "ServerAutoDetect");
		o_Thread.setDaemon(true);
		o_Thread.start();
	}

// ******************************************************************************************************************
	public void stop()
	{
		if (m_DatagramSocket != null)
			m_DatagramSocket.close();
	}

// ******************************************************************************************************************
	private void receive(DatagramSocket p_DatagramSocket)
	{
		// One 64 KiB buffer, enough for any UDP payload, is reused for every datagram.
		DatagramPacket o_DatagramPacket = new DatagramPacket(new byte[65536], 65536);
		while (!p_DatagramSocket.isClosed())
		{
			try
			{
				p_DatagramSocket.receive(o_DatagramPacket);
				// The text is copied out here because the next receive overwrites the shared
				// buffer; getLength limits it to the bytes of this datagram.
				String stringLine = new String(o_DatagramPacket.getData(), 0, o_DatagramPacket.getLength(), StandardCharsets.UTF_8);
				InetAddress o_InetAddress = o_DatagramPacket.getAddress();
				EventQueue.invokeLater(() -> handleAnnouncement(stringLine, o_InetAddress));
			}
			catch (SocketTimeoutException e)
			{
			}
			catch (IOException e)
			{
				// closed by stop()
				return;
			}
			// Queued after each datagram and each timeout, so an idle socket still checks for
			// silent servers about every half timeout.
			EventQueue.invokeLater(this::removeSilentServers);
		}
	}

// ******************************************************************************************************************
	private void handleAnnouncement(String p_Line, InetAddress p_InetAddress)
	{
		// A limit of -1 keeps trailing empty fields. Fewer than six fields drops the line, e.g.
		// TaskID, TaskName, ComputerName and Port alone give 4; fields past the sixth are ignored.
		String[] arrayFields = p_Line.split("\t", -1);
		if (arrayFields.length < 6)
			return;
		int intServerTaskID;
		int intServerPort;
		try
		{
			// A TaskID or Port that is not a decimal int, such as "x" or "port", drops the whole
			// datagram without notice.
			intServerTaskID = Integer.parseInt(arrayFields[0].trim());
			intServerPort = Integer.parseInt(arrayFields[3].trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		String stringComputerName = arrayFields[2].trim();

		DetectedServer o_DetectedServer = null;
		for (DetectedServer o_Known : m_DetectedServers)
		{
			if (o_Known.m_ServerTaskID == intServerTaskID && o_Known.m_ComputerName.equals(stringComputerName))
				o_DetectedServer = o_Known;
		}
		boolean boolAdded = (o_DetectedServer == null);
		if (boolAdded)
		{
			o_DetectedServer = new DetectedServer();
			o_DetectedServer.m_ServerTaskID = intServerTaskID;
			o_DetectedServer.m_ComputerName = stringComputerName;
			m_DetectedServers.add(o_DetectedServer);
		}
		// The line's trailing newline ends up in Addition and is trimmed away, as are spaces
		// around every field.
		boolean boolChanged = o_DetectedServer.update(arrayFields[1].trim(), intServerPort, arrayFields[4].trim(), arrayFields[5].trim(), p_InetAddress);

		// Added wins over Changed, so a new server gets exactly one event, and an unchanged repeat
		// gets none.
		for (ServerAutoDetect_Listener o_Listener : m_Listeners)
		{
			if (boolAdded)
				o_Listener.eventDetectedServer_Added(o_DetectedServer);
			else if (boolChanged)
				o_Listener.eventDetectedServer_Changed(o_DetectedServer);
		}
	}

// ******************************************************************************************************************
	private void removeSilentServers()
	{
		long longNow = System.currentTimeMillis();
		for (DetectedServer o_DetectedServer : new ArrayList<DetectedServer>(m_DetectedServers))
		{
			// The server must be silent strictly longer than the timeout: with 1500 ms, one last
			// heard 1600 ms ago goes, while one heard exactly 1500 ms ago stays.
			if (longNow - o_DetectedServer.m_LastHeardMillis > m_TimeoutMillis)
			{
				m_DetectedServers.remove(o_DetectedServer);
				for (ServerAutoDetect_Listener o_Listener : m_Listeners)
					o_Listener.eventDetectedServer_Removed(o_DetectedServer);
			}
		}
	}

}
