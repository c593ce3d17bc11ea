/*
 * Sends one command to the diary server as a URL-encoded form POST and copies the JSON reply into
 * DataManager's static fields. Each command method appends its pairs to the instance list nvps and
 * calls handle(), which calls execute() to add the sk secret, post to BASE_URL and read the body,
 * then parses it and dispatches on the echoed cmd. The static sessionId is filled by a successful
 * register or login and sent by the session commands, so one of those must succeed first. nvps is
 * never cleared, so an instance suits one command; a second call on it resends the earlier pairs
 * as well.
 */
package com.net;

import com.lorvivan.DataManager;
import com.tool.EnUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyNetworkUnit {
    private List<NameValuePair> nvps;
    private HttpPost httpPost;
    /**
     * Read per instance from the idiary.base_url system property, with a built-in default when the
     * property is unset.
     */
    private String BASE_URL = System.getProperty("idiary.base_url", "http://203.0.113.10:80/api/");
    private HttpResponse httpResponse;

    /**
     * Shared by all instances; null until a register or login reply sets it, and sent as it stands
     * by the later commands.
     */
    public static String sessionId;

    /**
     * Holds the server time from the most recent reply that carried a time field.
     */
    public static int time = 0;

    public MyNetworkUnit() {
        super();
        nvps = new ArrayList<NameValuePair>();
    }

    /**
     * Returns the response body only for HTTP 200; any other status gives null, which makes the
     * JSON parse in handle() fail so it returns -1. Exceptions from the client propagate to the
     * caller.
     */
    public String execute() throws Exception {
        HttpClient httpClient = NetworkService.getHttpClient();
        httpPost = new HttpPost(BASE_URL);
        // The secret key is appended after the command's own pairs, so it is the last form field.
        nvps.add(new BasicNameValuePair(Common.SK, Common.SECRET_KEY));
        if (nvps != null && nvps.size() > 0) {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        }
        httpResponse = httpClient.execute(httpPost);
        System.out.println(" httpResponse.getStatusLine().getStatusCode() -->" + httpResponse.getStatusLine().getStatusCode());
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
            return stream2String(httpResponse.getEntity().getContent());
        }
        return null;
    }

    public int register(String userName, String pwd, String nickName, String emial) {
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_REGISTER)));
        nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
        nvps.add(new BasicNameValuePair(Common.PASSWORD, pwd));
        nvps.add(new BasicNameValuePair(Common.NICK_NAME, nickName));
        nvps.add(new BasicNameValuePair(Common.EMIAL, emial));
        return handle();
    }

    public int login(String userName, String pwd) {
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_LOGIN)));
        nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
        nvps.add(new BasicNameValuePair(Common.PASSWORD, pwd));
        return handle();
    }

    public int changePwd(String userName, String pwd, String newPwd) {
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_CHANGE_PWD)));
        nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
        nvps.add(new BasicNameValuePair(Common.PASSWORD, pwd));
        nvps.add(new BasicNameValuePair(Common.NEW_PASSWORD, newPwd));
        return handle();
    }

    public int findPwd(String user_name, String emial) {
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_FIND_PWD)));
        nvps.add(new BasicNameValuePair(Common.USER_NAME, user_name));
        nvps.add(new BasicNameValuePair(Common.EMIAL, emial));
        return handle();
    }

    public int findAccount(String emial) {
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_FIND_ACCOUNT)));
        nvps.add(new BasicNameValuePair(Common.EMIAL, emial));
        return handle();
    }

    /**
     * The reply carries encrypted storage credentials that handle() decrypts and stores.
     */
    public int getOss(){
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_GET_OSS_1)));
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        return handle();
    }

    public int payVip(String month){
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_PAY_VIP)));
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        nvps.add(new BasicNameValuePair(Common.PAY_MONTH, String.valueOf(month)));
        return handle();
    }

    public int payVip2(String month ,String txt){
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_PAY_VIP2)));
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        nvps.add(new BasicNameValuePair(Common.PAY_MONTH, String.valueOf(month)));
        nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, txt));
        return handle();
    }

    public int checkPayMode(){
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_CHECK_PAY_MODE)));
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        return handle();
    }

    /**
     * The second argument is sent under the pay-month field, not under an order field.
     */
    public int validOrderId(String netTxt, String offlineTxt){
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_VALIDA_ORDERID)));
        nvps.add(new BasicNameValuePair(Common.ORDER_ID, netTxt));
        nvps.add(new BasicNameValuePair(Common.PAY_MONTH, offlineTxt));
        return handle();
    }



    /**
     * The server's signed string comes back in the signed-params field and is stored in
     * DataManager.alipay_sign.
     */
    public int aliPaySignParams(String alipay_params,String pay_month, String trade_order_id){
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_SIGN_ALIPAY)));
        nvps.add(new BasicNameValuePair(Common.ALIPAY_PARAMS, alipay_params));
        nvps.add(new BasicNameValuePair(Common.PAY_MONTH, pay_month));
        nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, trade_order_id));
        return handle();
    }

    public int chekTradeOrder(String trade_no){
        nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
        nvps.add(new BasicNameValuePair(Common.CMD, String.valueOf(Common.CMD_CHECK_ORDER)));
        nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, trade_no));
        return handle();
    }

    /**
     * Returns 1 when the reply's sc is 1, the server's numeric error code when sc is anything
     * else, and -1 when anything throws: a null or non-JSON body, a missing field, or a
     * non-numeric sc, cmd or error. Fields are copied according to the cmd the server echoes, not
     * the one sent.
     */
    public int handle() {
        try {
            String json_string = execute();
            JSONObject jsonObj = new JSONObject(json_string);
            int sc = Integer.parseInt(jsonObj.getString(Common.SC));
            int cmd = Integer.parseInt(jsonObj.getString(Common.CMD));
            // time is updated before the sc check, so failed replies also move it.
            time = jsonObj.getInt(Common.TIME);
            if (sc == 1) {
                if (cmd == Common.CMD_REGISTER || cmd == Common.CMD_LOGIN){
                    // Assignments run in order; if a later field such as _vip_vaild is missing,
                    // getLong throws and handle returns -1 while sessionId and the earlier fields
                    // keep their new values.
                    sessionId = jsonObj.getString(Common.SESSION);
                    DataManager.uid = jsonObj.getInt(Common.UID);
                    DataManager.nick_name = jsonObj.getString(Common.NICK_NAME);
                    DataManager.data_c = jsonObj.getInt(Common.DATA_C);
                    DataManager.name = jsonObj.getString("_name");
                    DataManager.email = jsonObj.getString("_email");
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                }
                else if (cmd == Common.CMD_FIND_PWD) {
                    DataManager.pwd = jsonObj.getString(Common.PASSWORD);
                }
                else if (cmd == Common.CMD_GET_OSS_1){//获取存储函数
                    String k = jsonObj.getString(Common.O_KEY);
                    String s = jsonObj.getString(Common.O_SK);
                    DataManager.en_os_key = k;
                    DataManager.en_os_sk = s;
                    // Both the raw encrypted strings and their EnUtils.decrypt results are stored.
                    DataManager.ky = EnUtils.decrypt(k);
                    DataManager.sk = EnUtils.decrypt(s);
                    DataManager.uid = jsonObj.getInt(Common.UID);
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                    DataManager.s_time = jsonObj.getLong(Common.TIME);
                    // Uses the uid assigned just above, so that line must stay before this one.
                    DataManager.could_folder = EnUtils.getMD5("idiaryOss"+DataManager.uid);
                    // Pay mode arrives here under paymode, while the check-pay-mode reply uses
                    // mode.
                    DataManager.pay_mode =  jsonObj.getInt("paymode");
                }
                else if(cmd == Common.CMD_PAY_VIP || cmd == Common.CMD_VALIDA_ORDERID){
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                }
                else if(cmd == Common.CMD_ACTIVE_VIP){//激活vip
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                }
                else if(cmd == Common.CMD_CHECK_PAY_MODE){
                    DataManager.pay_mode = jsonObj.getInt("mode");
                }
                else if(cmd == Common.CMD_FIND_ACCOUNT){
                    DataManager.account_emial = jsonObj.getString("_target_email");
                }
                else if (cmd == Common.CMD_SIGN_ALIPAY){
                    String pl = jsonObj.getString(Common.ALIPAY_SIGNED_PARAMS);
                    DataManager.alipay_sign = pl;
                    DataManager.s_time = jsonObj.getLong(Common.TIME);
                }
                else if (cmd == Common.CMD_CHECK_ORDER){
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                }
                else if (cmd == Common.CMD_PAY_VIP2){
                    DataManager.vip = jsonObj.getInt(Common.VIP);
                    DataManager.vip_vaild = jsonObj.getLong(Common.VIP_VAILD);
                }

                return 1;
            } else {
                // The error value is read as a string and parsed, e.g. "1003" returns 1003; a
                // non-numeric value throws and becomes -1.
                String ec = jsonObj.getString(Common.ERROR);
                int error_code = Integer.parseInt(ec);
                System.out.println("  error_code  ----> " + error_code);
                return error_code;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the stream as UTF-8 and joins lines with no separator, so "a\nb" yields "ab"; a read
     * error is printed and the text read so far is returned. The stream is closed in finally even
     * when reading fails.
     */
    public String stream2String(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * Turns each two-character backslash-n sequence into a real newline, then removes every
     * remaining backslash; the order matters, since removing backslashes first would leave a bare
     * n. For example a\nb\"c becomes a, newline, b, "c.
     */
    String clean(String ss) {
        return ss.replace("\\n", "\n").replace("\\", "");
    }

}
