/*
 * Pairs a broadcast receiver with its intent filter and two status flags that other code sets;
 * toString reports the pair.
 */
package cj.mobile.blk;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class ReceiverRecord {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public boolean dead;
    public boolean removed;

    public ReceiverRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
        filter = _filter;
        receiver = _receiver;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(receiver);
        builder.append(" filter=");
        builder.append(filter);
        // The DEAD marker follows the removed flag.
        if (removed) {
            builder.append(" DEAD");
        }
        builder.append("}");
        return builder.toString();
    }
}
