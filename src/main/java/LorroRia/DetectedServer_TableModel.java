/*
 * Presents servers reported by ServerAutoDetect as a read-only three-column table and list model,
 * plus a list cell renderer for the same objects. The model registers as a ServerAutoDetect
 * listener and passes each add, change or remove event straight to the inherited element
 * operations of TableAndListModel, so the rows follow what detection reports. getValue maps a
 * column index to a DetectedServer getter and returns "" for null rows or out-of-range columns.
 * The nested renderer builds a one-line label from show flags fixed at construction, and a tooltip
 * of every address. It reuses one StringBuffer, cleared before each use.
 */
package LorroRia;

import ServerAutoDetectPackage.ServerAutoDetect;

import SwingModelPackage.TableAndListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.InetAddress;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DetectedServer_TableModel extends TableAndListModel<ServerAutoDetect.DetectedServer> implements ServerAutoDetect.ServerAutoDetect_Listener
{
	/**
	 * Bounds both getColumnName and getValue, so it must stay equal to the number of COLUMNINDEX
	 * constants, which run 0 to 2.
	 */
	public final static int COLUMNCOUNT = 3;

	/**
	 * These header names are not final, so assigning a new value changes what getColumnName
	 * returns from then on.
	 */
	public static String COLUMNNAME_SERVERCOMPUTERNAME = "Computer";
	public static String COLUMNNAME_SERVERIP = "IP";
	public static String COLUMNNAME_SERVERPROJECTNAME = "Project";

	public final static int COLUMNINDEX_SERVERCOMPUTERNAME = 0;
	public final static int COLUMNINDEX_SERVERIP = 1;
	public final static int COLUMNINDEX_SERVERPROJECTNAME = 2;

	public DetectedServer_TableModel()
	{
		super(false);
		initMembers();
	}

// ******************************************************************************************************************
	private void initMembers()
	{

	} // private void initMembers()

// ******************************************************************************************************************
	public int getColumnCount()
	{
		return (COLUMNCOUNT);
	} // public int getColumnCount()

// ******************************************************************************************************************
	public String getColumnName(int col)
	{
		// Negative or too-large indices give an empty header instead of throwing, for example col
		// 3 returns "".
		if (col < 0)
			return ("");
		if (col >= COLUMNCOUNT)
			return ("");
		switch (col)
		{
			case COLUMNINDEX_SERVERCOMPUTERNAME:
				return (COLUMNNAME_SERVERCOMPUTERNAME);
			case COLUMNINDEX_SERVERIP:
				return (COLUMNNAME_SERVERIP);
			case COLUMNINDEX_SERVERPROJECTNAME:
				return (COLUMNNAME_SERVERPROJECTNAME);
		}
		return ("");
	} // public String getColumnName(int col)

// ******************************************************************************************************************
	public boolean isCellEditable(int row, int col)
	{
		// Every cell is read-only, whatever the row and column.
		return (false);
	} // public boolean isCellEditable(int row, int col)

// ******************************************************************************************************************
	@Override
	public Object getValue( ServerAutoDetect.DetectedServer p_DetectedServer , int p_ColumnIndex )
	{
		// The same range checks as getColumnName, plus a null-row check, so a bad request yields
		// "" rather than an exception.
		if (p_ColumnIndex < 0)
			return("");
		if (p_ColumnIndex >= COLUMNCOUNT)
			return("");
		if( p_DetectedServer == null )
			return( "" );

		switch( p_ColumnIndex )
		{
			case COLUMNINDEX_SERVERCOMPUTERNAME:
				return( p_DetectedServer.getComputerName() );
			case COLUMNINDEX_SERVERIP:
				return( p_DetectedServer.getServerIP() );
			case COLUMNINDEX_SERVERPROJECTNAME:
				return( p_DetectedServer.getServerProjectName() );
		}
		return( "" );
	} // public Object getValue( DetectedServer p_DetectedServer , int p_ColumnIndex )

// ******************************************************************************************************************
	@Override
	public void setValue( ServerAutoDetect.DetectedServer p_Element , Object value , int p_ColumnIndex )
	{
	}

// ******************************************************************************************************************
	@Override
	public void eventDetectedServer_Added(ServerAutoDetect.DetectedServer p_DetectedServer)
	{
		// Each listener event is forwarded unchanged to the matching inherited operation, with no
		// filtering or duplicate check here.
		addElement( p_DetectedServer );
	}

// ******************************************************************************************************************
	@Override
	public void eventDetectedServer_Changed(ServerAutoDetect.DetectedServer p_DetectedServer)
	{
		changedElement(p_DetectedServer);
	}

// ******************************************************************************************************************
	@Override
	public void eventDetectedServer_Removed(ServerAutoDetect.DetectedServer p_DetectedServer)
	{
		removeElement(p_DetectedServer);
	}

	/**
	 * Builds the label text from whichever parts are enabled, joined by spaces, and a tooltip
	 * listing all of the server's addresses.
	 */
	public static class DetectedServer_ListCellRenderer extends DefaultListCellRenderer
	{
		private Dimension m_PreferredDimension;
		/**
		 * Shared by the label and the tooltip within one call. It is emptied before each of the
		 * two uses, so text never carries over between cells.
		 */
		private StringBuffer m_StringBuffer;
		private boolean m_ShowServerTaskID;
		private boolean m_ShowServerTaskName;
		private boolean m_ShowComputerName;
		private boolean m_ShowServerIP;
		private boolean m_ShowServerPort;
		private boolean m_ShowServerProjectName;
		private boolean m_ShowServerAddition;

		/**
		 * SAFE_NO_FOCUS_BORDER and DEFAULT_NO_FOCUS_BORDER are both one-pixel empty borders, so
		 * unselected cells keep the same inset as the two-pixel selected border takes.
		 */
		protected static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
		protected static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
		protected static final Border SELECTED_BORDER = new LineBorder( Color.BLUE , 2 , true );

		/**
		 * Uses the defaults from initMembers: computer name, port, project name and addition
		 * shown; task ID, task name and IP hidden.
		 */
		public DetectedServer_ListCellRenderer()
		{
			initMembers();
		}

		public DetectedServer_ListCellRenderer( boolean p_ShowServerTaskID , boolean p_ShowServerTaskName , boolean p_ShowComputerName , boolean p_ShowServerIP , boolean p_ShowServerPort , boolean p_ShowServerProjectName , boolean p_ShowServerAddition )
		{
			// initMembers must run first, because it resets every flag; the assignments below then
			// override those defaults.
			initMembers();
			m_ShowServerTaskID = p_ShowServerTaskID;
			m_ShowServerTaskName = p_ShowServerTaskName;
			m_ShowComputerName = p_ShowComputerName;
			m_ShowServerIP = p_ShowServerIP;
			m_ShowServerPort = p_ShowServerPort;
			m_ShowServerProjectName = p_ShowServerProjectName;
			m_ShowServerAddition = p_ShowServerAddition;
		}

		private void initMembers()
		{
			// This fixed 60 by 28 size is applied to every cell, so longer labels are limited to
			// that preferred width.
			m_PreferredDimension = new Dimension(60,28);
			m_StringBuffer = new StringBuffer();
			m_ShowServerTaskID = false;
			m_ShowServerTaskName = false;
			m_ShowComputerName = true;
			m_ShowServerIP = false;
			m_ShowServerPort = true;
			m_ShowServerProjectName = true;
			m_ShowServerAddition = true;
		}

		@Override
		public Component getListCellRendererComponent( JList list , Object value , int index , boolean isSelected , boolean cellHasFocus )
		{
			setComponentOrientation(list.getComponentOrientation());

			Color o_Background = null;
			Color o_Foreground = null;

			o_Background = list.getBackground();
			o_Foreground = list.getForeground();

			// Unselected cells use the list's own colors. Selected cells take UIManager selection
			// colors, with the inactive pair used when the list lacks focus.
			if (isSelected)
			{
				if (list.hasFocus())
				{
					o_Background = UIManager.getColor("List.selectionBackground");
					o_Foreground = UIManager.getColor("List.selectionForeground");
				}
				else
				{
					o_Background = UIManager.getColor("List.selectionInactiveBackground");
					o_Foreground = UIManager.getColor("List.selectionInactiveForeground");
				}
			}

			setForeground(o_Foreground);
			setBackground(o_Background);

			if( value != null && value instanceof ServerAutoDetect.DetectedServer )
			{
				ServerAutoDetect.DetectedServer o_DetectedServer = (ServerAutoDetect.DetectedServer) value;
				int intAddress;
				// Only this first address appears in the label. It may be null, which is why the
				// IP part checks it before use.
				InetAddress o_InetAddress = o_DetectedServer.getFirstInetAddress();

				m_StringBuffer.delete(0, m_StringBuffer.length() );
				if( m_ShowServerTaskID )
				{
					m_StringBuffer.append( o_DetectedServer.getServerTaskID() );
					m_StringBuffer.append(" ");
				}

				if( m_ShowServerTaskName )
				{
					m_StringBuffer.append(o_DetectedServer.getServerTaskName());
					m_StringBuffer.append(" ");
				}

				if( m_ShowComputerName )
				{
					m_StringBuffer.append(o_DetectedServer.getComputerName());
					m_StringBuffer.append(" ");
				}

				// The parentheses appear whenever IP or port is enabled. With defaults, computer
				// "host", port 5000 and project "P" build "host  (5000) P  " before trimming.
				if( m_ShowServerIP || m_ShowServerPort )
				{
					m_StringBuffer.append(" (");

					if( m_ShowServerIP && o_InetAddress != null)
					{
						m_StringBuffer.append(o_InetAddress.getHostAddress());
						m_StringBuffer.append("  ");
					}

					if( m_ShowServerPort )
					{
						m_StringBuffer.append(o_DetectedServer.getServerPort());
					}

					m_StringBuffer.append(") ");
				}

				if( m_ShowServerProjectName )
				{
					m_StringBuffer.append(o_DetectedServer.getServerProjectName());
					m_StringBuffer.append("  ");
				}

				if( m_ShowServerAddition )
				{
					String stringAddition = o_DetectedServer.getServerAddition();
					if( stringAddition != null && stringAddition.length() > 0  )
					{
						m_StringBuffer.append(stringAddition);
						m_StringBuffer.append(" ");
					}
				}

				setIcon(null);

				// drop the trailing separator
				if( m_StringBuffer.length() > 2 )
					m_StringBuffer.delete(m_StringBuffer.length()-1,m_StringBuffer.length());

				// Trimming removes only the last character, so the example becomes "host  (5000) P
				// ". A buffer of two characters or fewer is left as built.
				setText( m_StringBuffer.toString() );

				// Cleared again so the tooltip starts from an empty buffer.
				m_StringBuffer.delete(0, m_StringBuffer.length() );

				// tooltip lists all addresses of the server, one per line
				m_StringBuffer.append( "<html>" );

				int intInetAddressCount = o_DetectedServer.getInetAddressCount();

				// A "<br>" follows each non-null address except the one at the last index. Null
				// entries are skipped, and zero addresses give "<html></html>".
				for (intAddress = 0; intAddress < intInetAddressCount; intAddress++)
				{
					o_InetAddress = o_DetectedServer.getInetAddress(intAddress);
					if( o_InetAddress != null )
					{
						m_StringBuffer.append(o_InetAddress.getHostAddress());
						if( intAddress < (intInetAddressCount-1) )
							m_StringBuffer.append("<br>");
					}
				} // for (intAddress = 0; intAddress < intInetAddressCount; intAddress++)
				m_StringBuffer.append( "</html>" );

				setToolTipText( m_StringBuffer.toString() );
			}
			else
			{
				// Any value that is not a DetectedServer, including null, shows "..." in place of
				// server details.
				setText("...");
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont());

			Border border = null;
			// Selection alone chooses the blue two-pixel rounded border; cellHasFocus is not
			// consulted.
			if (isSelected)
			{
				border = SELECTED_BORDER;
			}

			if (border == null)
				border = getNoFocusBorder();

			setBorder(border);

			setPreferredSize( m_PreferredDimension );

			return this;
		}

		/**
		 * The local border is always null here. So with a security manager present it returns
		 * SAFE_NO_FOCUS_BORDER; otherwise it returns the noFocusBorder inherited from
		 * DefaultListCellRenderer.
		 */
		private Border getNoFocusBorder()
		{
			Border border = null;
			if (System.getSecurityManager() != null)
			{
				if (border != null) return border;
				return SAFE_NO_FOCUS_BORDER;
			}
			else
			{
				if ( (border != null) && ((noFocusBorder == null) || (noFocusBorder == DEFAULT_NO_FOCUS_BORDER)) )
				{
					return border;
				}
				return noFocusBorder;
			}
		}
	}

}
