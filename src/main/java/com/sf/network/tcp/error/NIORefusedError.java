/*
 * IOException signalling that the remote side refused the connection; it carries only a message.
 */
package com.sf.network.tcp.error;

import java.io.IOException;

/**
 *
 * 连接中被远端拒绝
 */

public class NIORefusedError extends IOException {

    private static final long serialVersionUID = 5559287849094878475L;

    public NIORefusedError(String message) {
        super(message);
    }
}
