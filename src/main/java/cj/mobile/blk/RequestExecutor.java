package cj.mobile.blk;

/**
 * A network stack.
 */
public interface RequestExecutor {
    /**
     * executes a http request.
     */
    ClientContext execute(NetRequest<?> request)
            throws ServiceBase;
}
