/*
 * Each test gets a free port by briefly binding port 0, starts a detector there with the model as
 * its listener, and records in m_Events every table and list event the model fires. Announcements
 * are sent from loopback sockets. Because the model is updated later on the event thread, checks
 * go through assertSoon. The detector is stopped after each test, which closes its socket.
 */
package LorroRia;

import static org.junit.Assert.assertEquals;

import ServerAutoDetectPackage.ServerAutoDetect;

import java.awt.EventQueue;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Test;

/**
 * Joins a ServerAutoDetect on a free loopback port to a DetectedServer_TableModel, as a program does,
 * and sends the announcements as datagrams.
 */
public class DetectedServer_TableModelTest
{
	private final DetectedServer_TableModel m_Model = new DetectedServer_TableModel();
	private final ArrayList<String> m_Events = new ArrayList<String>();
	private ServerAutoDetect m_ServerAutoDetect;
	private int m_Port;

	private void startDetector(int p_TimeoutMillis) throws Exception
	{
		try (DatagramSocket o_DatagramSocket = new DatagramSocket(0))
		{
			// The port is freed when this socket closes, just before the detector binds it.
			m_Port = o_DatagramSocket.getLocalPort();
		}
		m_ServerAutoDetect = new ServerAutoDetect(m_Port, p_TimeoutMillis);
		m_ServerAutoDetect.addServerAutoDetect_Listener(m_Model);
		// Records the TableModelEvent type: 1 for insert, 0 for update, -1 for delete.
		m_Model.addTableModelListener(e -> m_Events.add("table " + e.getType()));
		m_Model.addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e) { m_Events.add("added"); }
			public void contentsChanged(ListDataEvent e) { m_Events.add("changed"); }
			public void intervalRemoved(ListDataEvent e) { m_Events.add("removed"); }
		});
		m_ServerAutoDetect.start();
	}

	@After
	public void stopDetector()
	{
		m_ServerAutoDetect.stop();
	}

	private void announce(String p_From, String p_Line) throws Exception
	{
		// Binding the sending socket to p_From makes that the sender address the detector stores
		// for the server.
		try (DatagramSocket o_DatagramSocket = new DatagramSocket(new InetSocketAddress(p_From, 0)))
		{
			byte[] arrayBytes = p_Line.getBytes(StandardCharsets.UTF_8);
			o_DatagramSocket.send(new DatagramPacket(arrayBytes, arrayBytes.length, InetAddress.getLoopbackAddress(), m_Port));
		}
	}

	/**
	 * Polls the value on the Swing event thread until it equals the expected one, for 5 seconds at most.
	 */
	private void assertSoon(Object p_Expected, Callable<Object> p_Value) throws Exception
	{
		// A one-element array lets the lambda on the event thread hand the value back. An
		// exception is stored as the value, so polling goes on and the final assertion shows it.
		Object[] arrayValue = new Object[1];
		long longEnd = System.currentTimeMillis() + 5000;
		do
		{
			Thread.sleep(20);
			EventQueue.invokeAndWait(() -> { try { arrayValue[0] = p_Value.call(); } catch (Exception e) { arrayValue[0] = e; } });
		} while (!p_Expected.equals(arrayValue[0]) && System.currentTimeMillis() < longEnd);
		assertEquals(p_Expected, arrayValue[0]);
	}

	private String render(ListCellRenderer<Object> p_Renderer, Object p_Value, boolean p_Tooltip)
	{
		// Renders for a fresh JList at index 0, unselected and unfocused, and reads the resulting
		// label.
		JLabel o_JLabel = (JLabel) p_Renderer.getListCellRendererComponent(new JList<Object>(), p_Value, 0, false, false);
		return (p_Tooltip ? o_JLabel.getToolTipText() : o_JLabel.getText());
	}

	@Test
	public void tableShowsOneReadOnlyRowPerServer() throws Exception
	{
		startDetector(5000);
		announce("127.0.0.1", "1\tTask\tpc1\t4000\tAlpha\t\n");
		announce("127.0.0.1", "1\tTask\tpc2\t4000\tBeta\t\n");
		// The same TaskID on two ComputerNames makes two rows, in the order heard.
		assertSoon(2, m_Model::getRowCount);
		assertEquals("Computer IP Project", m_Model.getColumnName(0) + " " + m_Model.getColumnName(1) + " " + m_Model.getColumnName(2));
		assertEquals("pc1 127.0.0.1 Alpha", m_Model.getValueAt(0, 0) + " " + m_Model.getValueAt(0, 1) + " " + m_Model.getValueAt(0, 2));
		assertEquals("pc2 127.0.0.1 Beta", m_Model.getValueAt(1, 0) + " " + m_Model.getValueAt(1, 1) + " " + m_Model.getValueAt(1, 2));
		assertEquals(false, m_Model.isCellEditable(0, 0));
	}

	@Test
	public void listRendersServerWithAllItsAddresses() throws Exception
	{
		startDetector(5000);
		announce("127.0.0.1", "7\tTask\tpc1\t4000\tAlpha\tbeta build\n");
		// The same TaskID and ComputerName from a second address: still one element, now with two
		// addresses.
		announce("127.0.0.2", "7\tTask\tpc1\t4000\tAlpha\tbeta build\n");
		assertSoon(2, () -> m_Model.getElementAt(0).getInetAddressCount());
		assertEquals(1, m_Model.getSize());
		Object o_Server = m_Model.getElementAt(0);
		ListCellRenderer<Object> o_Default = new DetectedServer_TableModel.DetectedServer_ListCellRenderer();
		assertEquals("pc1  (4000) Alpha  beta build", render(o_Default, o_Server, false));
		assertEquals("<html>127.0.0.1<br>127.0.0.2</html>", render(o_Default, o_Server, true));
		ListCellRenderer<Object> o_All = new DetectedServer_TableModel.DetectedServer_ListCellRenderer(true, true, true, true, true, true, false);
		assertEquals("7 Task pc1  (127.0.0.1  4000) Alpha ", render(o_All, o_Server, false));
		// A value that is not a DetectedServer renders as "...".
		assertEquals("...", render(o_Default, "not a server", false));
	}

	@Test
	public void modelKeepsInStepWithAnnouncements() throws Exception
	{
		startDetector(1500);
		// This line and the next two are dropped: a non-numeric TaskID, a non-numeric Port, and
		// only four fields.
		announce("127.0.0.1", "x\tTask\tpc0\t4000\tAlpha\t\n");
		announce("127.0.0.1", "1\tTask\tpc0\tport\tAlpha\t\n");
		announce("127.0.0.1", "1\tTask\tpc0\t4000\n");
		announce("127.0.0.1", "1\tTask\tpc1\t4000\tAlpha\t\n");
		// Row 0 being pc1 shows that none of the three invalid lines made a row.
		assertSoon("pc1", () -> m_Model.getValueAt(0, 0));
		// An identical repeat changes nothing and fires nothing; the Gamma project then fires one
		// change.
		announce("127.0.0.1", "1\tTask\tpc1\t4000\tAlpha\t\n");
		announce("127.0.0.1", "1\tTask\tpc1\t4000\tGamma\t\n");
		assertSoon("Gamma", () -> m_Model.getValueAt(0, 2));
		assertEquals(1, m_Model.getRowCount());
		// With a 1500 ms timeout, checked about every 750 ms, the server is removed once
		// announcements stop.
		assertSoon(0, m_Model::getRowCount);
		// One insert, one update and one delete, each as a table event followed by a list event.
		assertEquals("[table 1, added, table 0, changed, table -1, removed]", m_Events.toString());
	}
}
