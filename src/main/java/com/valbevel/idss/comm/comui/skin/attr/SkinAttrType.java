/*
 * Each constant pushes one skin color onto a view. It reads the color from SkinManager's current
 * ResourceManager and, when that is null, uses the value SkinManager has saved. It then parses the
 * string with Color.parseColor. When both sources are null, the view is left unchanged.
 */
package com.valbevel.idss.comm.comui.skin.attr;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valbevel.idss.comm.comui.skin.ResourceManager;
import com.valbevel.idss.comm.comui.skin.SkinManager;

/**
 * 说明： 功能/模块：  枚举view的颜色属性
 */
public enum SkinAttrType {
    /**
     * "background" is kept in attrType and returned by getAttrType.
     */
    BACKGROUND("background") {
        @Override
        public void apply(View view) {
            ResourceManager manager = getResourceManager();
            String backgroundColor = manager.getBackgroundColor();
            if (backgroundColor == null) {
                backgroundColor = SkinManager.getInstance().getSavedBackgroundColor();
            }
            if (backgroundColor != null) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for a string it cannot parse.
                view.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        }
    },
    COLOR("textColor") {
        @Override
        public void apply(View view) {
            // Only a TextView has a text color, so any other view is skipped.
            if (!(view instanceof TextView)) {
                return;
            }
            ResourceManager manager = getResourceManager();
            String textColor = manager.getTextColor();
            if (textColor == null) {
                textColor = SkinManager.getInstance().getSavedTextColor();
            }
            if (textColor != null) {
                ((TextView) view).setTextColor(Color.parseColor(textColor));
            }
        }
    };

    private String attrType;

    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrType() {
        return attrType;
    }

    /**
     * 资源
     *
     * @return ResourceManager
     */
    public ResourceManager getResourceManager() {
        return SkinManager.getInstance().getResourceManager();
    }

    /**
     * 将皮肤属性应用到view
     *
     * @param view 目标view
     */
    public abstract void apply(View view);

}
