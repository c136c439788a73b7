package com.valbevel.idss.authidentity.scatter;

/**
 * 数字证书认证
 */

public class AuthScatterActivityDigital extends AuthScatterActivity {
}
