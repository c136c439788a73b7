package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.businesssupport.dao.AuthedDeliverDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

import java.util.UUID;

public class AuthedDeliverModelImpl implements AuthedDeliverModel {

    @Override
    public boolean insertAuthedDeliver(String deliverName, String deliverTel) {
        // An empty name or phone returns false before any Realm is opened, so nothing has to be
        // released.
        if (StringUtils.isEmpty(deliverName) || StringUtils.isEmpty(deliverTel)) {
            return false;
        }
        Realm idssRealm = RealmManager.getInstance().getIdssRealm();
        AuthedDeliverDtoDao dao = new AuthedDeliverDtoDao(AuthedDeliverDto.class);

        // A record with the same name and phone returns false, so callers cannot tell a skipped
        // duplicate from a failed insert.
        if (dao.queryDtoByNameAndTel(idssRealm, deliverName, deliverTel) != null) {
            //有记录了，就不插入了
            IDssLogUtils.d("关键步骤==>大客户集收时插入本地缓存：本地已经有这条数据,name=%s,tel=%s", deliverName, deliverTel);
            return false;
        }

        AuthedDeliverDto authedDeliverDto = new AuthedDeliverDto();
        // Each new row gets a random UUID key and the current time in milliseconds as its
        // timestamp.
        authedDeliverDto.setUuid(UUID.randomUUID().toString());
        authedDeliverDto.setDeliverTel(deliverTel);
        authedDeliverDto.setDeliverName(deliverName);
        authedDeliverDto.setTimeStamp(System.currentTimeMillis());

        boolean insertItem = dao.insertItem(idssRealm, authedDeliverDto);

        RealmManager.getInstance().releaseRealm(idssRealm, false);

        return insertItem;
    }
}
