package com.valbevel.idss.comm.businesssupport.api.response;

/**
 * 安益递验证码验证响应
 */
public class AnyidiResponse extends ResponseDto {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String name;
        private String sex;
        private String idCard;
        private String phone;
        private String imgUrl;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getPhone() {
            return phone;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
