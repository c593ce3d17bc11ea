/*
 * Sells membership periods through the Alipay SDK and checks each order with the app's server
 * before granting VIP status. A plan button calls goToPay, which picks a price and calls goAlipay;
 * that builds the order parameters and has the server sign them on a worker thread, and
 * signHandler then runs PayTask and passes its result to alipayCallbackHandler. On a successful
 * payment, gotoActiveVip2 asks the server to confirm the order and activeHandler stores the
 * returned VIP data. The pending order id is kept in the "_mytrade_order_id" preference: it is
 * written before paying, cleared on final outcomes, and looked up by checkOrder on every onResume,
 * which after a delay queries the server and routes the answer to checkTradeOrderHandler. The
 * isChecking flag and the dialog guards stop these two confirmation paths from both acting on the
 * same payment.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.PayResult;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.OrderInfoUtil2_0;
import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;
import com.tool.TextUnit;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayAcvitity extends Activity {
    /**
     * Each progress dialog belongs to one background request and is dismissed by that request's
     * handler: signProgressDialog by signHandler, activeDialog by activeHandler, checkDialog by
     * dismissCheckDialog, statusDialog by statusHandler.
     */
    ProgressDialog signProgressDialog,statusDialog,activeDialog,checkDialog;
    SharedPreferences sf;
    /**
     * Set to 3 in onCreate; statusHandler replaces it with DataManager.pay_mode, and any value
     * other than 3 shows the tip and help views.
     */
    private int payMode=0;
    /**
     * Stays 1.0 unless onCreate finds the time inside the promotion window, where it becomes 0.9f.
     * goToPay compares it against 0.9f to pick fixed promotional prices; it never multiplies a
     * price by it.
     */
    private float DISCOUNT = 1.0f;

    /**
     * Base prices in yuan that goToPay uses outside the promotion. The on-screen price labels come
     * from the layout, and during the promotion from onCreate, so they must be edited together
     * with these values.
     */
    private static final double PRICE_MONTH_1 = 12;//月价格
    private static final double PRICE_MONTH_3 = 30;//季度价格
    private static final double PRICE_MONTH_6 = 48;//半年价格
    private static final double PRICE_MONTH_12 = 72;//一年价格
    private static final double PRICE_MONTH_36 = 198;//3年价格
    private static final double PRICE_MONTH_999 = 268;

    private static final String ALIPAY_APPID = "YOUR_ALIPAY_APP_ID";
Dialog reCheckDialog;

/**
 * cur_order_id is set by goAlipay and read by the signing thread, signHandler, gotoActiveVip2 and
 * activeHandler. cur_coded_orderParam is the URL-encoded order string that signHandler appends the
 * signature to.
 */
String cur_order_id,cur_coded_orderParam;

TextView tv_tip,tv_help;

private String curName, curPayMonths;
/**
 * Set to true on the worker thread that checkOrder starts. While it is true, a 9000 payment result
 * does not start gotoActiveVip2, so a payment is never confirmed twice. Final outcomes reset it to
 * false.
 */
