/*
 * Connects the WeChat Open SDK to the Unity side. Static methods send login, payment, mini-program
 * launch and image-share requests through one shared IWXAPI, and onResp turns the SDK's responses
 * into JSON strings passed to Unity.ins.call. registerToWX must run first, because every sending
 * method and handleIntent use wx_api without a null check. The class does not implement
 * IWXAPIEventHandler itself, so onReq and onResp run only when some handler calls them on ins.
 */
package com.bravivik.weChat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravivik.base.Unity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class WeChatSDK {

    private static IWXAPI wx_api;
    public static String APP_ID = "";

    /**
     * Eager singleton; the constructor is private, so the instance methods are reached through
     * this field.
     */
    public static WeChatSDK ins = new WeChatSDK();

    private WeChatSDK(){ }

    /**
     * Creates the API with signature checking off (the false argument) and registers the app id.
     * Calling it again replaces the shared instance.
     */
    public static void registerToWX(Context appContext, String appid) {
        wx_api = WXAPIFactory.createWXAPI(appContext, appid, false);
        wx_api.registerApp(appid);
    }

    /**
     * The result comes back as a SendAuth.Resp, which onResp reports under the WxLoginCallback
     * action.
     */
    public static void login(){
        SendAuth.Req req = new SendAuth.Req();
        req.transaction = "Login";
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wx_api.sendReq(req);
    }

    /**
     * Expects a JSON object with the fields appid, partnerid, prepayid, noncestr, timestamp,
     * package and sign. If any field is missing, getString throws and nothing is sent.
     */
    public static void wxAppPay(String packageJson){
        try
        {
            JSONObject jObj = new JSONObject(packageJson);
            PayReq req = new PayReq();
            req.appId = jObj.getString("appid");
            req.partnerId = jObj.getString("partnerid");
            req.prepayId = jObj.getString("prepayid");
            req.nonceStr =  jObj.getString("noncestr");
            req.timeStamp = jObj.getString("timestamp");
            req.packageValue = jObj.getString("package");
            req.sign = jObj.getString("sign");
            wx_api.sendReq(req);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The WXLaunchMiniProgram.Resp that comes back is reported by onResp under the
     * WechatPayCallback action.
     */
    public static void wechatPay(String userName, String path){
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = userName; // 填小程序原始 id
        launchMiniProgramReq.path = path; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wx_api.sendReq(launchMiniProgramReq);
    }

    public boolean handleIntent(Intent data, IWXAPIEventHandler eventHandler) {
        return wx_api.handleIntent(data, eventHandler);
    }

    public void onReq(BaseReq req) {
    }

    /**
     * Each handled response builds one JSON message and makes one call; other response types
     * produce no call. Login statuses are 1 for success (with the auth code), 2 for user cancel, 3
     * for denied and 0 for anything else.
     */
    public void onResp(BaseResp resp) {
        try {
            JSONObject j = new JSONObject();
            if(resp instanceof SendAuth.Resp) {
                switch (resp.errCode){
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: //发送被拒绝
                        j.put("action", "WxLoginCallback");
                        j.put("status", 3);
                        Unity.ins.call(j.toString());
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                        j.put("action", "WxLoginCallback");
                        j.put("status", 2);
                        Unity.ins.call(j.toString());
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        j.put("action", "WxLoginCallback");
                        j.put("status", 1);
                        j.put("code", ((SendAuth.Resp) resp).code);
                        Unity.ins.call(j.toString());
                        break;
                    default:
                        j.put("action", "WxLoginCallback");
                        j.put("status", 0);
                        Unity.ins.call(j.toString());
                        break;
                }
            }else if (resp instanceof WXLaunchMiniProgram.Resp) {
                /**
                 * 微信客户端对请求的回复。
                 */
                switch (resp.errCode){
                    // Mini-program statuses are 1 for success, -1 for a general error, -2 for user
                    // cancel and 0 otherwise. On success, code is the constant 1, not an auth
                    // code.
                    case BaseResp.ErrCode.ERR_OK:
                        j.put("action", "WechatPayCallback");
                        j.put("status", 1);
                        j.put("code", 1);
                        Unity.ins.call(j.toString());
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        j.put("action", "WechatPayCallback");
                        j.put("status", -1);
                        Unity.ins.call(j.toString());
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        j.put("action", "WechatPayCallback");
                        j.put("status", -2);
                        Unity.ins.call(j.toString());
                        break;
                    default:
                        j.put("action", "WechatPayCallback");
                        j.put("status", 0);
                        Unity.ins.call(j.toString());
                        break;
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    private static final int THUMB_SIZE_Width = 150;
    private static final int THUMB_SIZE_Height = 100;

    /**
     * The type argument is passed straight through as the share scene, so callers must give one of
     * the SDK's scene constants. If the file cannot be decoded, the method returns without sending
     * anything.
     */
    public static void wechatShare(String filePath, int type) {
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp == null) {
            return;
        }

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is stretched to exactly 150x100 whatever the source's aspect ratio, so a
        // square photo is squashed. bmpToByteArray recycles the thumbnail once it is encoded.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_Width, THUMB_SIZE_Height, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = type;
        wx_api.sendReq(req);
    }

    /**
     * The quality value 100 has no effect on lossless PNG. bmp must not already be recycled when
     * this is called.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String buildTransaction(final String type) {
        // Builds an id from the type plus the current time in milliseconds, such as "img" followed
        // by that count, so sends made in different milliseconds get distinct ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
