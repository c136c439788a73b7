/*
 * Builds the signed envelope sent with each business request. It holds a request id, a fixed
 * requester code, a service code, a timestamp, the encrypted message content, and a SHA-256
 * signature over the first five. The Builder sets id, code and time when it is created. msgContent
 * derives the service code from the payload type and encrypts the payload's JSON, and build signs
 * whatever values are set at that moment. The built object exposes the six fields as a map, a JSON
 * string or a query-style string.
 */
package com.valbevel.idss.comm.businesssupport.api.request;

import com.valbevel.idss.comm.businesssupport.api.EncryptUtils;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.DATA_SIGN_KEY;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.MSG_CONTENT_KEY;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.REQUEST_CODE_KEY;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.REQUEST_ID_KEY;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.REQUEST_TIME;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.SERVICE_CODE_KEY;
import static com.valbevel.idss.comm.businesssupport.api.request.RequestUtils.getServiceCodeByContent;

public class RequestParams {
    private static final String TAG = RequestParams.class.getSimpleName();

    private String requestId;
    private String requestCode;
    // 业务接口编码
    private String serviceCode;
    // 请求时间
    private String requestTime;
    // 请求内容
    private String msgContent;
    // 验签串
    private String dataSign;


    /**
     * Keys come from the RequestUtils constants; an unset field, such as serviceCode when
     * msgContent was never called, is stored as a null value.
     */
    public Map<String, String> asMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_ID_KEY, requestId);
        params.put(REQUEST_CODE_KEY, requestCode);
        params.put(SERVICE_CODE_KEY, serviceCode);
        params.put(REQUEST_TIME, requestTime);
        params.put(MSG_CONTENT_KEY, msgContent);
        params.put(DATA_SIGN_KEY, dataSign);

        return params;
    }

    /**
     * Joins the six pairs with '&' in a fixed order, then replaces every '+' in the whole string
     * with %2B, so msg_content=ab+c is sent as msg_content=ab%2Bc; nothing else is URL-encoded.
     */
    public String asString() {
        String str = REQUEST_ID_KEY + "=" + this.requestId + "&" +
                REQUEST_CODE_KEY + "=" + this.requestCode + "&" +
                SERVICE_CODE_KEY + "=" + this.serviceCode + "&" +
                REQUEST_TIME + "=" + this.requestTime + "&" +
                MSG_CONTENT_KEY + "=" + this.msgContent + "&" +
                DATA_SIGN_KEY + "=" + this.dataSign;

        return RequestUtils.replacePlusInContent(str);
    }

    /**
     * Serializes the map, so the key order in the JSON follows the HashMap, not the signing order.
     */
    public String asJson() {
        return GsonUtils.bean2Json(asMap());
    }

    /**
     * Only Builder.build calls this, after dataSign is set, so every instance carries a signature.
     */
    private RequestParams(Builder builder) {
        requestId = builder.requestId;
        requestCode = builder.requestCode;
        serviceCode = builder.serviceCode;
        requestTime = builder.requestTime;
        msgContent = builder.msgContent;
        dataSign = builder.dataSign;
    }

    public static final class Builder {
        // 请求ID  --自动生成
        private String requestId;
        // 请求方编码 --固定写死
        private String requestCode;
        // 业务接口编码   --构造msgContent过程中获取
        private String serviceCode;
        // 请求时间   yyyyMMddHHmmss
        private String requestTime;
        // 请求内容 msgContent
        private String msgContent;
        // 验签串  requestId、requestCode、serviceCode、requestTime、msgContent
        private String dataSign;

        public Builder() {
            // Each Builder gets a fresh random UUID, so two requests never share an id unless
            // requestId overrides it.
            this.requestId = UUID.randomUUID().toString();
            // Fixed requester code; RequestUtils.initUploadPhotoHead repeats the same literal, so
            // both must change together.
            this.requestCode = "sfAppHHT6";
            // The timestamp is taken when the Builder is created, not when build runs; a builder
            // made at 09:05:07 ends its value in 090507.
            this.requestTime = getIdssFormattedTime();
        }

        private String getIdssFormattedTime() {
            // A new formatter is made per call because SimpleDateFormat is not safe to share
            // across threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());


            return simpleDateFormat.format(new Date());
        }

        /**
         * Each setter rejects null with a NullPointerException and returns this for chaining.
         */
        public Builder requestId(String requestId) {
            if (requestId == null) {
                throw new NullPointerException("request_id == null");
            }
            this.requestId = requestId;

            return this;
        }

        public Builder requestCode(String requestCode) {
            if (requestCode == null) {
                throw new NullPointerException("requestCode == null");
            }
            this.requestCode = requestCode;

            return this;
        }

        public Builder serviceCode(String serviceCode) {
            if (serviceCode == null) {
                throw new NullPointerException("serviceCode == null");
            }
            this.serviceCode = serviceCode;

            return this;
        }

        public Builder requestTime(String requestTime) {
            if (requestTime == null) {
                throw new NullPointerException("requestTime == null");
            }
            this.requestTime = requestTime;

            return this;
        }

        /**
         * Also overwrites serviceCode, so calling serviceCode() before msgContent() has no effect.
         * An unsupported payload type throws IllegalArgumentException before anything is
         * encrypted.
         */
        public Builder msgContent(MsgContent msgContent) {
            if (msgContent == null) {
                throw new NullPointerException("msgContent == null");
            }
            this.serviceCode = getServiceCodeByContent(msgContent);
            this.msgContent = EncryptUtils.desEncrypt(GsonUtils.bean2Json(msgContent));

            return this;
        }

        public RequestParams build() {
            // The signature is computed here, so changes made to the Builder after build need
            // another build call.
            dataSign = assembleDataSign();

            return new RequestParams(this);
        }

        /**
         * Signs five pairs in the same order as asString, leaving out data_sign, e.g.
         * request_id=<uuid>&request_code=sfAppHHT6&service_code=Nfc_Query_Service&request_time=<time>&msg_content=<cipher>.
         * The '+' replacement is not applied here, so the signature covers the raw content. An
         * unset field is concatenated as the text "null".
         */
        private String assembleDataSign() {
            String signString = REQUEST_ID_KEY + "=" + this.requestId + "&" +
                    REQUEST_CODE_KEY + "=" + this.requestCode + "&" +
                    SERVICE_CODE_KEY + "=" + this.serviceCode + "&" +
                    REQUEST_TIME + "=" + this.requestTime + "&" +
                    MSG_CONTENT_KEY + "=" + this.msgContent;

            return EncryptUtils.sha256Encrypt(signString);
        }
    }
}
