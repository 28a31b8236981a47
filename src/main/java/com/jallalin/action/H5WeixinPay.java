/*
 * Starts an H5 WeChat payment inside an in-app WebView activity. action() parses params[0] as JSON
 * for "mweb_url" and "referer" and checks that a launcher app labelled 微信 is present. If it is
 * missing, a toast is shown and nothing else happens; otherwise WftWXWebViewActivity starts with
 * both values as extras. The constructor stores the instance in the static entity, so code outside
 * this class can reach the latest instance and call Callback, which sends an empty JSON object to
 * the listener.
 */
package com.jallalin.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.jallalin.action.wftwxpay.WXPayWebView;
import com.jallalin.action.wftwxpay.WftWXWebViewActivity;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import java.util.List;

import org.json.JSONObject;

/**
 * H5 微信 支付对应的操作类
 */
public class H5WeixinPay extends Action {

   private boolean isHasWeChat=false;
   private WXPayWebView mWXPayWebView;
   /**
    * Overwritten by every constructor call, so it always points at the most recently created
    * instance.
    */
   public static H5WeixinPay entity=null;
    /**
     * 构造函数
     *
     * @param sdk      当前 sdk 实体
     * @param params   参数
     * @param listener 接口回调
     * @param invoke   操作事体
     */
    public H5WeixinPay(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
        super(sdk, params, listener, invoke);
        entity=this;
    }

    

    @Override
    public void action() throws Exception {
        String wxPayUrl="";
        String referer="";
        try {
            // If parsing fails, both values stay "" and, when the app is present, the activity
            // still starts with empty extras; optString also yields "" for a missing key.
            JSONObject jsonObject=new JSONObject(params[0]);

             wxPayUrl= jsonObject.optString("mweb_url");

             referer = jsonObject.optString("referer");

        }
        catch (Exception e){
            e.printStackTrace();
        }

        Intent intent = new Intent();
        // isHasWeChat is only ever set to true, never reset, so a positive result sticks for the
        // life of this instance.
        checkWeixinApp();
        if (!isHasWeChat) {
            // The listener is not called on this path.
            Toast.makeText(getSDK().getContext(), "未安装微信应用,请先安装", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果有微信
        intent.putExtra("wxPayUrl", wxPayUrl);
        intent.putExtra("referer", referer);
		/*使用WebView拉起微信支付*/
        intent.setClass(getSDK().getContext(), WftWXWebViewActivity.class);
        getSDK().getContext().startActivity(intent);
    }



    @Override
    public String[] getParamNames() {
        return new String[]{
                "result"
        };
    }


    public void Callback() {

        if (getListener() != null) {
            JSONObject jo = new JSONObject();
            getListener().callback(jo, H5WeixinPay.this);
        }
    }
    /**
     * 判断是否安装微信
     */
    private void checkWeixinApp() {
        PackageManager packageManager = getSDK().getContext().getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN, null);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches launcher activities only by their trimmed visible label, not by package name.
        List<ResolveInfo> ress = packageManager.queryIntentActivities(it, 0);
        for (ResolveInfo ri : ress) {
            String name = (String) ri.loadLabel(packageManager);
            if ("微信".equals(name.trim())) {
                isHasWeChat = true;
            }
        }
    }
}
