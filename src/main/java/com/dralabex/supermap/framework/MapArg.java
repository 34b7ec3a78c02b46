/*
 * Gives null-tolerant reads over a loosely typed argument object, usually a Map decoded from a
 * platform channel; nested Maps are returned wrapped as MapArg so lookups can be chained.
 */
package com.dralabex.supermap.framework;

import java.util.Map;
import java.util.Set;

public class MapArg {
    private final Object args;

    public MapArg(Map<String, Object> arguments) {
        this.args = arguments;
    }

    public MapArg(Object obj) {
        this.args = obj;
    }

    /**
     * With a Map, returns the value under key and wraps a nested Map; with any other non-null
     * object, returns that object whatever the key; with null, returns null. Casts are unchecked.
     */
    public <T> T get(String key) {
        if (args == null) {
            return null;
        }
        if (args instanceof Map) {
            Object object = ((Map) args).get(key);
            if (object instanceof Map) {
                return (T) new MapArg(object);
            }
            return (T) object;
        } else {
            return (T) args;
        }
    }

    public interface EntryCall {
        void onEntry(String key, MapArg mapArg);
    }

    /**
     * Does nothing unless the argument is a Map. Each value is wrapped, so calling get on a
     * wrapped non-Map value returns the value itself.
     */
    public void forEachMapArg(EntryCall entryCall){
        if (args instanceof Map) {
            Map map = (Map) args;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                entryCall.onEntry((String)entry.getKey(), new MapArg(entry.getValue()));
            }
        }
    }

    public boolean isNullOrEmpty() {
        return args == null || (args instanceof Map && ((Map)args).isEmpty());
    }
}
