/*
 * Checks children in the order given and stops at the first that fails, for both matching and
 * starting.
 */
package cj.mobile;

import java.util.ArrayList;

/**
 * 将若干子条件组合为一个条件，所有子条件均为 AND 关系。
 */
public final class CompositeCondition implements Condition {
    /**
     * A raw list holding the constructor's conditions in argument order; matches and start cast it
     * back to Condition when iterating.
     */
    public ArrayList conditions = new ArrayList();

    public CompositeCondition(Condition... conditions) {
        for (Condition condition : conditions) {
            this.conditions.add(condition);
        }
    }

    @Override
    public final boolean matches(AdSlotSpec spec) {
        for (Condition condition : (ArrayList<Condition>) this.conditions) {
            if (!condition.matches(spec)) {
                return false;
            }
        }
        // An empty composite matches every spec.
        return true;
    }

    // 任一子条件 start 失败即返回 false
    @Override
    public final boolean start() {
        for (Condition condition : (ArrayList<Condition>) this.conditions) {
            if (!condition.start()) {
                // Later children are not started once one fails, and children already started are
                // not undone.
                return false;
            }
        }
        return true;
    }
}
