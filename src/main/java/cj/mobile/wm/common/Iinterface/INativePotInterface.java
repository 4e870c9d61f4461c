/*
 * Declares a contract over IBaseInterface, typed to itself, that adds only destroy.
 */
package cj.mobile.wm.common.Iinterface;

import cj.mobile.wm.common.Ibase.IBaseInterface;

public interface INativePotInterface extends IBaseInterface<INativePotInterface> {
    /**
     * 销毁
     */
    void destroy();
}
