/*
 * Holds one shared SecureRandom, which ECDHHelper uses to draw private keys.
 */
package com.sf.security.dependence.cryptHelper;

import java.security.SecureRandom;

public class Rand {
    public static final SecureRandom om = new SecureRandom ( );
}
