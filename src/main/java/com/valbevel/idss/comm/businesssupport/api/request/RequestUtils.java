/*
 * Static helpers shared by the request classes: the wire key names used by RequestParams, and the
 * mapping from a payload's class to its service code, URL path and host. It also builds a
 * standalone signed parameter map for photo uploads, reads a file into bytes, and builds the JSON
 * header set used by SgsApi. In the mapping methods the instanceof checks run in order, so the
 * first match wins.
 */
package com.valbevel.idss.comm.businesssupport.api.request;

import com.sf.network.http.utils.IoUtils;
import com.valbevel.idss.comm.businesssupport.api.EncryptUtils;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RequestUtils {
    private RequestUtils() {
    }

    static final String REQUEST_ID_KEY = "request_id";
    static final String REQUEST_CODE_KEY = "request_code";
    static final String SERVICE_CODE_KEY = "service_code";
    static final String REQUEST_TIME = "request_time";
    static final String MSG_CONTENT_KEY = "msg_content";
    static final String DATA_SIGN_KEY = "data_sign";

    /**
     * replaceAll takes a regex, hence the escaped plus; every '+' is replaced, e.g. "a+b+c"
     * becomes "a%2Bb%2Bc".
     */
    static String replacePlusInContent(String str) {
        return str.replaceAll("\\+", "%2B");
    }

    /**
     * IdVerifyContent and AnyidiScanContent share one service code; any other type throws, and
     * that exception surfaces from RequestParams.Builder.msgContent.
     */
    static String getServiceCodeByContent(MsgContent msgContent) {
        String serviceCode;

        if (msgContent instanceof IdVerifyContent || msgContent instanceof AnyidiScanContent) {
            serviceCode = "Validate_ID_Service";
        } else if (msgContent instanceof PhotoDto) {
            serviceCode = "Img_Upload_Service";
        } else if (msgContent instanceof EmuDto) {
            serviceCode = "Waybill_Text_Upload_Service";
        } else if (msgContent instanceof QueryContent) {
            serviceCode = "Real_Info_Query_Service";
        } else if (msgContent instanceof IdCardUUIDContent) {
            serviceCode = "Nfc_Query_Service";
        } else {
            throw new IllegalArgumentException("unsupported msg content,can not find its service code");
        }

        return serviceCode;
    }


    /**
     * Only four payload types have a path; any other, such as PhotoDto, throws
     * IllegalArgumentException with the payload's toString in the message.
     */
    public static String getUrlPathByMsgContent(MsgContent msgContent) {
        if (msgContent instanceof IdVerifyContent) {
            return "/check/checkKeyInformation";
        } else if (msgContent instanceof AnyidiScanContent) {
            return "/check/checkQrCodeInformation";
        } else if (msgContent instanceof EmuDto) {
            return "/receive/externalNetworkUploadData";
        } else if (msgContent instanceof QueryContent) {
            return "/query/queryRealInfo";
        } else {
            throw new IllegalArgumentException("msg content type is not supported," + msgContent);
        }
    }

    /**
     * Produces the same six keys as RequestParams.asMap for a PhotoDto, with the service code
     * fixed to Img_Upload_Service and the signature taken over the same five pairs in the same
     * order. The keys are literals here, so they must stay in step with the constants above.
     */
    public static Map<String, String> initUploadPhotoHead(PhotoDto photoDto) {
        Map<String, String> param = new HashMap<>();
        String request_id = UUID.randomUUID().toString();
        String request_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String msgContent = EncryptUtils.desEncrypt(GsonUtils.bean2Json(photoDto));
        String dataSign = EncryptUtils.sha256Encrypt("request_id=" + request_id +
                "&request_code=sfAppHHT6" +
                "&service_code=Img_Upload_Service"
                + "&request_time=" + request_time +
                "&msg_content=" + msgContent);
        param.put("request_id", request_id);
        param.put("request_code", "sfAppHHT6");
        param.put("service_code", "Img_Upload_Service");
        param.put("request_time", request_time);
        param.put("msg_content", msgContent);
        param.put("data_sign", dataSign);

        return param;
    }


    /**
     * Reads the whole file into memory in 4096-byte chunks. On any exception, including a missing
     * file, it logs the error and returns null. Both streams are closed in finally on every path.
     */
    public static byte[] initPhotoContent(String path) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(new File(path));
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int read = -1;
            while ((read = fis.read(buff)) != -1) {
                baos.write(buff, 0, read);
            }
            byte[] result = baos.toByteArray();
            return result;
        } catch (Exception e) {
            IDssLogUtils.e(e, "initPhotoContent");
        } finally {
            IoUtils.close(fis);
            IoUtils.close(baos);
        }
        return null;
    }


    /**
     * PhotoDto payloads go to the image upload address; every other type uses the getIDSSHost
     * value.
     */
    public static String getHostByMsgContent(MsgContent msgContent) {
        if (msgContent instanceof PhotoDto) {
            return ManifestUtils.getInstance().getImageUploadAddr(AppContext.getAppContext());
        } else {
            return ManifestUtils.getInstance().getIDSSHost(AppContext.getAppContext());
        }
    }

    /**
     * msgid is the current time in epoch milliseconds, so two headers built in the same
     * millisecond share it; the token is stored exactly as passed, even if null.
     */
    public static HashMap<String, String> buildHeader(String token) {
        HashMap<String, String> header = new HashMap<>();
        long msgid = System.currentTimeMillis();
        header.put("msgid", Long.toString(msgid));
        header.put("version", "1.0");

        header.put("token", token);
        header.put("appid", "unite");//应用标识

        header.put("Accept", "application/json");
        header.put("content-type", "application/json");

        return header;
    }
}
