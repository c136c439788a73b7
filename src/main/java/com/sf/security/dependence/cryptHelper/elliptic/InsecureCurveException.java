/*
 * A checked exception, so constructing an EllipticCurve must be caught or declared by callers.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

/**
 * 曲线参数退化（判别式为 0）时抛出
 */
public class InsecureCurveException extends Exception {

    private static final long serialVersionUID = 1L;

    public InsecureCurveException(String message) {
        super(message);
    }
}
