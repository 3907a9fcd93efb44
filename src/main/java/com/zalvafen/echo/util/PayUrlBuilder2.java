/*
 * Builds the payment request URL with the fee normalised to two decimals, and produces timestamped
 * order ids. generateOrderId records its timestamp in the static orderDate for getOrderDay, so
 * getOrderDay needs a prior generateOrderId call and reflects only the latest one. buildPayUrl
 * uses only its arguments, the currency field and the clock.
 */
package com.zalvafen.echo.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * 请求易讯服务器地址组装类
 * 传递信息包括:订单号及金额以及异步返回的服务器地址
 */

public class PayUrlBuilder2 {
    // 订单日期
    private static String orderDate = null;
    // 当前商户号
    private static String merchantId = "YOUR_MERCHANT_ID";
    // 当前商户编码
    private static String merchantCode = "YOUR_MERCHANT_CODE";
    // 人民币
    private static String CURRENCY = "RMB";

    /*
     * 订单组装 参数说明:费用保留两位小数
     */
    public static String buildPayUrl(String ord_id, String acc_nbr,
                                     String ord_fee, String payurl, String sdate, String echourl,
                                     String clienturl, String merchantId, String subMerchantId) {

        StringBuffer reqUrl = new StringBuffer();

        //费用格式化为两位小数
        DecimalFormat d = new DecimalFormat("###0.00");
        // The fee is parsed as a double and formatted with at least one integer digit and exactly
        // two decimals, e.g. "12.5" becomes 12.50 and "3" becomes 3.00; a non-numeric fee throws
        // NumberFormatException and null throws NullPointerException. Separator symbols follow the
        // default locale.
        String price = d.format(Double.valueOf(ord_fee));

        Logger2.d("echo", "ord_id=" + ord_id);
        Logger2.d("echo", "acc_nbr=" + acc_nbr);
        Logger2.d("echo", "ord_fee=" + price);
        Logger2.d("echo", "payUrl=" + payurl);
        Logger2.d("echo", "sdate=" + sdate);
        Logger2.d("echo", "echourl=" + echourl);
        Logger2.d("echo", "clienturl=" + clienturl);
        Logger2.d("echo", "merchantId=" + merchantId);
        Logger2.d("echo", "subMerchantId=" + subMerchantId);

        // ORDERREQTRANSEQ appends the current epoch milliseconds to ord_id, so repeated calls for
        // one order get different transfer sequences.
        reqUrl.append(payurl).append("?MERCHANTID=") // 商户号
                .append(merchantId)
                .append("&ORDERSEQ=") // 定单号
                .append(ord_id)
                .append("&ORDERREQTRANSEQ=") // 定单传输号
                .append(ord_id)
                .append(System.currentTimeMillis())
                .append("&ORDERDATE=") // 定单日期
                .append(sdate)
                .append("&ORDERAMOUNT=") // 定单金额
                .append(price)
                .append("&PRODUCTAMOUNT=") // 商品总额
                .append(price)
                .append("&ATTACHAMOUNT=") // 附加费用
                .append("0.00")
                .append("&CURTYPE=") // 币种
                .append(CURRENCY)
                .append("&ENCODETYPE=") // 编码方式
                .append("1")
                .append("&MERCHANTURL=") // 前台接收地址(同步返回)
                .append(clienturl)
                .append("&BACKMERCHANTURL=") // 后台接收地址(异步返回)
                .append(echourl)
                .append("&BUSICODE=") // 业务代码
                .append("0001")
                .append("&PRODUCTID=") // 商品编码
                .append("01")
                .append("&TMNUM=") // 终端号
                .append(acc_nbr)
                .append("&CUSTOMERID=") // 用户在商户系统中的标识
                .append(acc_nbr)
                .append("&PRODUCTDESC=") // 商品描述
                .append("smd")
                .append("&ATTACH=") // 附加信息
                .append(acc_nbr)
                .append("&SUBMERCHANTID=") // 子商户号
                .append(subMerchantId);
        return reqUrl.toString();
    }

    /*
     * 订单号号码生成 参数说明: String prefix 接口提供前缀，标志来源
	 */
    public static String generateOrderId(String prefix) {
        // 时间为当前时间,格式为 yyyyMMddHHmm 加毫秒
        Calendar cd = Calendar.getInstance();
        // SS formats milliseconds as 2 or 3 digits, so the id after the prefix is 14 or 15
        // characters long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS");

        String nowDate = sdf.format(cd.getTime());
        //用于支付日期
        orderDate = nowDate;
        StringBuffer str = new StringBuffer();
        str.append(prefix).append(nowDate);

        return str.toString();
    }

    public static String getOrderDay() {
        // Returns the yyyyMMdd part; throws NullPointerException if generateOrderId has not yet
        // run.
        return orderDate.substring(0, 8);
    }
}
