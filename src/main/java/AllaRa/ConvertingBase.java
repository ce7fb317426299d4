package AllaRa;

import java.util.Iterator;

/**
 * An iterator over a backing iterator whose elements are converted on the way out.
 */
abstract class ConvertingBase<OUT_T, IN_T> implements Iterator<OUT_T>
{
	private Iterator delegate = null;
	protected boolean readOnly = false;

	public ConvertingBase(Iterator delegate, boolean readOnly)
	{
		this.delegate = delegate;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuter(Object ref);

	public boolean hasNext()
	{
		return delegate.hasNext();
	}

	public OUT_T next()
	{
		return toOuter(delegate.next());
	}

	public void remove()
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		delegate.remove();
	}
}
