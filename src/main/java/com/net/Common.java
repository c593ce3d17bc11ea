/*
 * Holds the shared protocol vocabulary for the network client: the form and JSON field names, the
 * numeric command codes sent under the cmd field, and the secret key value attached to every
 * request. It also supplies getMD5, which produces a lowercase hex MD5 digest; the class's static
 * initializer uses it to set the final SECRET_KEY.
 */
package com.net;

import com.tool.EnUtils;

import java.security.MessageDigest;

public class Common {
    /**
     * Static initializers run in textual order, so this encrypted value is computed first and then
     * replaced by the MD5 hex string assigned in the static block below.
     */
    public static String SECRET_KEY = new String(EnUtils.encrypt("idiary".getBytes(),"love".getBytes()));
    /**
     * Field names under which the storage command's reply carries its two encrypted strings, which
     * handle() decrypts.
     */
    public static String O_KEY = "k";
    public static String O_SK = "s";
    public static String SK = "sk";
    /**
     * handle() treats an sc of 1 as success and otherwise reads the error field as the code to
     * return.
     */
    public static String SC = "sc";//状态码
    public static String ERROR = "error";//错误码
    public static String TIME = "time";

    //基础命令
    public static String CMD = "cmd";

    /**
     * Command codes are sent as decimal strings under CMD, and handle() matches the cmd echoed in
     * the response against them to pick which fields to copy.
     */
    public static int CMD_REGISTER = 10001;//注册
    public static int CMD_LOGIN = 10002;//登录
    public static int CMD_CHANGE_PWD = 10003;//改变密码
    public static int CMD_FIND_PWD = 10004;//找回密码
    public static int CMD_FIND_ACCOUNT = 10005;//找回账号
    public static int CMD_ACTIVE_VIP = 10099;//激活vip的
    public static int CMD_GET_OSS_1 = 20013;//存储获取函数

    public static int CMD_PAY_VIP = 20002;//充值vip用
    public static int CMD_PAY_VIP2 = 20003;//充值vip用2.0
    public static int CMD_CHECK_PAY_MODE = 20021;//验证订单加密方式
    public static int CMD_VALIDA_ORDERID = 20020;//验证订单

    public static int CMD_SIGN_ALIPAY = 30001;//签名支付宝参数
    public static int CMD_CHECK_ORDER = 30010;//验证订单

    
    public static String ALIPAY_PARAMS = "_alipay_params";
    public static String TRADE_ORDER_ID = "_trade_order_id";
    public static String ALIPAY_SIGNED_PARAMS = "_alipay_signed_params";
    


    
    
    public static String SESSION = "session";
    public static String UID = "_uid";
    public static String USER_NAME = "_u_name";
    public static String PASSWORD = "_pwd";
    public static String NEW_PASSWORD = "_new_pwd";

    public static String NICK_NAME = "_nick";
    public static String EMIAL = "_email";

    public static String PAY_MONTH = "_pay_month";
    public static String ORDER_ID = "_order_id";
    public static String DATA_C = "_data_c";//存储量
    public static String VIP = "_vip";//用户的当前vip
    public static String VIP_VAILD = "_vip_vaild";//用户的vip有效期



    

    public static String MONEY = "_money";//可花总额度
    public static String PAPERS = "_papers";//可用张数
    public static String THEMES = "_themes";//可用主题
    
    
    static {
        // 最终使用的密钥会覆盖上面的初始值
        SECRET_KEY = getMD5("YOUR_SECRET_KEY");
    }
    

    /**
     * 获取普通md5
     */
    public static String getMD5(String string) {

        String result = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception E) {
            E.printStackTrace();
            // If MD5 is unavailable, the empty string is returned instead of an exception.
            return result;
        }

        // Each char is narrowed to its low byte by the cast, e.g. 'A' (0x41) becomes byte 0x41.
        char[] ch = string.toCharArray();
        byte[] bytes = new byte[ch.length];
        for (int i = 0; i < ch.length; i++) {
            bytes[i] = (byte) ch[i];
        }

        byte[] md5ByteCode = md5.digest(bytes);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md5ByteCode.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255; values below 16 get a leading
            // zero so each byte is two hex digits, e.g. byte 0x0a gives "0a" not "a", giving 32
            // characters for the 16-byte digest.
            int num = md5ByteCode[i] & 0xff;
            if (num < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(num));
        }

        result = sb.toString();

        return result;
    }
}
