/*
 * Holds a byte array, tagged by its constructor with the single type BYTE.
 */
package com.oblarel.sketch_book.util;

public class MessageItem {

    byte[] data;

    TYPE type;

    public MessageItem(byte[] data) {
        this.data = data;
        type = TYPE.BYTE;
    }

    public TYPE getType() {
        return type;
    }

    enum TYPE {
        BYTE
    }
}
