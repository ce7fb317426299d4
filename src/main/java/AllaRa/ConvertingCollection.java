package AllaRa;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection view over a backing collection; subclasses convert the elements both ways.
 */
abstract class ConvertingCollection<OUT_T, IN_T> extends AbstractCollection<OUT_T>
{
	private Collection backing = null;
	protected boolean readOnly = false;

	public ConvertingCollection(Collection backing, boolean readOnly)
	{
		this.backing = backing;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuter(IN_T in);

	protected abstract IN_T toInner(OUT_T out);

	@Override
	public Iterator<OUT_T> iterator()
	{
		return new ConvertingBase<OUT_T, IN_T>(backing.iterator(), readOnly)
		{
			@Override
			protected OUT_T toOuter(Object ref)
			{
				return ConvertingCollection.this.toOuter((IN_T)ref);
			}
		};
	}

	@Override
	public int size()
	{
		return backing.size();
	}

	@Override
	public boolean contains(Object o)
	{
		return backing.contains(toInner((OUT_T)o));
	}

	@Override
	public boolean add(OUT_T o)
	{
		checkWritable();
		return backing.add(toInner(o));
	}

	@Override
	public boolean remove(Object o)
	{
		checkWritable();
		return backing.remove(toInner((OUT_T)o));
	}

	@Override
	public void clear()
	{
		checkWritable();
		backing.clear();
	}

	private void checkWritable()
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
	}
}
