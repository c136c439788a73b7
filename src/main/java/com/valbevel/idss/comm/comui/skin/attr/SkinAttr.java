/*
 * Binds one SkinAttrType; apply delegates straight to that type, so the behavior lives in the
 * enum.
 */
package com.valbevel.idss.comm.comui.skin.attr;

import android.view.View;

/**
 * 说明： 功能/模块：   换肤view的属性工共工具类
 */
public class SkinAttr {

    private SkinAttrType attrType;

    public SkinAttr(SkinAttrType attrType) {
        this.attrType = attrType;
    }

    public void apply(View view) {
        attrType.apply(view);
    }
}
