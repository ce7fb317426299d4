package AllaRa;

import java.util.Vector;

/**
 * A stack whose get(i) counts from the top: get(0) is the element peek() returns.
 */
public class ObjectStack
{
	private Vector items = new Vector();

	public void push(Object item)
	{
		items.addElement(item);
	}

	public Object pop()
	{
		Object item = items.lastElement();
		items.removeElementAt(items.size() - 1);
		return item;
	}

	public Object peek()
	{
		return items.lastElement();
	}

	public Object get(int index)
	{
		return items.elementAt(items.size() - 1 - index);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public void clear()
	{
		items.removeAllElements();
	}
}
