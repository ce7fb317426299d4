package AllaRa;

import java.util.Set;

/**
 * A set view over a backing set; subclasses convert the elements both ways.
 */
abstract class ConvertingSet<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements Set<OUT_T>
{
	public ConvertingSet(Set backing, boolean readOnly)
	{
		super(backing, readOnly);
	}
}
