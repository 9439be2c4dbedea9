package com.beldenia.emoticon.module.diy.gif.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes frames as a GIF89a: each frame with its delay and its own 256-colour table, the pixels
 * LZW-coded, and a loop count when setRepeat was called.
 */
public class AnimatedGifEncoder {

    private OutputStream out;
    private boolean firstFrame = true;
    private int repeat = -1;
    private int delay = 0;

    private ByteArrayOutputStream codes;
    private int bitBuffer;
    private int bitCount;
    private int codeSize;
    private int nextCode;

    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        return write("GIF89a".getBytes());
    }

    /**
     * Number of times the GIF plays again: 0 loops forever, -1 (the default) plays it once.
     */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * Delay before the next frame, in milliseconds (stored in hundredths of a second).
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    /**
     * @param recycle whether the frame's bitmap is recycled once it is written; pass false to use
     *                it again afterwards.
     */
    public boolean addFrame(Bitmap frame, boolean recycle) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (recycle) {
            frame.recycle();
        }
        // The frame's own colours when it has at most 256 of them, else 3-3-2 bits of red, green
        // and blue.
        HashMap<Integer, Integer> index = new HashMap<>();
        for (int i = 0; i < argb.length && index.size() <= 256; i++) {
            if (!index.containsKey(argb[i] & 0xFFFFFF)) {
                index.put(argb[i] & 0xFFFFFF, index.size());
            }
        }
        boolean exact = index.size() <= 256;
        byte[] table = new byte[768];
        byte[] pixels = new byte[argb.length];
        if (exact) {
            for (Integer color : index.keySet()) {
                int at = index.get(color) * 3;
                table[at] = (byte) (color >> 16);
                table[at + 1] = (byte) (color >> 8);
                table[at + 2] = color.byteValue();
            }
        } else {
            for (int i = 0; i < 256; i++) {
                table[i * 3] = (byte) ((i >> 5) * 32 + 16);
                table[i * 3 + 1] = (byte) ((i >> 2 & 7) * 32 + 16);
                table[i * 3 + 2] = (byte) ((i & 3) * 64 + 32);
            }
        }
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            pixels[i] = exact ? index.get(c & 0xFFFFFF).byteValue() : (byte) ((c >> 16 & 0xE0) | (c >> 11 & 0x1C) | (c >> 6 & 3));
        }

        ByteArrayOutputStream frameBytes = new ByteArrayOutputStream();
        if (firstFrame) {
            // logical screen: the first frame's size, no global colour table
            writeShort(frameBytes, width);
            writeShort(frameBytes, height);
            frameBytes.write(new byte[]{0, 0, 0}, 0, 3);
            if (repeat >= 0) {
                frameBytes.write(new byte[]{0x21, (byte) 0xFF, 11}, 0, 3);
                frameBytes.write("NETSCAPE2.0".getBytes(), 0, 11);
                frameBytes.write(new byte[]{3, 1}, 0, 2);
                writeShort(frameBytes, repeat);
                frameBytes.write(0);
            }
            firstFrame = false;
        }
        // graphic control extension: no transparency, the delay
        frameBytes.write(new byte[]{0x21, (byte) 0xF9, 4, 0}, 0, 4);
        writeShort(frameBytes, delay);
        frameBytes.write(new byte[]{0, 0}, 0, 2);
        // image descriptor with a local table of 256 colours
        frameBytes.write(new byte[]{0x2C, 0, 0, 0, 0}, 0, 5);
        writeShort(frameBytes, width);
        writeShort(frameBytes, height);
        frameBytes.write(0x87);
        frameBytes.write(table, 0, table.length);
        frameBytes.write(8);
        byte[] data = lzw(pixels);
        for (int at = 0; at < data.length; at += 255) {
            int length = Math.min(255, data.length - at);
            frameBytes.write(length);
            frameBytes.write(data, at, length);
        }
        frameBytes.write(0);
        return write(frameBytes.toByteArray());
    }

    public boolean finish() {
        boolean ok = write(new byte[]{0x3B});
        try {
            out.flush();
        } catch (IOException e) {
            ok = false;
        }
        return ok;
    }

    private byte[] lzw(byte[] pixels) {
        final int clear = 256;
        codes = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        codeSize = 9;
        nextCode = 258;
        HashMap<Integer, Integer> dictionary = new HashMap<>();
        emit(clear);
        int prefix = pixels.length > 0 ? pixels[0] & 0xFF : 0;
        for (int i = 1; i < pixels.length; i++) {
            int key = prefix << 8 | pixels[i] & 0xFF;
            Integer code = dictionary.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(prefix);
            if (nextCode < 4096) {
                dictionary.put(key, nextCode++);
            } else {
                emit(clear);
                dictionary.clear();
                nextCode = 258;
                codeSize = 9;
            }
            prefix = pixels[i] & 0xFF;
        }
        emit(prefix);
        emit(clear + 1);
        if (bitCount > 0) {
            codes.write(bitBuffer);
        }
        return codes.toByteArray();
    }

    /**
     * Writes a code, least significant bit first. The width grows once the next free code no
     * longer fits, as the decoder does it one code later.
     */
    private void emit(int code) {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            codes.write(bitBuffer & 0xFF);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
        if (nextCode >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
    }

    private static void writeShort(ByteArrayOutputStream stream, int value) {
        stream.write(value & 0xFF);
        stream.write(value >> 8 & 0xFF);
    }

    private boolean write(byte[] bytes) {
        try {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