private boolean isChecking = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the layout is
        // inflated without it.
        this.setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);

        tv_help = (TextView) findViewById(R.id.tv_help);
        findViewById(R.id.pay_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay(1);
            }
        });
        findViewById(R.id.pay_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay(3);
            }
        });
        findViewById(R.id.pay_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay(6);
            }
        });
        findViewById(R.id.pay_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay(12);
            }
        });
        findViewById(R.id.pay_999).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button buys the 36-month plan, which goToPay prices at PRICE_MONTH_36.
                goToPay(36);
            }
        });
        findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
                my_dialog.setCanceledOnTouchOutside(true);
                my_dialog.setContentView(R.layout.dialog_needhelp_pay);
                my_dialog.show();
                View btn = my_dialog.findViewById(R.id.btn_click);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        my_dialog.dismiss();
                    }
                });
            }
        });
        findViewById(R.id.tv_konw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
                dialog.setContentView(R.layout.dialog_vip_info);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.findViewById(R.id.btn_why).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_pay).setVisibility(View.GONE);
            }
        });

        // Default pay mode; only statusHandler changes it afterwards.
        payMode = 3;

        try {

            final long nowTime = System.currentTimeMillis();
            long lastTime = sf.getLong("last_local_time",0);
            // Takes the later of the current clock and the stored "last_local_time". A clock set
            // earlier than the stored value still counts as the stored time, so the window test
            // below cannot be passed by moving the clock back past it.
            long localTime = nowTime>lastTime?nowTime:lastTime;

            // The promotion applies only when that time falls inside the inclusive range given by
            // the CommonHelper constants. Any exception here leaves the normal prices and DISCOUNT
            // of 1.0 in place.
            if(localTime>=CommonHelper.DISSCOUNT_START_TIME&&localTime<=CommonHelper.DISSCOUNT_END_TIME)
            {
                findViewById(R.id.tv_3).setVisibility(View.VISIBLE);

                TextView tv_one = (TextView) findViewById(R.id.tv_one);
                TextView tv_two = (TextView) findViewById(R.id.tv_two);

                tv_one.setTextColor(getResources().getColor(R.color.newYearRed));

                tv_one.setText("加入小爱大家庭 温暖陪伴与您同行");
                tv_one.setTypeface(null, Typeface.BOLD);

                tv_two.setTextColor(getResources().getColor(R.color.newYearRed));
                tv_two.setTypeface(null, Typeface.BOLD);
                tv_two.setText("感恩回馈全场九折 每天只需0.2元哦~");

                DISCOUNT = 0.9f;
                TextView tv_price_1 = (TextView) findViewById(R.id.tv_price_1);
                TextView tv_price_3 = (TextView) findViewById(R.id.tv_price_3);
                TextView tv_price_6 = (TextView) findViewById(R.id.tv_price_6);
                TextView tv_price_12 = (TextView) findViewById(R.id.tv_price_12);
                TextView tv_price_999 = (TextView) findViewById(R.id.tv_price_999);
                // These labels must match the fixed promotional prices in goToPay (10, 28, 45,
                // 68); the 36-month label shows 198, which equals its normal price.
                tv_price_1.setText("¥10");
                tv_price_3.setText("¥28");
                tv_price_6.setText("¥45");
                tv_price_12.setText("¥68");
                tv_price_999.setText("¥198");

                TextView tv_discount_1 = (TextView) findViewById(R.id.tv_discount_1);
                TextView tv_discount_3 = (TextView) findViewById(R.id.tv_discount_3);
                TextView tv_discount_6 = (TextView) findViewById(R.id.tv_discount_6);
                TextView tv_discount_12 = (TextView) findViewById(R.id.tv_discount_12);
                TextView tv_discount_999 = (TextView) findViewById(R.id.tv_discount_999);

                tv_discount_1.setText("10元/月");
                tv_discount_3.setText("85折优惠  9元/月");
                tv_discount_6.setText("7折优惠   7.5元/月");
                tv_discount_12.setText("5折优惠  5.5元/月");

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the return from the payment app, so an order saved
        // before paying is checked even if the payment result callback never arrives.
        checkOrder();
    }
    /**
     * Runs only when a pending order id is stored. It shows a blocking dialog, waits 13 seconds,
     * checks that the id is still stored, queries the server on a worker thread, and passes the
     * result code to checkTradeOrderHandler.
     */
    void checkOrder()
    {

        try {
            // Returns early if a check or re-check dialog is already showing, so repeated resumes
            // do not stack dialogs or schedule a second delayed query.
            if(checkDialog!=null&&checkDialog.isShowing())
                return;
            if(reCheckDialog!=null&&reCheckDialog.isShowing())
                return;
        }catch (Exception e){}
        if(checkTradeOrderId())
        {
            System.out.println(" ========== 查订单  " );
            checkDialog = new ProgressDialog(this);
            checkDialog.setMessage("正在核对订单状态，请耐心等待一下哦~ (大约需要10秒)");
            checkDialog.setCancelable(false);
            checkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returning true for the back key consumes it, so the user cannot close the
                    // dialog while the check is running.
                    return keyCode==KeyEvent.KEYCODE_BACK;
                }
            });
            checkDialog.show();

            // The delay is scheduled on the pay_3 view's handler, so it runs on the main thread.
            // The 13000 ms gives the payment result callback time to arrive and clear the order
            // first.
            findViewById(R.id.pay_3).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The id is checked again because alipayCallbackHandler may have cleared it
                    // during the wait. In that case the dialog is closed and no query is sent.
                    if(checkTradeOrderId())
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the network call, so a 9000 result that arrives
                                // during the query does not also start gotoActiveVip2.
                                isChecking = true;
                                String orderid = sf.getString("_mytrade_order_id",null);
                                MyNetworkUnit networkUnit = new MyNetworkUnit();
                                int ret= networkUnit.chekTradeOrder(orderid);
                                checkTradeOrderHandler.sendEmptyMessage(ret);
                            }
                        }).start();
                    }
                    else {
                        dismissCheckDialog();
                    }

                }
            },13000);

        }

    }
    void dismissCheckDialog()
    {
        // Each dismissal has its own try block, so a failure closing one dialog still lets the
        // other close.
        try {
            if(checkDialog!=null&&checkDialog.isShowing())
                checkDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(reCheckDialog!=null&&reCheckDialog.isShowing())
                reCheckDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reports whether a pending order id is stored, using TextUnit.checkStringGood on the
     * "_mytrade_order_id" preference. This one test decides whether checkOrder runs and whether
     * checkTradeOrderHandler acts on a result.
     */
    boolean checkTradeOrderId()
    {
        String trade_id = sf.getString("_mytrade_order_id",null);
        if(!TextUnit.checkStringGood(trade_id))
        {
            return false;
        }else return true;

    }
    void clearTradeOrder()
    {
        // Writing null into SharedPreferences removes the key, so checkTradeOrderId reads null for
        // it afterwards.
        sf.edit().putString("_mytrade_order_id",null).commit();
    }
    /**
     * Shows a dialog that only its buttons can close: "again" runs checkOrder once more, and
     * "close" drops the pending order.
     */
    void showReCheckOrderDialog()
    {
        try {
            if(reCheckDialog!=null&&reCheckDialog.isShowing())
                return;

        }catch (Exception e){}

        reCheckDialog = new Dialog(this,R.style.theme_myDialog);
        reCheckDialog.setContentView(R.layout.dialog_pay_check);
        reCheckDialog.setCanceledOnTouchOutside(false);
        reCheckDialog.setCancelable(false);
        reCheckDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode==KeyEvent.KEYCODE_BACK;
            }
        });

        reCheckDialog.show();
        reCheckDialog.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before checkOrder runs, because checkOrder returns early
                // while reCheckDialog is still showing.
                reCheckDialog.dismiss();
                checkOrder();

            }
        });
        reCheckDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing gives up on the order: the stored id is removed, so later resumes stop
                // checking it.
                reCheckDialog.dismiss();
                isChecking = false;
                clearTradeOrder();
            }
        });

    }
