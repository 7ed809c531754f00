// Stand-in for the WeChat SDK's sign-in request and response.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope, state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public static final String KEY_CODE = "wx_auth_code";
        /**
         * Only the code comes back; the SDK's response also carries the request's state, which
         * this response has no field for.
         */
        public String code;

        public Resp(Bundle bundle) {
            super(bundle);
            if (bundle != null) {
                code = bundle.getString(KEY_CODE);
            }
        }
    }
}
