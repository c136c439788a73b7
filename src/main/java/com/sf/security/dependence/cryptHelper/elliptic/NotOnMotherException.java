/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

/**
 * 点不在所给曲线上时抛出
 */
public class NotOnMotherException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotOnMotherException(String message) {
        super(message);
    }
}