void checkAccoutStatus()
{
    statusDialog = new ProgressDialog(this);
    statusDialog.setMessage("正在验证用户信息,请稍等哦..");
    statusDialog.setCancelable(false);
    statusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return keyCode==KeyEvent.KEYCODE_BACK;
        }
    });
    statusDialog.show();
    new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            }catch (Exception e){}
            MyNetworkUnit networkUnit = new MyNetworkUnit();
            int ret = networkUnit.checkPayMode();
            statusHandler.sendEmptyMessage(ret);
        }
    }).start();
}
void showNeedReLoginDialog()
{
    final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);

    my_dialog.setContentView(R.layout.dialog_pay_sessionid_overtime);
    my_dialog.setCancelable(false);
    my_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return keyCode==KeyEvent.KEYCODE_BACK;
        }
    });
    my_dialog.show();
    View btn = my_dialog.findViewById(R.id.btn_click);
    btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            my_dialog.dismiss();
            finish();
        }
    });
}

    Handler statusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        if(statusDialog!=null&&statusDialog.isShowing())
            statusDialog.dismiss();
            if(msg.what==-200)//未登录
            {
                showNeedReLoginDialog();
            }
            else if(msg.what==-1)//网络不稳
            {
                Toast.makeText(PayAcvitity.this,"当前网络不稳定，请重试或连接Wifi操作",Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                payMode = DataManager.pay_mode;
                if(payMode!=3)
                {
                    tv_tip.setVisibility(View.VISIBLE);
                    tv_help.setVisibility(View.VISIBLE);
                }
            }


        }
    };

    /**
     * Maps the plan length in months to a name, a price and curPayMonths, which goAlipay sends to
     * the server with the order. Any other value leaves the price at 0 and returns without
     * starting a payment.
     */
    public void goToPay(int payType)
    {
        double price = 0;
        String productName = "";
        String contentStr = "开通小爱会员，专享会员功能";

        switch (payType) {
            case 1:       //  月
                curPayMonths="1";
                productName = "1个月小爱会员";
                price = PRICE_MONTH_1;
                // Exact float comparison works here because DISCOUNT only ever holds the literals
                // 1.0f or 0.9f. For example, goToPay(3) during the promotion gives 28 instead of
                // PRICE_MONTH_3, which is 30.
                if(DISCOUNT==0.9f)
                    price = 10;
                break;
            case 3:       //  季度
                curPayMonths="3";
                productName = "3个月小爱会员";
                price = PRICE_MONTH_3;
                if(DISCOUNT==0.9f)
                    price = 28;
                break;
            case 6:       //  半年
                curPayMonths = "6";
                productName = "6个月小爱会员";
                price = PRICE_MONTH_6;
                if(DISCOUNT==0.9f)
                    price = 45;
                break;
            case 12:       //  年
                curPayMonths="12";
                productName = "12个月小爱会员";
                price = PRICE_MONTH_12;
                if(DISCOUNT==0.9f)
                    price = 68;
                break;
            case 36:       //  3年
                curPayMonths="36";
                productName = "3年小爱会员";
                price = PRICE_MONTH_36;
                break;

            default:
                break;
        }
        if(price==0)
            return;

        try {
            System.gc();
        }catch (Exception e){}
        // Converting the double to a string keeps one decimal place, so a price of 28 is sent to
        // the order builder as "28.0".
        String p ="" + price;
        goAlipay(p,productName,contentStr);
    }

    //支付成功后核对订单并激活会员
    void gotoActiveVip2()
    {
        // The dialog blocks the screen until activeHandler gets the server's answer for
        // cur_order_id.
        activeDialog = new ProgressDialog(this);
        activeDialog.setMessage("正在核对订单，请稍等片刻哦~");
        activeDialog.setCancelable(false);
        activeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode==KeyEvent.KEYCODE_BACK;
            }
        });
        activeDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                MyNetworkUnit networkUnit = new MyNetworkUnit();
                // Uses cur_order_id because alipayCallbackHandler has already removed the id from
                // preferences before calling this method.
                int ret= networkUnit.chekTradeOrder(cur_order_id);
                activeHandler.sendEmptyMessage(ret);
            }
        }).start();

    }

    /**
     * Builds the order, shows the "creating order" dialog, and asks the server on a worker thread
     * to sign the unencoded parameter string; signHandler receives the result code.
     */
    void goAlipay(String price,String productName,String intro)
    {
        // A new order id is created and stored in cur_order_id at the same time the parameter map
        // is built, so each tap on a plan gives a separate order.
        final Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(ALIPAY_APPID, cur_order_id=getAlipayOrderId()
                , productName, intro, price);

        // The same map is serialised twice: unencoded for the server to sign, and URL-encoded
        // (kept in cur_coded_orderParam) as the base of the string PayTask receives.
        final String unCode_cur_orderParam = OrderInfoUtil2_0.buildOrderParam(params, false);
        cur_coded_orderParam = OrderInfoUtil2_0.buildOrderParam(params, true);
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyNetworkUnit networkUnit = new MyNetworkUnit();
                int ret= networkUnit.aliPaySignParams(unCode_cur_orderParam,curPayMonths,cur_order_id);
                signHandler.sendEmptyMessage(ret);
            }
        }).start();
    }
    /**
     * Result code 1 means the signature is ready in DataManager.alipay_sign. The code -200 shows a
     * dialog telling the user to log in again, -1 shows a timeout toast, and any other code only
     * closes the progress dialog.
     */
    Handler signHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(signProgressDialog!=null&&signProgressDialog.isShowing())
                signProgressDialog.dismiss();
            if(msg.what==-200)
            {
                CommonHelper.showMsgDialog(PayAcvitity.this,"亲，你的登录凭证已失效，请打开主页左侧菜单中的【更多】进行注销帐号，重新登录一下哦~");
            }
           else if(msg.what==-1)
            {
                Toast.makeText(PayAcvitity.this,"连接超时，请确认网络可用",Toast.LENGTH_LONG).show();
            }
           else if(msg.what==1) {

                String sign = "";
                try {
                    // The signature is URL-encoded to match the encoded parameters it is appended
                    // to. If encoding fails, an empty signature is sent.
                    sign = URLEncoder.encode(DataManager.alipay_sign, "UTF-8");
                }catch (Exception e){}

                final String signedOrderParam = cur_coded_orderParam + "&sign=" + sign;
                SharedPreferences.Editor editor = sf.edit();
                // The order id is saved before the payment starts, so if the app is paused or
                // killed during payment, checkOrder can still check it on the next resume.
                editor.putString("_mytrade_order_id",cur_order_id);
                editor.commit();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayAcvitity.this);
                        // payV2 blocks until the payment screen returns, so it runs on its own
                        // thread and hands the result map to the main-thread handler.
                        Map<String, String> result = alipay.payV2(signedOrderParam, false);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.obj = result;
                       alipayCallbackHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
        }
    };

    void showProgressDialog()
    {
        signProgressDialog = new ProgressDialog(this);
        signProgressDialog.setMessage("正在生成订单...");
        signProgressDialog.setCanceledOnTouchOutside(false);
        signProgressDialog.setCancelable(false);
        signProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i==KeyEvent.KEYCODE_BACK;
            }
        });
        signProgressDialog.show();
    }
    /**
     * Builds an order id from the local time as yyyyMMddHHmmss, two random numbers from 0 to 999,
     * the literal "00", and the stored user id (-1 if none is stored).
     */
    String getAlipayOrderId()
    {

        String ordellerM = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        int uid = sf.getInt("_uid",-1);
        Random random = new Random();
        String x=uid + "";
        // For example, random values 7 and 415 with user id 52 give the 14-digit timestamp
        // followed by "7415", then "00" and "52". The random parts are not zero-padded, so the
        // total length varies.
        return ordellerM+random.nextInt(1000)+random.nextInt(1000) + "00" + x;
    }
    /**
     * Handles the status string from PayTask. "9000" starts server confirmation unless a resume
     * check is already running; "8000" and "6004" keep the stored order for a later check; every
     * other status resets isChecking, closes the check dialogs and drops the order.
     */
    private Handler alipayCallbackHandler = new Handler() {
        public void handleMessage(Message msg) {


                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                String resultStatus = resultInfo;

                if (TextUtils.equals(resultStatus, "9000")) {
                    if(!isChecking)
                    {
                        // The stored id is cleared before confirmation starts, so a pending
                        // delayed check in checkOrder finds no order and only closes its dialog
                        // instead of sending a second query.
                        clearTradeOrder();
                        dismissCheckDialog();
                        gotoActiveVip2();
                    }

                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // 结果待确认，保留订单
                    }
                    // "4000"
                    else if (TextUtils.equals(resultStatus, "4000")) {
                        // Codes 4000, 5000 and 6002 each show their own toast. Any other unlisted
                        // code drops the order without a message.
                        isChecking = false;
                        dismissCheckDialog();
                        clearTradeOrder();
                        Toast.makeText(PayAcvitity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    // "5000"
                    else if (TextUtils.equals(resultStatus, "5000")) {
                        isChecking = false;
                        dismissCheckDialog();
                        clearTradeOrder();
                        Toast.makeText(PayAcvitity.this, "重复的请求", Toast.LENGTH_SHORT).show();
                    }
                    // "6002"
                    else if (TextUtils.equals(resultStatus, "6002")) {
                        isChecking = false;
                        dismissCheckDialog();
                       clearTradeOrder();
                        Toast.makeText(PayAcvitity.this, "连接超时，请确认网络状态并且手机时间正确", Toast.LENGTH_LONG).show();
                    }
                    else {
                        isChecking = false;
                        dismissCheckDialog();
                        clearTradeOrder();
                        // 其它值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                    }

                }


        }
    };

    void unSupportAlipay()
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_unsupport_alipay);
        my_dialog.show();
        Button btn = (Button) my_dialog.findViewById(R.id.btn_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
                CommonHelper.ClipEmail(PayAcvitity.this);
                Toast.makeText(PayAcvitity.this,"亲,复制成功,请打开支付宝操作一下哦~",Toast.LENGTH_LONG).show();
            }
        });
    }
    void unSupportWeixin()
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_unsupport_weixin);
        my_dialog.show();
        Button btn = (Button) my_dialog.findViewById(R.id.btn_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
                CommonHelper.ClipEmail(PayAcvitity.this);
                Toast.makeText(PayAcvitity.this,"亲,复制成功,请打开支付宝操作一下哦~",Toast.LENGTH_LONG).show();
            }
        });
    }
    void unSupportPayinAppNow()
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(false);
        my_dialog.setCancelable(true);
        my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_new);
        my_dialog.show();
        Button btn = (Button) my_dialog.findViewById(R.id.btn_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
                CommonHelper.ClipEmail(PayAcvitity.this);
                showUnTrustDialog();
            }
        });
        my_dialog.findViewById(R.id.tv_why).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnSupportPayinAppWhy();
            }
        });
    }
    void showUnSupportPayinAppWhy()
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_why);
        my_dialog.show();
        Button btn = (Button) my_dialog.findViewById(R.id.btn_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
            }
        });
    }
    void showUnTrustDialog()
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_trust);
        my_dialog.show();
        Button btn = (Button) my_dialog.findViewById(R.id.btn_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
            }
        });
    }

    // 恢复界面时核对上次未完成的订单
    private Handler checkTradeOrderHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // The check dialog closes whatever the result code is.
            dismissCheckDialog();
            // If the order was removed while the query was running, for example by the payment
            // callback or the close button, the result is ignored.
            if(!checkTradeOrderId())
                return;
            System.out.println("   checkTradeOrderHandler  msg.what ---> " + msg.what);

            switch (msg.what)
            {
                case 1:
                    // Marks the user as VIP in the static MainActivity flags and saves the
                    // membership data that DataManager holds after the query. The stored order id
                    // is set to null in the same commit.
                    MainActivity.isVip = true;
                    MainActivity.isNewPay = true;
                    isChecking = false;
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putInt("_vip", DataManager.vip);
                    editor.putLong("_v_new_vaild", DataManager.vip_vaild);
                    editor.putBoolean("_remind_renew_vip", true);
                    editor.putString("_mytrade_order_id",null);
                    editor.commit();
                    // If vip_vaild equals the fixed 9999999999 value, the lifetime-membership text
                    // is shown. Otherwise vip_vaild is multiplied by 1000 and formatted as the
                    // expiry date.
                    String tip = DataManager.vip_vaild==9999999999L
                            ?"亲，您的永久荣誉会员已成功激后 ,您可以随时在首页左侧菜单【个人中心】查看会员状态，再次感谢您对小爱的支持 :)"
                            :"亲，您的新会员已成功激活，会员期限为【 " + TextUnit.getTimeStrYYMMDD(DataManager.vip_vaild*1000L)
                            + " 】，您可以随时在首页左侧菜单【个人中心】查看会员状态，再次感谢您对小爱的支持 :)";
                    CommonHelper.showMsgDialog(PayAcvitity.this, tip);
                    break;
                case -100://服务器错误
                    System.out.println("==== -100 服务器错误");
                    // Codes -100, -2, -1 and -11 keep the stored order and offer a re-check. Codes
                    // -3, -12 and -13 drop it. Any other code does nothing and leaves the stored
                    // order in place for the next resume.
                    showReCheckOrderDialog();
                    break;
                case -3:
                    isChecking = false;
                    clearTradeOrder();
                    Toast.makeText(PayAcvitity.this,"订单已过期",Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    showReCheckOrderDialog();
                    break;
                case -1://连接超时
                    Toast.makeText(PayAcvitity.this,"连接超时，请确认网络状态",Toast.LENGTH_LONG).show();
                    showReCheckOrderDialog();
                    break;
                case -13:
                    isChecking = false;
                    clearTradeOrder();
                    Toast.makeText(PayAcvitity.this,"非法的订单信息",Toast.LENGTH_LONG).show();
                    break;
                case -12:
                    isChecking = false;
                    clearTradeOrder();
                    break;
                case -11:
                    showReCheckOrderDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the server's answer to gotoActiveVip2 for a payment the SDK reported as successful.
     * On success it saves the VIP data; on retryable codes it stores cur_order_id again, because
     * the payment callback had already cleared it, so the re-check dialog and later resumes can
     * find the order.
     */
    private Handler activeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(activeDialog!=null&&activeDialog.isShowing())
                    activeDialog.dismiss();
            }catch (Exception e){e.printStackTrace();}

            switch (msg.what)
            {
                case 1:
                    MainActivity.isVip = true;
                    MainActivity.isNewPay = true;
                    // Clearing cur_order_id after success means a later retry cannot re-save an
                    // order that is already activated.
                    cur_order_id="";
                    isChecking = false;
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putInt("_vip", DataManager.vip);
                    editor.putLong("_v_new_vaild", DataManager.vip_vaild);
                    editor.putBoolean("_remind_renew_vip", true);
                    editor.putString("_mytrade_order_id",null);
                    editor.commit();
                    String vvl = DataManager.vip_vaild==9999999999L?"永久荣誉会员":TextUnit.getTimeStrYYMMDD(DataManager.vip_vaild*1000L);

                    showVipSuccessDialog(vvl);
                    break;
                case -100://服务器错误
                    System.out.println("==== -100 服务器错误");
                    // The id is written back before the dialog opens, because its "again" button
                    // calls checkOrder, which does nothing without a stored id.
                    sf.edit().putString("_mytrade_order_id",cur_order_id).commit();
                    showReCheckOrderDialog();
                    break;
                case -2:
                    sf.edit().putString("_mytrade_order_id",cur_order_id).commit();
                    showReCheckOrderDialog();
                    break;
                case -1://连接超时，保存订单号以便重新查询
                    Toast.makeText(PayAcvitity.this,"连接超时，请确认网络状态",Toast.LENGTH_LONG).show();
                    sf.edit().putString("_mytrade_order_id",cur_order_id).commit();
                    showReCheckOrderDialog();
                    break;
                // Codes -3, -12 and -13 are final: the order is dropped, and -3 and -13 also show
                // a toast.
                case -3:
                    isChecking = false;
                    clearTradeOrder();
                    Toast.makeText(PayAcvitity.this,"订单已关闭 请重新发起支付",Toast.LENGTH_LONG).show();
                    break;
                case -12:
                    isChecking = false;
                    clearTradeOrder();
                    break;
                case -13:
                    isChecking = false;
                    clearTradeOrder();
                    Toast.makeText(PayAcvitity.this,"非法的订单信息",Toast.LENGTH_LONG).show();
                    break;
                case -11:
                    sf.edit().putString("_mytrade_order_id",cur_order_id).commit();
                    showReCheckOrderDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private static String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(new Date());
        return str;
    }
    /**
     * Shows the success dialog with endTime, which is either a formatted expiry date or the
     * lifetime label chosen by activeHandler. The rating button closes the dialog and calls
     * gotoRate.
     */
    void showVipSuccessDialog(String endTime)
    {
        final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_vip_success);
        my_dialog.show();
        my_dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
            }
        });
        my_dialog.findViewById(R.id.btn_haoping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_dialog.dismiss();
                gotoRate();
            }
        });
        TextView tv_dt= (TextView) my_dialog.findViewById(R.id.tv_date);
        tv_dt.setText(endTime);
    }

    void gotoRate()
    {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "自动跳转失败，亲也可以打开应用商店进行评分哦~",
                        Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){e.printStackTrace();}
    }

}
