/*
 * Shows a backing map as a Map of converted values, with subclasses supplying toExposed and
 * toBacking to turn each value between its exposed and stored types. Keys pass through untouched.
 * Reads convert stored values outward and writes convert new values inward, and exposeValue and
 * backValue keep null as null. The entry and value views wrap the backing map's own views and are
 * given the same readOnly flag. When readOnly is set, clear, put, putAll and remove throw
 * UnsupportedOperationException before touching the backing map.
 */
package AllaRa;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map view over a backing map. Subclasses define how values are converted
 * between the exposed type and the type stored in the backing map.
 */
public abstract class ConvertingMap<OUT_T, IN_T> implements Map<Object, OUT_T> {
    /**
     * Raw type, so any Map can back the view; values read from it are cast to IN_T unchecked.
     */
    private Map backingMap = null;
    protected boolean readOnly = false;

    public ConvertingMap(Map backingMap, boolean readOnly) {
        this.backingMap = backingMap;
        this.readOnly = readOnly;
    }

    /**
     * Null stays null in both directions, so these helpers call the converters only with non-null
     * values.
     */
    protected final OUT_T exposeValue(IN_T in) {
        return (in == null) ? null : toExposed(in);
    }

    protected final IN_T backValue(OUT_T out) {
        return (out == null) ? null : toBacking(out);
    }

    protected abstract OUT_T toExposed(IN_T in);

    protected abstract IN_T toBacking(OUT_T out);

    @Override
    public void clear() {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        backingMap.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return backingMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // The probe is first turned into its stored form, so the search compares stored values:
        // containsValue(x) is true when some stored value equals toBacking(x).
        return backingMap.containsValue(backValue((OUT_T) value));
    }

    @Override
    public Set<Entry<Object, OUT_T>> entrySet() {
        // Each backing entry is wrapped on the way out so its value reads through exposeValue.
        // toInner builds the reverse wrapper, turning an exposed entry back into one whose value
        // is in stored form.
        return new ConvertingSet<Map.Entry<Object, OUT_T>, Map.Entry<Object, IN_T>>(this.backingMap.entrySet(), readOnly) {
            @Override
            protected Entry<Object, OUT_T> toOuter(final Entry<Object, IN_T> in) {
                return new ConvertingEntry<OUT_T, IN_T>(in) {
                    @Override
                    protected OUT_T toOuter(IN_T inner) {
                        return exposeValue(inner);
                    }

                    @Override
                    protected IN_T toInner(OUT_T inner) {
                        return backValue(inner);
                    }
                };
            }

            @Override
            protected Entry<Object, IN_T> toInner(final Entry<Object, OUT_T> out) {
                return new ConvertingEntry<IN_T, OUT_T>(out) {
                    @Override
                    protected IN_T toOuter(OUT_T inner) {
                        return backValue(inner);
                    }

                    @Override
                    protected OUT_T toInner(IN_T inner) {
                        return exposeValue(inner);
                    }
                };
            }
        };
    }

    @Override
    public OUT_T get(Object key) {
        // A missing key and a stored null both give null, since exposeValue maps null to null.
        return exposeValue((IN_T) backingMap.get(key));
    }

    @Override
    public boolean isEmpty() {
        return backingMap.isEmpty();
    }

    @Override
    public Set<Object> keySet() {
        // The backing key set is returned directly, not wrapped, because keys are never converted.
        return backingMap.keySet();
    }

    @Override
    public OUT_T put(Object key, OUT_T value) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        // The new value is stored in backing form, and the value it replaced comes back converted
        // to the exposed type, or null if there was none.
        return (exposeValue((IN_T) backingMap.put(key, backValue(value))));
    }

    @Override
    public void putAll(Map<? extends Object, ? extends OUT_T> m) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        // Each key is copied through put, so every value is converted by backValue and put's own
        // readOnly check runs again.
        final Iterator<? extends Object> me = m.keySet().iterator();

        while (me.hasNext()) {
            final Object key = me.next();
            put(key, m.get(key));
        }
    }

    @Override
    public OUT_T remove(Object key) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        return exposeValue((IN_T) backingMap.remove(key));
    }

    @Override
    public int size() {
        return backingMap.size();
    }

    @Override
    public Collection<OUT_T> values() {
        // Unlike get and put, this view calls toExposed and toBacking directly, so a null value
        // reaches the converter.
        return new ConvertingCollection<OUT_T, IN_T>(this.backingMap.values(), this.readOnly) {
            @Override
            protected OUT_T toOuter(IN_T in) {
                return toExposed(in);
            }

            @Override
            protected IN_T toInner(OUT_T out) {
                return toBacking(out);
            }
        };
    }

    /**
     * Wrapper for entries in the inner map.
     * <p>
     * WARNING: this class is assuming that converter operations can be safely
     * invoked with a null parameter.
     */
    private static abstract class ConvertingEntry<OUTVAL_T, INVAL_T> implements Entry<Object, OUTVAL_T> {
        /**
         * Backing entry. getKey returns its key unchanged; only values are converted.
         */
        private Entry<Object, INVAL_T> entry = null;

        private ConvertingEntry(Entry<Object, INVAL_T> entry) {
            this.entry = entry;
        }

        public Object getKey() {
            return this.entry.getKey();
        }

        public OUTVAL_T getValue() {
            return toOuter(this.entry.getValue());
        }

        public OUTVAL_T setValue(OUTVAL_T value) {
            // The new value is turned inward before it is stored, and the replaced stored value is
            // turned outward for the return.
            return toOuter(this.entry.setValue(toInner(value)));
        }

        protected abstract OUTVAL_T toOuter(INVAL_T inner);

        protected abstract INVAL_T toInner(OUTVAL_T outer);
    }
}
