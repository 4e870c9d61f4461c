/*
 * Holds an insertion-ordered map seeded with the URL, a separate defaults map, and an index that
 * currentValue uses to select an entry by position.
 */
package cj.mobile.blk;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ParamMap {
    public LinkedHashMap entries;
    public HashMap<String,String> defaults;
    public int index;

    public ParamMap(String url, String secondary) {
        this.entries = new LinkedHashMap();
        this.defaults = new HashMap<String,String>();
        this.entries.put("URL_KEY_DEFAULT",url);
        // Index 0 selects the URL entry, since it was inserted first.
        this.index = 0;
    }

    // 返回按插入顺序第 index 个键对应的值，越界时返回 null
    public Object currentValue() {
         int position = 0;
         int target = this.index;
         for (Object key : this.entries.keySet()) {
             if (position == target) {
                 return this.entries.get(key);
             }
             ++position;
         }
         return null;
     }
}
