/*
 * Keeps one ArrayList of elements behind both a TableModel and a ListModel, so a JTable and a
 * JList over the same instance show the same rows; subclasses map an element and column to a cell
 * through getValue and setValue. addElement appends, while changedElement and removeElement find
 * the element by indexOf. Each change fires a table event and then a list event for that one
 * index. List listeners live in the inherited listenerList under the ListDataListener key, apart
 * from the table listeners.
 */
package SwingModelPackage;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * One list of elements, in the order added, served both as table rows and as list items.
 */
public abstract class TableAndListModel<T> extends AbstractTableModel implements ListModel<T>
{
	private final ArrayList<T> m_Elements = new ArrayList<T>();
	/**
	 * One flag for every cell: all editable or none.
	 */
	private final boolean m_Editable;

	public TableAndListModel(boolean p_Editable)
	{
		m_Editable = p_Editable;
	}

	public abstract Object getValue( T p_Element , int p_ColumnIndex );

	public abstract void setValue( T p_Element , Object p_Value , int p_ColumnIndex );

// ******************************************************************************************************************
	public boolean isCellEditable(int p_RowIndex, int p_ColumnIndex)
	{
		return (m_Editable);
	}

// ******************************************************************************************************************
	public int getRowCount()
	{
		return (m_Elements.size());
	}

// ******************************************************************************************************************
	public int getSize()
	{
		return (m_Elements.size());
	}

// ******************************************************************************************************************
	public T getElementAt(int p_Index)
	{
		return (m_Elements.get(p_Index));
	}

// ******************************************************************************************************************
	public Object getValueAt(int p_RowIndex, int p_ColumnIndex)
	{
		// The row index is the list index; one outside the list throws IndexOutOfBoundsException.
		return (getValue(m_Elements.get(p_RowIndex), p_ColumnIndex));
	}

// ******************************************************************************************************************
	public void setValueAt(Object p_Value, int p_RowIndex, int p_ColumnIndex)
	{
		setValue(m_Elements.get(p_RowIndex), p_Value, p_ColumnIndex);
	}

// ******************************************************************************************************************
	public void addListDataListener(ListDataListener p_ListDataListener)
	{
		listenerList.add(ListDataListener.class, p_ListDataListener);
	}

// ******************************************************************************************************************
	public void removeListDataListener(ListDataListener p_ListDataListener)
	{
		listenerList.remove(ListDataListener.class, p_ListDataListener);
	}

// ******************************************************************************************************************
	public void addElement(T p_Element)
	{
		m_Elements.add(p_Element);
		// The new element is always last, so the third one added gets index 2.
		int intIndex = m_Elements.size() - 1;
		fireTableRowsInserted(intIndex, intIndex);
		fireListData(ListDataEvent.INTERVAL_ADDED, intIndex);
	}

// ******************************************************************************************************************
	public void changedElement(T p_Element)
	{
		// indexOf matches by equals and finds the first match; an element not held is ignored
		// without an event.
		int intIndex = m_Elements.indexOf(p_Element);
		if (intIndex < 0)
			return;
		fireTableRowsUpdated(intIndex, intIndex);
		fireListData(ListDataEvent.CONTENTS_CHANGED, intIndex);
	}

// ******************************************************************************************************************
	public void removeElement(T p_Element)
	{
		int intIndex = m_Elements.indexOf(p_Element);
		if (intIndex < 0)
			return;
		// Removed before firing so listeners already see the smaller size.
		m_Elements.remove(intIndex);
		fireTableRowsDeleted(intIndex, intIndex);
		fireListData(ListDataEvent.INTERVAL_REMOVED, intIndex);
	}

// ******************************************************************************************************************
	private void fireListData(int p_Type, int p_Index)
	{
		// An interval of one: both ends are the same index.
		ListDataEvent o_ListDataEvent = new ListDataEvent(this, p_Type, p_Index, p_Index);
		// getListeners hands back an array, so listeners added or removed while firing do not
		// affect this pass.
		for (ListDataListener o_ListDataListener : listenerList.getListeners(ListDataListener.class))
		{
			// CONTENTS_CHANGED and any other type go to contentsChanged.
			if (p_Type == ListDataEvent.INTERVAL_ADDED)
				o_ListDataListener.intervalAdded(o_ListDataEvent);
			else if (p_Type == ListDataEvent.INTERVAL_REMOVED)
				o_ListDataListener.intervalRemoved(o_ListDataEvent);
			else
				o_ListDataListener.contentsChanged(o_ListDataEvent);
		}
	}

}
