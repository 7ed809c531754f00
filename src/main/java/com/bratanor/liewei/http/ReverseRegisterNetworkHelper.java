/*
 * Parses each answer body into a ResponseBean and decides whether the listener or a toast receives
 * it. The URL prefix chooses between the WeChat and server formats.
 */
package com.bratanor.liewei.http;

import android.content.Context;

import com.bratanor.library.cqx.utils.ToastUtils;
import com.bratanor.liewei.core.SystemParams;
import com.bratanor.liewei.net.response.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the envelope {code, message, data}: success and WEIXIN_BINDING reach the listener, any
 * other code shows its message. WeChat's answers are all data, an errcode their error.
 */
public class ReverseRegisterNetworkHelper extends NetworkHelper<ResponseBean> {

    public ReverseRegisterNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void disposeResponse(String body, String url) {
        ResponseBean response;
        try {
            JSONObject jb = new JSONObject(body);
            if (url.startsWith(SystemParams.WECHAT_API)) {
                // No errcode means success, with the whole body as data; when errcode is present,
                // its value becomes the code as text.
                response = new ResponseBean(jb.optString("errcode", SystemParams.SUCCESS), jb.optString("errmsg"), body);
            } else {
                // A missing code throws and ends as a parse-failure toast; data keeps its JSON
                // text and is "" when absent.
                response = new ResponseBean(jb.getString("code"), jb.optString("message"), jb.optString("data"));
            }
        } catch (JSONException e) {
            // Also reached for an empty body; the listener is not called.
            ToastUtils.show(context, "数据解析失败");
            return;
        }
        if (SystemParams.SUCCESS.equals(response.getCode()) || SystemParams.WEIXIN_BINDING.equals(response.getCode())) {
            notifyDataChanged(response, url);
        } else {
            // A missing message gives an empty toast text.
            ToastUtils.show(context, response.getMessage());
        }
    }
}
