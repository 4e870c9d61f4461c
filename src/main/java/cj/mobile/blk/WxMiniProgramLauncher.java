package cj.mobile.blk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public final class WxMiniProgramLauncher {
    public static boolean launchWxMiniProgram(Context context, String wxAppId, String programId, String path, String releaseType){
        if (context==null){
            Logger2.debug("WxMiniProgramLauncher launch - context is null");
            return false;
        }
        if (TextUtils.isEmpty(wxAppId)){
            Logger2.debug("WxMiniProgramLauncher launch - wxAppId is empty, please set wxAppId in CJADSdkConfig");
            return false;
        }
        if (TextUtils.isEmpty(programId)){
            Logger2.debug("WxMiniProgramLauncher launch - programId is empty");
            return false;
        }

        // A null path becomes an empty string, so the request field and the scheme URL never hold
        // null.
        String safePath = path==null?"":path;
        int miniProgramType = 0;

        // values outside 0..2 fall back to 0
        if (!TextUtils.isEmpty(releaseType)){
            try {
                // The value is trimmed before parsing, so " 2 " gives 2, "7" gives 0 and "abc"
                // throws NumberFormatException and gives 0.
                miniProgramType = Integer.parseInt(releaseType.trim());
                if (miniProgramType<0||miniProgramType>2){
                    miniProgramType = 0;
                }
            }catch (Throwable e){
                miniProgramType = 0;
            }
        }

        Logger2.debug("WxMiniProgramLauncher launch wx mini program, wxAppId = "+wxAppId+"    programId="+programId+", path="+safePath+", releaseType="+releaseType);

        try {
            // A ClassNotFoundException from any of these lookups goes to the scheme fallback
            // below.
            Class<?> wxapiFactoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Class<?> wxapiClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Class<?> wxReqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");

            Method createWXAPI = wxapiFactoryClass.getMethod("createWXAPI", Context.class, String.class, boolean.class);
            // createWXAPI is static, so the target is null; the last argument is passed as false.
            Object wxapi = createWXAPI.invoke(null, context, wxAppId, false);

            Method isWXAppInstalled = wxapiClass.getMethod("isWXAppInstalled");
            boolean isInstalled = (boolean) isWXAppInstalled.invoke(wxapi);
            // An absent WeChat app returns false directly, with no scheme fallback.
            if (!isInstalled){
                Logger2.debug("WxMiniProgramLauncher launch - WeChat is not installed");
                return false;
            }

            // The request is built with its no-arg constructor, and userName, path and
            // miniprogramType are then set by field name.
            Object reqObj = wxReqClass.getDeclaredConstructor().newInstance();
            Field userNameField = wxReqClass.getDeclaredField("userName");
            userNameField.setAccessible(true);
            userNameField.set(reqObj, programId);

            Field pathField = wxReqClass.getDeclaredField("path");
            pathField.setAccessible(true);
            pathField.set(reqObj, safePath);

            Field miniprogramTypeField = wxReqClass.getDeclaredField("miniprogramType");
            miniprogramTypeField.setAccessible(true);
            miniprogramTypeField.set(reqObj, miniProgramType);

            // sendReq is looked up by its BaseReq parameter type, and the Req object is passed as
            // that type.
            Method sendReq = wxapiClass.getMethod("sendReq", Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq"));
            boolean result = (boolean) sendReq.invoke(wxapi, reqObj);
            if (result){
                Logger2.debug("WxMiniProgramLauncher launch - sendReq success");
            }else {
                Logger2.debug("WxMiniProgramLauncher launch - sendReq returned false");
            }
            return result;
        }catch (ClassNotFoundException e){
            Logger2.debug("WxMiniProgramLauncher launch - WeChat SDK not found, fallback to scheme");
            return fallbackToScheme(context, programId, safePath);
        }catch (Throwable e){
            Logger2.error("WxMiniProgramLauncher launch error", e);
            return fallbackToScheme(context, programId, safePath);
        }
    }

    /**
     * A null adUnit throws inside the try and yields false.
     */
    public static boolean launchFromAd(AdUnit adUnit){
        try {
            CJADSdk instance = CJADSdk.getInstance();
            String wxAppId = instance.getWxAppId();

            String programId = adUnit.programId!=null?adUnit.programId:"";
            String path = adUnit.path!=null?adUnit.path:"";
            String releaseType = adUnit.releaseType!=null?adUnit.releaseType:"";

            // Only when the unit has no programId, WxInfo supplies it from nickname. Path and
            // releaseType come from headImgUrl and openId only where still empty.
            if (TextUtils.isEmpty(programId)){
                WxInfo wxInfo = null;
                try {
                    if (adUnit.bean!=null){
                        wxInfo = adUnit.bean.wxInfo;
                    }
                }catch (Throwable ignored){}

                if (wxInfo!=null){
                    programId = wxInfo.nickname;
                    if (TextUtils.isEmpty(path)){
                        path = wxInfo.headImgUrl;
                    }
                    if (TextUtils.isEmpty(releaseType)){
                        releaseType = wxInfo.openId;
                    }
                }
            }

            // If WxInfo was absent or its nickname empty, the programId check in
            // launchWxMiniProgram returns false.
            return launchWxMiniProgram(instance.getContext(), wxAppId, programId, path, releaseType);
        }catch (Throwable e){
            Logger2.logThrowable(e);
        }
        return false;
    }

    /**
     * Returns true once startActivity returns without throwing. If no app handles the link, the
     * exception is logged and false is returned.
     */
    public static boolean fallbackToScheme(Context context, String userName, String path){
        try {
            // The timestamp makes each URL unique. userName is appended as given, while path is
            // URL-encoded and added only when non-empty, so "a/b?c=1" becomes
            // "&path=a%2Fb%3Fc%3D1".
            String url = "weixin://dl/business/?t="+System.currentTimeMillis()+"&userName="+userName+(TextUtils.isEmpty(path)?"":("&path="+URLEncoder.encode(path, "UTF-8")));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context, such as
            // the one held by CJADSdk.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Throwable e){
            Logger2.error("WxMiniProgramLauncher fallbackToScheme error", e);
            return false;
        }
    }
}
