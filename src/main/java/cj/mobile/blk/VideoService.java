/*
 * Service type built on ServiceBase from a client context.
 */
package cj.mobile.blk;

public class VideoService extends ServiceBase {
    public VideoService(ClientContext clientContext) {
        super(clientContext);
    }
}
