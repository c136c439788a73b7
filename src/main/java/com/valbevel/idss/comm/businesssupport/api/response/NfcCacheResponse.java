/*
 * Maps a reply in which the "success" key fills the Status string, "errorMessage" fills the error
 * text and "obj" is kept as a raw string, all read through getters only. The inner IDInformation
 * type separately maps an ID card number and name from "idCardNo" and "idCardName".
 */
package com.valbevel.idss.comm.businesssupport.api.response;

import com.google.gson.annotations.SerializedName;

public class NfcCacheResponse {
    @SerializedName("success")
    private String Status;

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("obj")
    private String idInformation;

    public class IDInformation{
        @SerializedName("idCardNo")
        private String idCardNo;

        @SerializedName("idCardName")
        private String idCardName;

        public String getIdCardName() {
            return idCardName;
        }

        public String getIdCardNo() {
            return idCardNo;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIdInformation() {
        return idInformation;
    }

    public String getStatus() {
        return Status;
    }
}
