package AllaRa;

import java.util.Iterator;

/**
 * Walks the items of an iterator.
 */
public class Enumerator
{
	protected Iterator iterator;

	public boolean hasMore()
	{
		return iterator.hasNext();
	}

	public Object next()
	{
		return iterator.next();
	}
}
