/*
 * Validates identity details typed by the user, keeps a size-capped local Realm cache of delivery
 * records used to auto-fill card numbers, and builds or checks identity payloads. Each
 * Realm-touching method gets a Realm from RealmManager, runs one or more DeliverMsgDtoDao calls
 * and releases the Realm at the end. The DAO and the authed-deliver model are created in
 * attachView, or lazily by some methods, and dropped in detachView, which also clears pending
 * network subscriptions and the view. Validation and cache-fetch results reach the UI through view
 * callbacks only while a view is attached; other methods return their results directly. Identity
 * data is serialised to JSON, RSA-encrypted and Base64-encoded before it leaves, and cached
 * identity data from the network is Base64-decoded and RSA-decrypted on the way back.
 */
package com.valbevel.idss.authidentity.scatter;

import android.util.Base64;

import com.valbevel.idss.authidentity.AuthedDeliverModel;
import com.valbevel.idss.authidentity.AuthedDeliverModelImpl;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.authidentity.utils.AuthUtil;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.NfcCacheResponse;
import com.valbevel.idss.comm.businesssupport.dao.DeliverMsgDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.IdInfo;
import com.valbevel.idss.comm.businesssupport.utils.RsaUtils;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import exocr.exocrengine.EXIDCardResult;

import io.realm.Realm;

import java.security.MessageDigest;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 功能描述:认证方式收敛页
 */

@SuppressWarnings("all")
public class AuthScatterPresenter implements AuthScatterContract.Presenter {
    /**
     * Turns an IdCardInfo into the IdInfo that encryptIdInfo serialises and encrypts.
     */
    private AuthScatterModel authScatterModel;
    private AuthedDeliverModel authedDeliverModel;
    /**
     * Set in the constructor and set to null by detachView; isViewAttached only checks this field.
     */
    private AuthScatterContract.View mView;
    private DeliverMsgDtoDao deliverMsgDtoDao;
    /**
     * Collects network subscriptions so detachView can cancel them all in one call.
     */
    private CompositeSubscription subscription;
    /**
     * Row caps for the cached delivery table; insertDeliverMsg uses the debug cap in debug builds
     * and the release cap otherwise.
     */
    private static final int DELETE_NO_DEBUG = 600;
    private static final int DELETE_NO_RELEASE = 1000;

    public AuthScatterPresenter(AuthScatterContract.View view) {
        mView = view;
        subscription = new CompositeSubscription();
        authScatterModel = new AuthScatterModelImpl();
    }

    @Override
    public void startVerify(String idCardNumber, String realName, IdentityType identityType) {
        // With no view attached the call does nothing, since every outcome is reported through the
        // view.
        if (isViewAttached()) {
            // The name is checked before the number, so with both blank the user sees only the
            // empty-name tip.
            if (StringUtils.isBlank(realName)) {
                mView.onCardNumberError(AppContext.getAppContext().getString(R.string.identity_empty_card_name_input_tip));
                return;
            }
            if (StringUtils.isBlank(idCardNumber)) {
                mView.onCardNumberError(AppContext.getAppContext().getString(R.string.identity_empty_card_num_input_tip));
                return;
            }
            //只有身份证、军官证、警官证才需要校验
            boolean isNeedVerify = identityType == IdentityType.RESIDENT_ID_CARD || identityType == IdentityType.PLA || identityType == IdentityType.ARMED_POLICE;
            // Other identity types pass with just the two non-blank checks.
            if (isNeedVerify) {
                if (!AuthUtil.isValidChineseName(realName)) {
                    mView.onCardNumberError(AppContext.getAppContext().getString(R.string.identity_invalid_card_name_input_error));
                    return;
                }
            }
            if (isNeedVerify) {
                // The resident ID checksum rule is applied to military and armed-police numbers as
                // well.
                if (!isValidResidentIdCard(idCardNumber)) {
                    mView.onCardNumberError(AppContext.getAppContext().getString(R.string.identity_invalid_card_number_input_error));
                    return;
                }
            }

            // Reached only when every applicable check passed; the input is passed on exactly as
            // typed.
            mView.onAuthSuccess(idCardNumber, realName);
        }
    }

