/*
 * Starts a detector on the UDP port given as the first argument, else 4321, with a 3000 ms silence
 * timeout, feeds its events into one DetectedServer_TableModel, and shows that single model twice
 * in a window split into two rows: as a table and as a list drawn by the model's cell renderer.
 */
import LorroRia.DetectedServer_TableModel;

import ServerAutoDetectPackage.ServerAutoDetect;

import java.awt.EventQueue;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Example: shows the servers announcing themselves on a UDP port (the argument, else 4321) in a table
 * and in a list over the same model.
 */
public class DetectedServer_Example
{
	public static void main(String[] p_Arguments) throws Exception
	{
		int intPort = (p_Arguments.length > 0) ? Integer.parseInt(p_Arguments[0]) : 4321;
		ServerAutoDetect o_ServerAutoDetect = new ServerAutoDetect(intPort, 3000);
		DetectedServer_TableModel o_Model = new DetectedServer_TableModel();
		o_ServerAutoDetect.addServerAutoDetect_Listener(o_Model);
		o_ServerAutoDetect.start();

		// The components are built on the Swing event thread, which is also where the detector
		// delivers its events to the model.
		EventQueue.invokeLater(() ->
		{
			JList<ServerAutoDetect.DetectedServer> o_JList = new JList<ServerAutoDetect.DetectedServer>(o_Model);
			o_JList.setCellRenderer(new DetectedServer_TableModel.DetectedServer_ListCellRenderer());
			JFrame o_JFrame = new JFrame("Servers announcing on UDP port " + intPort);
			o_JFrame.setLayout(new GridLayout(2, 1));
			o_JFrame.add(new JScrollPane(new JTable(o_Model)));
			o_JFrame.add(new JScrollPane(o_JList));
			o_JFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			o_JFrame.setSize(500, 400);
			o_JFrame.setVisible(true);
		});
	}
}
