package AllaRa;

import java.util.ListIterator;

/**
 * A wrapper of a ListIterator that performs input-output type conversions when
 * necessary.
 * 
 */
abstract class ConvertingListIterator<OUT_T, IN_T> extends
		ConvertingBase<OUT_T, IN_T> implements ListIterator<OUT_T> {
	/**
	 * The iterator is stored untyped, so previous needs a cast back to OUT_T.
	 */
	private ListIterator delegate = null;

	/**
	 * The constructor.
	 * 
	 * @param delegate
	 *            the ListIterator to wrap
	 * @param readOnly
	 *            if the collection being iterated is read-only
	 */
	public ConvertingListIterator(ListIterator delegate, boolean readOnly) {
		super(delegate, readOnly);
		this.delegate = delegate;
	}

	/**
	 * Convert the given outer type ref to an inner type ref.
	 * 
	 * @param ref
	 *            the outer type ref
	 * @return the corresponding inner type ref
	 */
	abstract protected IN_T convert(OUT_T ref);

	// Shared
	protected final IN_T toInner(OUT_T ref) {
		if (ref == null) {
			return null;
		} else {
			return this.convert(ref);
		}
	}

	// **********************************************************************************************
	// * ListIterator implementation
	// **********************************************************************************************
	public void add(OUT_T o) {
		if (this.readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: collection is read-only.");
		}
		this.delegate.add(this.toInner(o));
	}

	public boolean hasPrevious() {
		return this.delegate.hasPrevious();
	}

	public int nextIndex() {
		return this.delegate.nextIndex();
	}

	public OUT_T previous() {
		return this.toOuter(this.delegate.previous());
	}

	public int previousIndex() {
		return this.delegate.previousIndex();
	}

	/**
	 * This throws when the wrapper is read-only and leaves the delegate unchanged.
	 */
	public void set(OUT_T o) {
		if (this.readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: collection is read-only.");
		}
		this.delegate.set(this.toInner(o));
	}
}
