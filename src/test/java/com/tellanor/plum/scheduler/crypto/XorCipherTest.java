/*
 * Round-trips mixed-script text through XorCipher with the key "k3y": the cipher text must differ
 * from the input, and decrypt must restore it.
 */
package com.tellanor.plum.scheduler.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class XorCipherTest {

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        String text = "plum: 배너 广告";
        String cipher = XorCipher.encrypt(text, "k3y");
        assertNotEquals(text, cipher);
        assertEquals(text, XorCipher.decrypt(cipher, "k3y"));
    }
}
