/*
 * Package-private hooks that NfcHandler calls when its two message types arrive.
 */
package com.elmelix.unite.nfcayd;

import android.os.Message;

interface NfcResultInterface {
    void messageValidNfcButton();

    void messageReadIdCardFinish(Message msg);
}
