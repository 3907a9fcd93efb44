/*
 * Builds the query URL for a payment order and creates timestamped order ids. generateOrderId
 * stores its timestamp in the static orderDate, which getOrderDay later slices, so generateOrderId
 * must run first or getOrderDay throws a NullPointerException. With several callers, the latest
 * generated id wins. buildPayUrl does not touch that state and takes the order date as a
 * parameter.
 */
package com.zalvafen.echo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class PayRequestBuilder {
    // 订单日期
    private static String orderDate = null;
    // 币种
    private static String CURRENCY = "RMB";

    /*
     * 订单组装 参数说明:费用原样传递
     */
    public static String buildPayUrl(String ord_id, String acc_nbr,
                                     String ord_fee, String payurl, String sdate, String echourl,
                                     String clienturl, String merchantId, String subMerchantId) {

        // Arguments are concatenated as given, with no URL encoding or number formatting, so
        // ord_fee appears exactly as the caller wrote it, e.g. "5" stays 5.
        StringBuffer reqUrl = new StringBuffer();

        String price = ord_fee;

        Logger2.d("echo", "ord_id=" + ord_id);
        Logger2.d("echo", "acc_nbr=" + acc_nbr);
        Logger2.d("echo", "ord_fee=" + price);
        Logger2.d("echo", "payUrl=" + payurl);
        Logger2.d("echo", "sdate=" + sdate);
        Logger2.d("echo", "echourl=" + echourl);
        Logger2.d("echo", "clienturl=" + clienturl);
        Logger2.d("echo", "merchantId=" + merchantId);
        Logger2.d("echo", "subMerchantId=" + subMerchantId);

        // ORDERREQTRANSEQ is ord_id followed by the fixed suffix 00001, e.g. ord_id A123 yields
        // A12300001, so one order id always maps to the same transfer sequence.
        reqUrl.append(payurl).append("?MERCHANTID=") // 商户号
                .append(merchantId)
                .append("&ORDERSEQ=") // 定单号
                .append(ord_id)
                .append("&ORDERREQTRANSEQ=") // 定单传输号
                .append(ord_id)
                .append("00001")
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
        // Pattern SS is milliseconds, not seconds, padded to two digits but up to three wide: 5 ms
        // gives 05 and 123 ms gives 123, so ids are the prefix plus 14 or 15 characters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS");

        String nowDate = sdf.format(cd.getTime());
        //用于支付日期
        orderDate = nowDate;
        StringBuffer str = new StringBuffer();
        str.append(prefix).append(nowDate);

        return str.toString();
    }

    public static String getOrderDay() {
        // The first 8 characters of the stored timestamp are its yyyyMMdd date.
        return orderDate.substring(0, 8);
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    private static String generateOutTradeNo() {
        String timeStr = new SimpleDateFormat("MMddHHmmss").format(new Date());
        Random random = new Random();
        // Keeps 15 characters: the 10 from MMddHHmmss plus the first 5 of the random int's decimal
        // text, which can begin with a minus sign.
        String outTradeNo = (timeStr + random.nextInt()).substring(0, 15);
        Logger2.log("echo", "outTradeNo: " + outTradeNo);
        return outTradeNo;
    }

}
