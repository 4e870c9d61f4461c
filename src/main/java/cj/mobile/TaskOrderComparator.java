/*
 * Orders DownloadTask objects by ascending order field; objects of any other type throw
 * ClassCastException.
 */
package cj.mobile;

import java.util.Comparator;

public final class TaskOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        DownloadTask a = (DownloadTask) o1;
        DownloadTask b = (DownloadTask) o2;

        return a.order < b.order ? -1 : a.order == b.order ? 0 : 1;
    }
}
