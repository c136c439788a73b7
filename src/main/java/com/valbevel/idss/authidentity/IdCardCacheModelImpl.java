/*
 * Keeps a local Realm record of an identity check, keyed by the pickup mobile, and reads it back.
 * saveCacheToDb uses the record's bizType to decide which fields to copy into an
 * IdCardTelCacheDto. It then updates the row that queryByTel found, or inserts a new one, so each
 * call writes at most once. The two check methods only reject an empty phone number and hand the
 * lookup to IdCardTelCacheDtoDao.queryByTelInGivenTime with a time point. All work happens on the
 * Realm the caller passes in.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.authidentity.utils.AuthUtil;
import com.valbevel.idss.comm.businesssupport.dao.IdCardTelCacheDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import io.realm.Realm;

/**某条原单所有人身份证验证后，将身份证信息保存在本地*/
public class IdCardCacheModelImpl implements IdCardCacheModel{
    private IdCardTelCacheDtoDao idCardTelCacheDtoDao;

    public IdCardCacheModelImpl(){
        idCardTelCacheDtoDao = new IdCardTelCacheDtoDao();
    }

    @Override
    public void saveCacheToDb(Realm realm,EmuDto emuDto){
        // Nothing is stored without an EmuDto, a pickup mobile (the row key) and the reserve
        // string field, which later stands in for an empty card name.
        if (emuDto==null||StringUtils.isEmpty(emuDto.getPickupMobile())||StringUtils.isEmpty(emuDto.getReserveStringField())){
            return;
        }
        String  bizType = emuDto.getBizType();
        IDssLogUtils.d("关键步骤==>saveCacheToDb，bizType = "+bizType+"， waybillNo = "+emuDto.getWaybillNo());
        if (StringUtils.isEmpty(bizType)){
            return;
        }
        String cardName = emuDto.getCardName();
        String cardNumber = emuDto.getCardNumber();
        // Writes only when bizType is not CACHED and neither the card name nor the card number is
        // a non-empty value that StringUtils.isHyposensitize accepts. Example: bizType MONTHLY_PAY
        // with an empty name and number writes a row, while any bizType whose name isHyposensitize
        // accepts is only logged in the else branch.
        if (!bizType.equals(BizType.CACHED.code) && ((StringUtils.isEmpty(cardName) || !StringUtils.isHyposensitize(cardName))
                && (StringUtils.isEmpty(cardNumber) || !StringUtils.isHyposensitize(cardNumber)))) {//服务器缓存验证，不需要存当前缓存库
            if (StringUtils.isEmpty(cardName)) {
                cardName = emuDto.getReserveStringField();
            }
            String tel = emuDto.getPickupMobile();
            String verifyType = emuDto.getVerifyType();
            String cardType = emuDto.getCardType();
            long s = System.currentTimeMillis();

            // An existing row for this phone is updated in place, otherwise a new one is inserted;
            // the timestamp is reset to now either way.
            IdCardTelCacheDto dto = idCardTelCacheDtoDao.queryByTel(realm,tel);
            boolean isExist = dto != null;
            IDssLogUtils.d("关键步骤==>saveCacheToDb，"+(isExist?"更新数据库":"插入数据库"));
            if (dto == null) {
                dto = new IdCardTelCacheDto();
            }

            dto.setTel(tel);
            dto.setBizType(bizType);
            dto.setTimeStamp(s);
            if (bizType.equals(BizType.SCATTER.code)) {
                // cardName has already been filled from the reserve field here, so in practice
                // only a missing card number ends the call without writing.
                if (StringUtils.isEmpty(cardName) || StringUtils.isEmpty(cardNumber)) {
                    return;
                }
                dto.setName(cardName);
                dto.setIdCardNum(cardNumber);
                if (!StringUtils.isEmpty(verifyType)&&StringUtils.isInteger(verifyType)){
                    dto.setAcquisitionMode(getAcquisitionModeBy(verifyType));
                }
                if(!StringUtils.isEmpty(cardType)) {
                    dto.setCardType(cardType);
                }
            } else if (bizType.equals(BizType.MONTHLY_PAY.code)) {
                dto.setCustomerAcctCode(emuDto.getCustomerAcctCode());
            } else if (bizType.equals(BizType.SECURITY_PROTOCOL.code)) {
            } else if (BizType.SERVER_CACHED.code.equals(bizType)){
                dto.setName(cardName);
                dto.setIdCardNum(cardNumber);
                // A null card type is stored as "N-01"; an empty string is kept as it is.
                dto.setCardType(cardType==null?"N-01":cardType);
            }


            if (isExist){
                idCardTelCacheDtoDao.updateItem(realm,dto);
            }else {
                idCardTelCacheDtoDao.insertItem(realm,dto);
            }
        }else {
            IDssLogUtils.d("关键步骤==>saveCacheToDb，idss后台命中，名字或者身份证号码脱敏，不更新本地数据库！");
        }
    }

    /**
     * 获取取件模式
     */
    private int getAcquisitionModeBy(String verifyType){
        // Manual input gives 1, OCR gives 2 and NFC gives 3; an integer string that matches none
        // of these three codes gives 0.
        int mode = 0;
        if (VerifyType.MANUAL_INPUT.code.equals(verifyType)) {
            mode = 1;
        }else if (VerifyType.OCR_AUTH.code.equals(verifyType)) {
            mode = 2;
        }else if (VerifyType.NFC_AUTH.code.equals(verifyType)) {
            mode = 3;
        }
        return mode;
    }

    @Override
    public IdCardTelCacheDto checkLocalCache(Realm realm,String tel){
        if (StringUtils.isEmpty(tel)){
            return null;
        }
        // Unlike checkLocalCacheInGivenTime, the time point is not passed in but taken from
        // AuthUtil.getExpiredTimePoint.
        long currentTime = AuthUtil.getExpiredTimePoint();
        IdCardTelCacheDto dto = idCardTelCacheDtoDao.queryByTelInGivenTime(realm, tel,currentTime);
        return dto;
    }

    @Override
    public IdCardTelCacheDto checkLocalCacheInGivenTime(Realm realm,String tel,long timePoint){
        if (StringUtils.isEmpty(tel)){
            return null;
        }
        IdCardTelCacheDto dto = idCardTelCacheDtoDao.queryByTelInGivenTime(realm, tel,timePoint);
        return dto;
    }
}
