/*
 * Mutable holder of four string fields with no behavior or checks.
 */
package cj.mobile;

public final class Credentials {

    /**
     * 键
     */
    public String key;
    /**
     * 值
     */
    public String value;
    /**
     * 类型
     */
    public String type;
    /**
     * 标志
     */
    public String label;

}
