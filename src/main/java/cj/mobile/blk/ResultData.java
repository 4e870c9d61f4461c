package cj.mobile.blk;

import java.util.List;
import java.util.Map;

/**
 * Plain holder for a name, a list of items and a map of extras.
 */
public class ResultData {
    public String name;
    public List<Object> items;
    public Map<String, Object> extras;
}
