/*
 * Builds the push connect packet that opens a secured session, and verifies the server's key
 * exchange in the reply. initParams gathers the app id, this client's ECDH public key, the current
 * validate key message and the channel id from shared static state, and initTcpData encodes them.
 * rebuild repeats both steps, so a retry sends current values. When the reply has return code 0,
 * handleSecruity checks the server's signed public key against a certificate bundled in the app
 * assets. It then derives the AES password and salt and writes the new validate key message and
 * AES secret into ChannelIdUtils before onSuccess is called.
 */
package com.sf.network.tcp.request.mqtt;

import android.text.TextUtils;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.security.AESCryption;
import com.sf.security.dependence.KeyAgreement;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnect;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnectAck;
import com.sf.utils.LogUtils;

import org.json.JSONObject;

public class CMqttPushConnRequest extends ARequest<MqttWireMessage> {

    private static final String SF_ENCODE_STR = "SF";
    private static final String SF_CONNECTION_URL = "/MqttPushConnect";
    /**
     * These fields are filled by initParams on every initTcpData call. They are not final because
     * rebuild refreshes them.
     */
    private int appId;
    private String clientPublicKey;
    private String validateKeyMsg;
    private final byte DEVICE_TYPE = (byte) 0x01;
    private String channelId;

    public CMqttPushConnRequest(CResponseListener tcpRequestListener) {
        super(SF_CONNECTION_URL, tcpRequestListener);
        setCommand(0);
        setReqTag(TcpConstants.TCP_CONN);
        setRetryRule(CDefaultRetryRule.getDefaultConnRetryRule());
        initTcpData();
    }

    private void initTcpData() {
        try {
            initParams();
            MqttPushConnect mqttPushConnect = new MqttPushConnect();
            mqttPushConnect.setPublicKey(clientPublicKey);
            mqttPushConnect.setAppId(appId);
            mqttPushConnect.setDeviceType(DEVICE_TYPE);
            mqttPushConnect.setValidateKeyMsg(validateKeyMsg);
            mqttPushConnect.setChannelId(channelId);
            // No id is passed in here; the message id is read back from the MqttPushConnect
            // instance.
            setMessageId(mqttPushConnect.getMessageId());
            setTcpData(mqttPushConnect.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s, clientPublicKey=%s; appId=%s; DEVICE_TYPE=%s;" +
                            " validateKeyMsg=%s; channelId=%s",
                    getMessageId(), getTcpData().length, clientPublicKey, appId, DEVICE_TYPE, validateKeyMsg, channelId);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.e("Exception=%s", exceptionStr);
        }
    }

    private void initParams() throws Exception{
        appId = TcpUtil.sAppId;
        {
            // The key and the validate key message are read fresh on each call. After
            // handleSecruity has replaced ChannelIdUtils.sValidateKeyMsg, a rebuilt packet carries
            // the new value.
            clientPublicKey = KeyAgreement.getInstance().getECDHPublicKey();
            validateKeyMsg = ChannelIdUtils.sValidateKeyMsg;
        }
        channelId = ChannelIdUtils.INSTANCE.getChannelID();
    }

    @Override
    public void rebuild() {
        // Encoding runs before super.rebuild, so the base class already holds the new packet and
        // message id when its own rebuild logic runs.
        initTcpData();
        super.rebuild();
    }

    @Override
    public void handleResponse(MqttWireMessage response) {
        if (responseListener == null) {
            LogUtils.d("the httpRequestListener is null");
            return;
        }
        if (response != null && response instanceof MqttPushConnectAck) {
            MqttPushConnectAck mqttPushConnectAck = (MqttPushConnectAck) response;
            String resultJson = mqttPushConnectAck.getResultJson();
            int returnCode = mqttPushConnectAck.getReturnCode();
            long messageId = response.getMessageId();
            LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", messageId, returnCode, resultJson);
            if (returnCode == 0) {
                // A zero return code alone is not enough: the security check on the reply must
                // also pass, or the listener gets error 10115.
                boolean handleSecurity = handleSecruity(mqttPushConnectAck);
                if (handleSecurity) {
                    responseListener.onSuccess(resultJson);
                } else {
                    NetworkError error = new NetworkError(10115, "handle secruity error the returnCode:" + returnCode);
                    responseListener.onFail(error);
                }
            } else {
                NetworkError error = TcpUtil.handleResult(returnCode, resultJson);
                responseListener.onFail(error);
            }

        } else {
            LogUtils.d("response is null | is not MqttPushConnectAck!");
            responseListener.onFail(new NetworkError(10108, "data error"));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    public boolean equals(Object o) {
        // All connect requests carry the TCP_CONN tag, so any two instances compare equal, and the
        // constant hashCode makes them hash alike. Objects of other types fall back to the base
        // equality.
        if (o instanceof CMqttPushConnRequest) {
            CMqttPushConnRequest tmp = (CMqttPushConnRequest) o;
            return getReqTag().equals(tmp.getReqTag());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return TcpConstants.TCP_CONN.hashCode();
    }


    private static boolean handleSecruity(MqttPushConnectAck mqttPushConnectAck) {
        try {
            //加密方式
            String resultJson = mqttPushConnectAck.getResultJson();
            if (TextUtils.isEmpty(resultJson)) {
                return false;
            }
            JSONObject resultObj = new JSONObject(resultJson);
            // The optional state field is copied into ChannelIdUtils.sState whenever it is
            // present.
            if (!resultObj.isNull("state")) {
                ChannelIdUtils.sState = resultObj.getInt("state");
            }
            // Without a server public key there is nothing to verify. The connect counts as
            // successful, and the existing validate key message stays in use.
            if (resultObj.isNull("serverPublicKey")) {
                LogUtils.d("serverPublicKey==null && ChannelIdUtils.sValidateKeyMsg==%s", ChannelIdUtils.sValidateKeyMsg);
                return true;
            }
            String serverPublicKey = resultObj.getString("serverPublicKey");
            String signature = resultObj.getString("signature");
            String certificateId = resultObj.getString("certificateId");

            // The certificate id in the reply selects an asset named certificateId + ".crt". A
            // missing asset throws, which ends in the catch and returns false.
            String signPublicKey = KeyAgreement.readInputStreamToString(
                    TcpUtil.sContext.getResources().getAssets().open(certificateId + ".crt")
            );
            if (!TextUtils.isEmpty(signPublicKey)) {
                boolean checkSuccess = KeyAgreement.getInstance().checkServerDHPublicKeySignature(serverPublicKey, signature, signPublicKey);
                LogUtils.d("connect-security 检查签名的结果-" + checkSuccess);
                if (checkSuccess) {
                    // The server key is used only after its signature checks out. KeyAgreement
                    // derives the AES password and salt from it, and the fixed string SF is
                    // encrypted with them to form the new validate key message. The password and
                    // salt are kept in ChannelIdUtils.sEncrtyAes.
                    String passwordAndSalt = KeyAgreement.getInstance().getAESPasswordAndSalt(serverPublicKey);
                    AESCryption aesCryption = new AESCryption(passwordAndSalt);
                    ChannelIdUtils.sValidateKeyMsg = aesCryption.encrypt(SF_ENCODE_STR);
                    ChannelIdUtils.sEncrtyAes = passwordAndSalt;
                    LogUtils.d("ChannelIdUtils.sValidateKeyMsg:%s", ChannelIdUtils.sValidateKeyMsg);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.d("Exception=%s", exceptionStr);
        }
        return false;
    }

}
