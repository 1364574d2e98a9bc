// Stand-in for the ID card OCR SDK's obfuscated result class com.a.a.b.c.a. The OCR engine is not
// rebuilt: IDcardScanActivity reads the card side from the run's input and builds this result.
package com.a.a.b.c;

import java.io.Serializable;

/**
 * One recognised ID card side.
 */
public class a implements Serializable {
    private final byte[] charInfo;

    public a(byte[] charInfo) {
        this.charInfo = charInfo;
    }

    /**
     * GBK bytes of JSON: {"Name":{"value":..},"Sex":..,"Folk":..,"Birt":..,"Addr":..,"Num":..} for
     * the front, {"Issue":{"value":..},"Valid":..} for the back.
     */
    public byte[] getCharInfo() {
        return charInfo;
    }
}