    @Override
    public boolean isValidResidentIdCard(String idCardNumber) {
        //身份证校验使用公共方法
        String IDCardValidate = AuthUtil.IDCardValidate(idCardNumber);
        // AuthUtil returns "YES" for a valid number; any other text, such as an error message,
        // counts as invalid, and case is ignored.
        return "YES".equalsIgnoreCase(IDCardValidate);
    }

    @Override
    public void insertDeliverMsg(DeliverMsgDto deliverMsgDto) {
        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        if (deliverMsgDtoDao == null) {
            deliverMsgDtoDao = new DeliverMsgDtoDao();
        }
        //注意Release版本
        long countAll = deliverMsgDtoDao.countAll(idssRealm);
        int countRelease = DELETE_NO_RELEASE;
        int countDebug = DELETE_NO_DEBUG;
        // Example in a release build: with 1000 rows stored, one row is deleted and the new one
        // inserted, so the table stays at 1000 instead of growing.
        int countQuery = ManifestUtils.getInstance().IsDebug(AppContext.getAppContext()) ? countDebug : countRelease;
        if (countAll >= countQuery) {
            // Which row is removed is decided by the DAO's deleteLatestUseCountItem.
            deliverMsgDtoDao.deleteLatestUseCountItem(idssRealm);
        }

        boolean insertOrUpdateItem = deliverMsgDtoDao.insertItem(idssRealm, deliverMsgDto);
        // A failed insert is only logged; the caller is not told.
        if (!insertOrUpdateItem) {
            IDssLogUtils.d("insertDeliverMsg %s", deliverMsgDto.toString());
        }
        RealmManager.getInstance().releaseRealm(idssRealm, false);
    }

    /**
     * Picks a cached delivery record to pre-fill the card number: by mobile and card first, then
     * by name. It returns null when nothing matches, when both mobile and name are empty, or when
     * any step throws.
     */
    @Override
    public DeliverMsgDto autoFillCardNo(String mobile, String deliverName, String cardNo) {
        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        DeliverMsgDto resultDeliverMsgDto = null;
        try {
            if (!StringUtils.isEmpty(mobile)) {
                // The query is filtered by card number and by the expiry point from
                // AuthUtil.getExpiredTimePoint().
                List<DeliverMsgDto> resultDeliverList = deliverMsgDtoDao.queryByGivenTime(idssRealm, mobile, cardNo, AuthUtil.getExpiredTimePoint());

                //mobile不为空，按名字是否为空分别处理
                if (StringUtils.isEmpty(deliverName)) {
                    resultDeliverMsgDto = dealWithMobileNotNullButNameIsNull(resultDeliverList);
                    IDssLogUtils.d("dealWithMobileNotNullButNameIsNull resultDeliverMsgDto %s", resultDeliverMsgDto);
                } else {
                    resultDeliverMsgDto = dealWithMobileAndNameNotNull(deliverName, cardNo, resultDeliverList);
                    IDssLogUtils.d("dealWithMobileAndNameNotNull resultDeliverMsgDto %s", resultDeliverMsgDto);
                }

            } else if (!StringUtils.isEmpty(deliverName)) {
                //mobile为null
                resultDeliverMsgDto = dealWithMobileIsNullButNameNotNull(deliverName, cardNo);
                IDssLogUtils.d("dealWithMobileIsNullButNameNotNull resultDeliverMsgDto %s", resultDeliverMsgDto);
            }
        } catch (Exception e) {
            // The exception is swallowed, so the caller sees null exactly as for "no match".
            IDssLogUtils.d("autoFillCardNo error %s", e.getMessage());
        } finally {
            // Runs on the exception path too, so the Realm taken above is always handed back.
            RealmManager.getInstance().releaseRealm(idssRealm, false);
        }
        return resultDeliverMsgDto;
    }

    /**
     * Takes the first record the DAO returned, or null for a null or empty list.
     */
    private DeliverMsgDto dealWithMobileNotNullButNameIsNull(List<DeliverMsgDto> resultDeliverList) {
        if (resultDeliverList != null && !resultDeliverList.isEmpty()) {
            return resultDeliverList.get(0);
        }
        return null;
    }

