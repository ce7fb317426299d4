package AllaRa;

import java.util.Iterator;

/**
 * An enumerator over the given iterator.
 */
class IteratorEnumerator extends XmlCursor
{
	IteratorEnumerator(Iterator iterator)
	{
		this.iterator = iterator;
	}
}
