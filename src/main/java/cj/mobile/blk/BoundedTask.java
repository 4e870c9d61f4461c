/*
 * BaseTaskHolder built for an AdUnit, with a mutable public maxCount starting at 5.
 */
package cj.mobile.blk;

public class BoundedTask
        extends BaseTaskHolder {

    public int maxCount = 5;

    public BoundedTask(AdUnit adUnit) {
        super(adUnit);
    }
}
