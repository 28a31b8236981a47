/*
 * Runs an Alipay payment through the SDK's PayTask and reports the outcome to the action listener
 * as a JSON object with "status" and "message". action() reads the "sign" parameter and calls
 * PayTask.pay on a new thread, because pay blocks until the payment flow ends. The raw result
 * comes back to mHandler as an SDK_PAY_FLAG message, is parsed by PayResult, and its status picks
 * the message text. check() follows the same thread-then-handler path with SDK_CHECK_FLAG. The
 * remaining helpers build an order string, the sign-type fragment and a trade number, and are not
 * called by the payment path here.
 */
package com.jallalin.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jallalin.action.alipay.PayResult;
import com.jallalin.base.Action;
import com.jallalin.base.IAction;
import com.jallalin.base.ISDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay extends Action {
	private boolean isAlipayExist;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	public final static int RQF_PAY = 1;
	public final static int BASE_ID = 0;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string PayTask.pay returned, and PayResult splits it into
				// fields such as the result status.
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					 JSONObject tmpjson=new JSONObject();
					try {
					tmpjson.put("status", resultStatus);
						tmpjson.put("message", "支付成功");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Alipay.this.getListener().callback(tmpjson, Alipay.this);

				} else {
					// “8000”代表支付结果确认中，其余状态视为支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						JSONObject tmpjson=new JSONObject();
						try {
						tmpjson.put("status", resultStatus);
							tmpjson.put("message", "支付结果确认中");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Alipay.this.getListener().callback(tmpjson, Alipay.this);

					} else {
						// Any status other than 9000 or 8000, including a null status, lands here,
						// so every pay result reaches the listener with the same JSON shape and
						// only the message differs.
						JSONObject tmpjson=new JSONObject();
						try {
						tmpjson.put("status", resultStatus);
							tmpjson.put("message", "支付失败");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Alipay.this.getListener().callback(tmpjson, Alipay.this);
						// 支付失败
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				JSONObject tmpjson=new JSONObject();
				try {
					// The check branch always reports status "-1"; the real answer is the Boolean
					// put into msg.obj, so the message ends in "true" or "false".
					tmpjson.put("status", "-1");
					tmpjson.put("message", "检查结果为：" + msg.obj);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				Alipay.this.getListener().callback(tmpjson, Alipay.this);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 构造函数
	 * 
	 * @param sdk
	 *            当前 sdk 实体
	 * @param params
	 *            参数
	 * @param listener
	 *            接口回调
	 * @param invoke
	 *            操作事体
	 */
	public Alipay(ISDK sdk, String[] params, IAction.ActionListener listener, Object invoke) {
		super(sdk, params, listener, invoke);
	}

	@Override
	public void action() throws Exception {
		// The value is passed unchanged to PayTask.pay as the order info, and action returns as
		// soon as the thread starts, so the result arrives later through mHandler.
		String sign = (String)this.getParams().get("sign");

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) Alipay.this.getSDK().getContext());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(sign);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	@Override
	public void run() {
		// Only exceptions thrown synchronously by action, such as a failed parameter lookup, reach
		// listener.error; failures on the pay thread never come back through here.
		try {
			action();
		} catch(Exception e) {
			e.printStackTrace();
			this.getListener().error(e.getMessage(), this);
		}
	}

	@Override
	public String[] getParamNames() {
		return new String[] {
			"sign", 
		};
	}
	/**
	 * 判断是否安装支付宝
	 * @return 是否存在支付宝
	 */
	public boolean isAlipayExist() {
		boolean result = false;
		PackageManager pm = getSDK().getContext().getPackageManager();
		
		// Scans every installed package for one package name, compared without case, and stops at
		// the first match; with no match it returns false.
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	public void check() {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// Same pattern as action(): the account check blocks, so it runs off the calling
				// thread and posts its Boolean result to mHandler.
				PayTask payTask = new PayTask((Activity)getSDK().getContext());
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price, String partner, String seller, String outTradeNo, String notifyUrl) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";
		

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 处理完请求后跳转的页面路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Returned in the same key="value" form used by the fields of getOrderInfo.
		return "sign_type=\"RSA\"";
	}
	/**
     * 获取商户订单号
     * @return 商户订单号
     */  
    public String getOutTradeNo() {  
		// The trade number is ten timestamp digits followed by the first characters of a random
		// int, cut to 15 characters; a random value of 123456789 contributes "12345", and a
		// negative one contributes a leading minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());  
        Date date = new Date();  
        String key = format.format(date);  
        
        Random r = new Random();  
        return (key+r.nextInt()).substring(0, 15);
    } 
    public interface CheckUpdateListener {
    	public void onComplete(boolean isNeedUpdate, String message);
    }

}
