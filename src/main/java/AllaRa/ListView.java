package AllaRa;

import java.util.AbstractList;
import java.util.List;

/**
 * List view over a backing list; a read-only view refuses every change.
 */
public class ListView<T> extends AbstractList<T> {
    private List backingList = null;
    protected boolean readOnly = false;

    public ListView(List backingList, boolean readOnly) {
        this.backingList = backingList;
        this.readOnly = readOnly;
    }

    @Override
    public T get(int index) {
        return (T) backingList.get(index);
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public T set(int index, T value) {
        checkWritable();
        return (T) backingList.set(index, value);
    }

    @Override
    public void add(int index, T value) {
        checkWritable();
        backingList.add(index, value);
    }

    @Override
    public T remove(int index) {
        checkWritable();
        return (T) backingList.remove(index);
    }

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
    }
}