    /**
     * Example: for records [A named "Li", B named "Wang"], name "Wang" gives B and name "Zhao"
     * gives A; an empty list falls back to the name-based lookup.
     */
    private DeliverMsgDto dealWithMobileAndNameNotNull(String deliverName, String cardNo, List<DeliverMsgDto> resultDeliverList) {
        DeliverMsgDto resultDeliverMsgDto = null;
        if (resultDeliverList != null && !resultDeliverList.isEmpty()) {
            for (DeliverMsgDto deliverMsgDto : resultDeliverList) {
                if (deliverName.equals(deliverMsgDto.getDeliverName())) {
                    resultDeliverMsgDto = deliverMsgDto;
                    break;
                }
            }
            if (resultDeliverMsgDto == null){
                resultDeliverMsgDto = resultDeliverList.get(0);
            }
        } else {
            resultDeliverMsgDto = dealWithMobileIsNullButNameNotNull(deliverName, cardNo);
        }
        return resultDeliverMsgDto;
    }

    /**
     * Opens and releases its own Realm, apart from any Realm the caller holds.
     */
    private DeliverMsgDto dealWithMobileIsNullButNameNotNull(String deliverName, String cardNo) {
        DeliverMsgDto resultDeliverMsgDto;
        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        List<DeliverMsgDto> queryDeliverList = deliverMsgDtoDao.queryByGivenTime(idssRealm, deliverName, cardNo, AuthUtil.getExpiredTimePoint());
        resultDeliverMsgDto = (queryDeliverList != null && !queryDeliverList.isEmpty()) ? queryDeliverList.get(0) : null;
        RealmManager.getInstance().releaseRealm(idssRealm, false);
        return resultDeliverMsgDto;
    }

    @Override
    public void updateDeliverMsg(DeliverMsgDto deliverMsgDto) {
        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        // Relies on deliverMsgDtoDao having been created by attachView or by an earlier lazy
        // creation.
        boolean updateDeliverMsgDto = deliverMsgDtoDao.updateItem(idssRealm, deliverMsgDto);
        if (!updateDeliverMsgDto) {
            IDssLogUtils.d("updateDeliverMsg %s", deliverMsgDto.toString());
        }
        RealmManager.getInstance().releaseRealm(idssRealm, false);
    }

    @Override
    public DeliverMsgDto queryDeliverMsgById(String deliverMsgId) {

        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        if (deliverMsgDtoDao == null) {
            deliverMsgDtoDao = new DeliverMsgDtoDao();
        }
        // The same expiry point as the auto-fill queries is passed to the DAO.
        DeliverMsgDto msgDto = deliverMsgDtoDao.queryDeliverMsgDto(idssRealm, deliverMsgId, AuthUtil.getExpiredTimePoint());
        RealmManager.getInstance().releaseRealm(idssRealm, false);
        return msgDto;
    }

    @Override
    public void checkNameEqualAndInsert(String realCardNum, String mobile, String resultName) {
        // Empty input returns before any spaces are removed or the model is created.
        if (StringUtils.isEmpty(realCardNum) || StringUtils.isEmpty(resultName)) {
            return;
        }
        realCardNum = StringUtils.delSpace(realCardNum);
        resultName = StringUtils.delSpace(resultName);

        if (authedDeliverModel == null) {
            authedDeliverModel = new AuthedDeliverModelImpl();
        }
        // An insert happens only when the two space-stripped strings are equal; mobile is passed
        // on unchanged.
        if (realCardNum.equals(resultName)) {
            authedDeliverModel.insertAuthedDeliver(resultName, mobile);
        }
    }

