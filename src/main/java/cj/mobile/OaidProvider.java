/*
 * Fetches the device OAID by reflection on a platform implementation class. The constructor loads
 * and instantiates that class once; requestOaid then calls its getOAID(Context) and hands the
 * result to the callback.
 */
package cj.mobile;

import android.content.Context;

public final class OaidProvider implements AdIdProvider {
    public Context context;
    public Class<?> providerClass;
    public Object provider;

    public OaidProvider(Context context2) {
        this.context = context2;
        try {
            Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
            this.providerClass = cls;
            this.provider = cls.newInstance();
        } catch (Exception e) {
        }
    }

    @Override
    public final void requestOaid(StringCallback callback) {
        try {
            String oaid = "";
            try {
                oaid = (String) this.providerClass.getMethod("getOAID", Context.class).invoke(this.provider, this.context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(oaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
