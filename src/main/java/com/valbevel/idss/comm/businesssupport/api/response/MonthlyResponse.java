package com.valbevel.idss.comm.businesssupport.api.response;

/**
 * 月结客户验证响应
 */
public class MonthlyResponse extends ResponseDto {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String companyShortName;

        public String getCompanyShortName() {
            return companyShortName;
        }
    }
}
