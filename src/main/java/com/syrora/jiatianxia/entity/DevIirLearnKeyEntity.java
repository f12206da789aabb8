/*
 * Holds nine int settings for one learnable key: keyId, keyValue, keyType, keyHow, uiTag, uiType,
 * showTv, rightShow and threeKeyId. All are primitives, so unset fields read as 0, except keyHow,
 * which starts at 2. The final setter parameters only stop the parameter being reassigned inside
 * the setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class DevIirLearnKeyEntity implements Serializable {

    private int showTv;
    /**
     * The only field with a non-zero default. A new instance reports keyHow 2 until setKeyHow
     * changes it, so callers cannot treat 0 as the unset value here.
     */
    private int keyHow = 2;
    private int keyType;
    private int keyId;
    private int keyValue;

    private int uiTag;
    private int uiType;
    private int rightShow;
    private int threeKeyId;

    public int getKeyId() {
        return this.keyId;
    }

    public void setKeyId(final int keyId) {
        this.keyId = keyId;
    }

    public int getKeyValue() {
        return this.keyValue;
    }

    public void setKeyValue(final int keyValue) {
        this.keyValue = keyValue;
    }

    public int getUiTag() {
        return this.uiTag;
    }

    public void setUiTag(final int uiTag) {
        this.uiTag = uiTag;
    }

    public int getKeyHow() {
        return this.keyHow;
    }

    public void setKeyHow(final int keyHow) {
        this.keyHow = keyHow;
    }

    public int getUiType() {
        return this.uiType;
    }

    public void setUiType(final int uiType) {
        this.uiType = uiType;
    }

    public int getShowTv() {
        return this.showTv;
    }

    public void setShowTv(final int showTv) {
        this.showTv = showTv;
    }

    public int getKeyType() {
        return this.keyType;
    }

    public void setKeyType(final int keyType) {
        this.keyType = keyType;
    }

    public int getThreeKeyId() {
        return this.threeKeyId;
    }

    public void setThreeKeyId(final int threeKeyId) {
        this.threeKeyId = threeKeyId;
    }

    public int getRightShow() {
        return this.rightShow;
    }

    public void setRightShow(final int rightShow) {
        this.rightShow = rightShow;
    }
}
