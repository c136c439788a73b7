package com.sf.security.dependence.cryptHelper.elliptic;

import java.math.BigInteger;

/**
 * 素域 p 上曲线 y^2 = x^3 + ax + b 的参数及基点
 */
public interface ECParameters {

    BigInteger a();

    BigInteger b();

    BigInteger p();

    BigInteger generatorX();

    BigInteger generatorY();
}