    /**
     * 核心业务
     */
    @Override
    public String encryptIdInfo(IdCardInfo idCardInfo) {
        // A null IdInfo makes the method return the empty string without trying to encrypt.
        IdInfo idInfo = authScatterModel.initIdInfo(idCardInfo);
        String encryptIdInfo = "";
        if (null == idInfo) {
            return encryptIdInfo;
        }
        try {
            String idInfoStr = GsonUtils.bean2Json(idInfo);
            // The JSON text is encrypted with the public key that RsaUtils loads for the app
            // context.
            byte[] encryptByPublicKey = RsaUtils.encryptByPublicKey(idInfoStr, RsaUtils.loadPublicKey(AppContext.getAppContext()));
            // NO_WRAP keeps the Base64 text on one line; any failure in these steps leaves the
            // empty string, the same result as a null IdInfo.
            encryptIdInfo = Base64.encodeToString(encryptByPublicKey, Base64.NO_WRAP);
        } catch (Exception e) {
            IDssLogUtils.d("encryptIdInfo %s", e.getMessage());
        }
        return encryptIdInfo;
    }

    @Override
    public String getVerifyType(IdCardInfo idCardInfo_header, EXIDCardResult exidCardResult_header, String inputIdCardNo_header, String inputName_header) {
        // Number and name must both equal the typed values exactly. The NFC result is checked
        // first, so it wins when NFC and OCR both match; if NFC matches only the name, the OCR
        // result is tried next, and otherwise the code is manual input.
        if (idCardInfo_header != null && !StringUtils.isEmpty(idCardInfo_header.getNumber()) && idCardInfo_header.getNumber().equals(inputIdCardNo_header) && !StringUtils.isEmpty(idCardInfo_header.getName()) && idCardInfo_header.getName().equals(inputName_header)) {
            return VerifyType.NFC_AUTH.code;
        } else if (exidCardResult_header != null && !StringUtils.isEmpty(exidCardResult_header.cardnum) && exidCardResult_header.cardnum.equals(inputIdCardNo_header) && !StringUtils.isEmpty(exidCardResult_header.name) && exidCardResult_header.name.equals(inputName_header)) {
            return VerifyType.OCR_AUTH.code;
        } else {
            return VerifyType.MANUAL_INPUT.code;
        }

    }

