/*
 * Single-method callback that hands a string result back to the caller.
 */
package cj.mobile;

/**
 * 返回字符串的回调
 */
public interface StringCallback {
    public void onResult(String value);
}
