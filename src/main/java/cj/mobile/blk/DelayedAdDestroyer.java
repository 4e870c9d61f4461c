/*
 * Logs and then destroys the held SplashAd when run, so posting it with a delay postpones the
 * destruction.
 */
package cj.mobile.blk;

/**  
 * 用于延迟销毁广告的Runnable  
 */  
public class DelayedAdDestroyer implements Runnable {  
    public final SplashAd splashAd;  

    public DelayedAdDestroyer(SplashAd splashAd) {  
        this.splashAd = splashAd;  
    }  
  
    @Override  
    public void run() {  
        // 销毁广告  
        Logger2.debug(" splash  CloseDelayRemoveViewMills destroyAd ");
        splashAd.destroy();  
    }  
}
