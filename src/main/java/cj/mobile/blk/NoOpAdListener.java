package cj.mobile.blk;

// 空实现
public class NoOpAdListener implements AdCallback {
}
