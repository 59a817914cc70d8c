package com.garrefen.expression;

import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The "get" function reads one element of a list or map: the first child
 * gives the list or map, the second the index or key. The read-side twin
 * of "set" with a list or map target.
 * <table>
 * <tr><td style='width:200px'><code>get(list, index)</code></td><td>Element at <i>index</i>, or null past the end</td></tr>
 * <tr><td><code>get(map, key)</code></td><td>Value stored under <i>key</i></td></tr>
 * </table>
 */
public class ExGet extends ExNode {

    public ExGet() {
    }

    public String getFunctionName() {
        return "get";
    }

    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;

        if ((_children != null) && (_children.length > 1)) {
            Object first = _children[0].evalToObject(state);
            Object result = null;
            if (first instanceof List) {
                List list = (List)first;
                int index = _children[1].evalToInt(state);
                if ((index >= 0) && (index < list.size())) {
                    result = list.get(index);
                }
            }
            else if (first instanceof Map) {
                Object key = _children[1].evalToObject(state);
                if (key != null) {
                    result = ((Map)first).get(key);
                }
            }
            if (result != null) {
                value = state.newValue(result);
            }
        }

        return value;
    }
}
