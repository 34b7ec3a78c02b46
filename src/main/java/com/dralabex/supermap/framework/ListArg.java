/*
 * Wraps a list of decoded channel arguments for iteration and turns each nested Map element into a
 * MapArg, so nested values are read with the same accessors; a null list becomes an empty one.
 */
package com.dralabex.supermap.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ListArg<T> implements Iterable<T> {
    private List<T> list;
    ListArg(List<Object> list) {
        if (list != null) {
            this.list = new ArrayList<>(list.size());
            for (Object obj : list) {
                if (obj instanceof Map) {
                    obj = new MapArg(obj);
                }
                // The cast to T is unchecked, so an element of the wrong type only fails where the
                // caller uses it.
                this.list.add((T)obj);
            }
        } else {
            this.list = new ArrayList<>(0);
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int index = 0;
            @Override
            public boolean hasNext() {
                return index < list.size();
            }

            @Override
            public T next() {
                return list.get(index++);
            }
        };
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, and the result is cast unchecked to
     * whatever type the caller assigns it to.
     */
    public <O> O first() {
        return (O)list.get(0);
    }
}