    @Override
    public boolean isSelfIdCardVerify(String inputUserName, String inputUserCardNo, DataStrongPool.IdssData emuParam) {
        // Starts false, and any exception in the checks below leaves it false.
        boolean isSelfIdCardVerify = false;
        try {
            if (StringUtils.isNotNull(inputUserName) &&
                    StringUtils.isNotNull(inputUserCardNo) &&
                    emuParam != null &&
                    StringUtils.isNotNull(emuParam.getUserRealName()) &&
                    StringUtils.isNotNull(emuParam.getUserRealCardNo())) {

                // 用户证件号码需先进行SHA256加密，再与real_user_card_no比较；已证名称与用户真实姓名一致时不算本人
                inputUserCardNo = getSHA256(inputUserCardNo);
                // getSHA256 produces lower-case hex, so the stored card value must be in that same
                // 64-character lower-case form for equals to match.
                if (StringUtils.isNotNull(inputUserCardNo) &&
                        emuParam.getUserRealCardNo().equals(inputUserCardNo) &&
                        !emuParam.getEmuDto().getReserveStringField().equals(emuParam.getUserRealName())) {
                    isSelfIdCardVerify = true;
                } else {
                    isSelfIdCardVerify = false;
                }

                IDssLogUtils.d(
                        "关键步骤==>isSelfIdCardVerify：inputUserName =" + inputUserName +
                                "，RealName = " + emuParam.getUserRealName() +
                                "，inputUserCardNo = " + inputUserCardNo +
                                "， RealCardNo = " + emuParam.getUserRealCardNo() +
                                ", isSelfIdCardVerify = " + isSelfIdCardVerify
                );
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>isSelfIdCardVerify( ) failure");
        }
        return isSelfIdCardVerify;
    }

    @Override
    public void gotoCacheIDIdentity(String uuid) {
        IDssLogUtils.d("uuid : " + uuid);
        // Kept in the composite so detachView can cancel the request before it returns.
        subscription.add(IdssApi.getIDMessageClient(uuid).subscribe(new Subscriber<NfcCacheResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IDssLogUtils.d("get Nfc Cache occur : " + e.getMessage());
            }

            @Override
            public void onNext(NfcCacheResponse nfcCacheResponse) {
                IDssLogUtils.d("NfcCacheResponse : " + nfcCacheResponse.getErrorMessage() + " " + nfcCacheResponse.getStatus());
                // The view may have been detached while the request was in flight.
                if (!isViewAttached()) {
                    return;
                }
                String status = nfcCacheResponse.getStatus();
                String idInformation = nfcCacheResponse.getIdInformation();
                // The status is matched as a substring, so any status text containing "true"
                // counts as success.
                if (status.contains("true") && StringUtils.isNotNull(idInformation)) {
                    try {
                        // URL_SAFE decoding expects the URL-safe Base64 alphabet in the response.
                        byte[] decode = Base64.decode(idInformation, Base64.URL_SAFE);
                        String rsaDecode = RsaUtils.privateDecrypt(decode, RsaUtils.getPrivateKey("YOUR_RSA_PRIVATE_KEY"));
                        NfcCacheResponse.IDInformation idInformation1 = GsonUtils.json2Bean(rsaDecode, NfcCacheResponse.IDInformation.class);
                        // The name and number reach the view only when decryption gave text and
                        // that text parsed into an IDInformation; otherwise the user goes to NFC
                        // reading.
                        if (StringUtils.isNotNull(rsaDecode) && idInformation1 != null) {
                            IDssLogUtils.d("id information : " + idInformation1.getIdCardName() + " " + idInformation1.getIdCardNo());
                            mView.getIDCacheSuccess(idInformation1.getIdCardName(),idInformation1.getIdCardNo());
                        } else {
                            IDssLogUtils.d("occur deciphring error! gotoNFCIDIdentity");
                            mView.gotoNFCIDIdentity();
                        }
                    } catch (Exception e) {
                        // A decode, decrypt or parse failure goes to onError, which only logs. The
                        // user is then sent to NFC reading.
                        onError(e);
                        mView.gotoNFCIDIdentity();
                    }
                } else {
                    IDssLogUtils.d("cache data is not existence! gotoNFCIDIdentity");
                    mView.gotoNFCIDIdentity();
                }
            }


        }));
    }

    private boolean isStrsMatch(String str1, String str2) {
        try {
            if (StringUtils.isEmpty(str2)) {
                return true;
            }
            if (StringUtils.isNotNull(str2) && StringUtils.isNotNull(str1)) {
                for (char str2Chr : str2.toCharArray()) {
                    if (str1.contains(String.valueOf(str2Chr))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>isStrsMatch() failured !");
        }
        return false;
    }


    @Override
    public void attachView(AuthScatterContract.View view) {
        // Replaces any DAO or model created lazily before attach; the view itself was stored by
        // the constructor.
        deliverMsgDtoDao = new DeliverMsgDtoDao();
        authedDeliverModel = new AuthedDeliverModelImpl();
    }

    @Override
    public void detachView() {
        deliverMsgDtoDao = null;
        authedDeliverModel = null;
        // Subscriptions are cleared before the field is nulled, so pending cache requests stop
        // before the view goes away.
        clearRequests();
        subscription = null;
        mView = null;
    }

    private void clearRequests() {
        if (subscription != null) {
            subscription.clear();
        }
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * Hashes the UTF-8 bytes of the input; returns "" for empty input or on failure, otherwise 64
     * lower-case hex characters for the 32-byte digest.
     */
    public static String getSHA256(String str) {
        if (StringUtils.isEmpty(str)) return "";
        String encdeStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes("UTF-8"));
            encdeStr = byte2Hex(messageDigest.digest());
        } catch (Exception e) {
            IDssLogUtils.e(e,"关键错误==>getSHA256() failure");
        }

        // The input and its hash are both written to the debug log.
        IDssLogUtils.d("关键步骤==>befroe encrypt is: %s,after encrypt: %s", str, encdeStr);
        return encdeStr;
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        // Example: the byte -1 masked with 0xFF gives 255, written as "ff".
        for (int i = 0; i < bytes.length; i++) {
            // 只取低8位，避免负数字节的符号扩展
            temp = Integer.toHexString(bytes[i] & 0xFF);
            // Example: the byte 0x0A gives "a", padded to "0a" so every byte always takes two
            // characters.
            if (temp.length() == 1) {

                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

}
