/*
 * Receives WeChat callback intents, hands them to the shared WeChatSDK.ins handler with this
 * activity as the event handler, and relays each request or response back to WeChatSDK.ins before
 * closing itself.
 */
package com.bravivik.extremesniper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.bravivik.weChat.WeChatSDK;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A false result means the intent was not handled, so the activity closes at once; an
            // exception is only logged and leaves it open.
            if (!WeChatSDK.ins.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers a callback arriving while this activity is still alive.
        setIntent(intent);
        WeChatSDK.ins.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WeChatSDK.ins.onReq(baseReq);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatSDK.ins.onResp(baseResp);
        finish();
    }
}
