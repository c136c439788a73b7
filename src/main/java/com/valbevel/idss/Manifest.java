/*
 * Exposes one custom permission name as a string constant, AuthProvider.
 */
package com.valbevel.idss;

public final class Manifest {

    public static final class permission {
        public static final String AuthProvider = "com.valbevel.idss.AuthProvider";
    }
}
