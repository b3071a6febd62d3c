/*
 * Drives the game's WeChat bridge end to end. @Before installs a fake WeChat package and provider
 * and launches the game; each test then calls a static WeChatSDK method, reads the request back
 * out of what was aimed at WeChat, and feeds replies through the OpenSDK's own message path into
 * WXEntryActivity. reply returns the one JSON string the game then receives, so the tests fix how
 * each error code maps to a status.
 */
package com.bravivik.extremesniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bravivik.extremesniper.wxapi.WXEntryActivity;
import com.bravivik.weChat.WeChatSDK;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WeChat is played by an installed package com.tencent.mm with its pay meta-data and its provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * reply adds this as the wx_token_key extra of the intent it starts, the value the OpenSDK
     * compares when it handles an intent from WeChat.
     */
    private static final String TOKEN = "com.tencent.mm.openapi.token";
    private final Application app = RuntimeEnvironment.getApplication();

    public static class WeChatProvider extends ContentProvider {
        static final List<String> queries = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries.add(uri.getPath() + " " + Arrays.toString(selectionArgs));
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void installWeChatAndLaunch() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
        WeChatProvider.queries.clear();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // The tests call WeChatSDK only after this launch, relying on start-up to prepare it.
        UnityPlayerActivityTest.launch(null);
        // getNextStartedActivity pops one started intent per call, so this empty loop drains every
        // start the launch made and each test sees only its own.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /**
     * Pops the next started intent and checks it goes to WeChat's package; if nothing was started,
     * this throws NullPointerException.
     */
    private Bundle sentToWeChat() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat's reply, as it reaches WXEntryActivity; returns what the game was handed. */
    private String reply(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = TOKEN;
        args.bundle = bundle;
        // Under Robolectric the send only records an activity start for the target class, which is
        // popped just after.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", TOKEN);
        // Cleared after the send, so only what WXEntryActivity hands the game is counted.
        ShadowLog.clear();
        // create() is enough: the entry activity handles the reply there and must already be
        // finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
        List<String> calls = UnityPlayerActivityTest.playerCalls();
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0).replace("UnitySendMessage PlatformSDK OnPlatformCallback ", "");
    }

    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void login() {
        WeChatSDK.login();
        // The request is rebuilt from the extras of the intent sent to WeChat, so only what the
        // SDK serialised is checked.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp ok = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        ok.code = "c0de";
        assertEquals("{\"action\":\"WxLoginCallback\",\"status\":1,\"code\":\"c0de\"}", reply(ok));
        // Mapping: ERR_OK gives status 1 and the code, ERR_USER_CANCEL gives 2, ERR_AUTH_DENIED
        // gives 3 and ERR_SENT_FAILED gives 0; only success carries a code key.
        assertEquals("{\"action\":\"WxLoginCallback\",\"status\":2}", reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertEquals("{\"action\":\"WxLoginCallback\",\"status\":3}", reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED)));
        assertEquals("{\"action\":\"WxLoginCallback\",\"status\":0}", reply(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED)));
    }

    @Test
    public void appPay() {
        // Each JSON key maps to one PayReq field: appid to appId, timestamp to timeStamp, package
        // to packageValue, and so on.
        String order = "{\"appid\":\"wx01\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
        WeChatSDK.wxAppPay(order);
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());
        assertEquals(Arrays.asList("wx01", "p1", "pp1", "n1", "1700000000", "Sign=WXPay", "s1"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));

        // With sign renamed to signature the order lacks a key, and no request is started at all.
        WeChatSDK.wxAppPay(order.replace("\"sign\":\"s1\"", "\"signature\":\"s1\""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void miniProgramPay() {
        WeChatSDK.wechatPay("gh_0123456789ab", "pages/pay?order=42");
        // Mini-program payment goes through one query to WeChat's provider, not an activity start;
        // the mini-program ID and path travel in its selection arguments.
        assertEquals(WeChatProvider.queries.toString(), 1, WeChatProvider.queries.size());
        assertTrue(WeChatProvider.queries.get(0), WeChatProvider.queries.get(0).startsWith("/launchWXMiniprogram ")
                && WeChatProvider.queries.get(0).contains("gh_0123456789ab, pages/pay?order=42"));

        assertEquals("{\"action\":\"WechatPayCallback\",\"status\":1,\"code\":1}", reply(resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_OK)));
        assertEquals("{\"action\":\"WechatPayCallback\",\"status\":-1}", reply(resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_COMM)));
        assertEquals("{\"action\":\"WechatPayCallback\",\"status\":-2}", reply(resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
        // ERR_OK (0) gives status 1 with code 1, ERR_COMM (-1) and ERR_USER_CANCEL (-2) come back
        // as -1 and -2, and ERR_UNSUPPORT (-5) gives 0.
        assertEquals("{\"action\":\"WechatPayCallback\",\"status\":0}", reply(resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_UNSUPPORT)));
    }

    @Test
    public void imageShare() throws Exception {
        File image = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeChatSDK.wechatShare(image.getPath(), SendMessageToWX.Req.WXSceneTimeline);

        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.transaction, req.transaction.matches("img\\d+"));
        assertEquals("WXImageObject", req.message.mediaObject.getClass().getSimpleName());
        BitmapFactory.Options thumb = new BitmapFactory.Options();
        thumb.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length, thumb);
        // Bytes 1 to 3 of a PNG file read "PNG", so the thumbnail is PNG-encoded.
        assertEquals("PNG", new String(req.message.thumbData, 1, 3, "US-ASCII"));
        assertEquals(150, thumb.outWidth);
        // 150 x 100 from a 600 x 300 source is a quarter of the width but a third of the height,
        // so the thumbnail is scaled to a fixed size, not by one factor.
        assertEquals(100, thumb.outHeight);

        // As on a device, a file that is missing decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        WeChatSDK.wechatShare(new File(app.getCacheDir(), "missing.png").getPath(), SendMessageToWX.Req.WXSceneTimeline);
        // An image that cannot be decoded ends the share with no intent to WeChat.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void entryActivityFinishesOnAnIntentThatIsNotWeChats() {
        // An intent with no WeChat message or token still makes the entry activity finish.
        Intent other = new Intent(app, WXEntryActivity.class);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, other).create().get().isFinishing());
    }
}
