/*
 * Stand-in for W32API of JNA's examples jar, which no registry serves: only the DWORD type
 * that SMSOperator passes to and gets back from the SMS modem library.
 */
package com.sun.jna.examples.win32;

import com.sun.jna.IntegerType;

public interface W32API {

    /** A 4-byte unsigned integer. */
    class DWORD extends IntegerType {
        public DWORD() {
            this(0);
        }

        public DWORD(long value) {
            super(4, value, true);
        }
    }
}
