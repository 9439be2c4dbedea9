/*
 * Buffers the whole GIF in memory. start writes the signature; addFrame appends each frame's
 * control extension, image descriptor, local colour table and LZW data in 255-byte sub-blocks;
 * finish adds the trailer and copies the buffer to the stream. The first frame also writes the
 * logical screen and, when set, the loop extension, so setRepeat must come before it.
 */
package com.beldenia.emoticon.module.diy.gif.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes frames as a GIF89a: each frame with its delay and its own 256-colour table, the pixels
 * LZW-coded, and a loop count when setRepeat was called. The GIF reaches the stream on finish().
 */
public class AnimatedGifEncoder {

    private OutputStream out;
    private final ByteArrayOutputStream gif = new ByteArrayOutputStream();
    private int repeat = -1;
    /**
     * Frame delay in hundredths of a second, the GIF unit, used by every frame added after it is
     * set.
     */
    private int delay;

    // LZW state
    private ByteArrayOutputStream codes;
    /**
     * Pending code bits (lowest first) and their count, the current code width and the next free
     * code; lzw resets all of them for each frame.
     */
    private int bits;
    private int bitCount;
    private int codeSize;
    private int nextCode;

    public void start(OutputStream os) {
        out = os;
        gif.writeBytes("GIF89a".getBytes());
    }

    // 0 loops forever, -1 (the default) plays once.
    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void setDelay(int ms) {
        // 125 ms is 12.5 hundredths, rounded to 13.
        delay = Math.round(ms / 10f);
    }

    public void addFrame(Bitmap frame, boolean recycle) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (recycle) {
            frame.recycle();
        }
        // The frame's own colours when it has at most 256, else 3-3-2 bits of red, green and blue.
        HashMap<Integer, Integer> index = new HashMap<>();
        // Stops at the 257th distinct colour; alpha is ignored.
        for (int i = 0; i < argb.length && index.size() <= 256; i++) {
            index.putIfAbsent(argb[i] & 0xFFFFFF, index.size());
        }
        boolean exact = index.size() <= 256;
        byte[] table = new byte[768];
        for (int i = 0; i < 768; i++) {
            int color = i / 3;
            // Each entry is the middle of its 3-3-2 bin: entry 241 (bits 111 100 01) is red 240,
            // green 144, blue 96.
            table[i] = (byte) (i % 3 == 0 ? (color >> 5) * 32 + 16 : i % 3 == 1 ? (color >> 2 & 7) * 32 + 16 : (color & 3) * 64 + 32);
        }
        if (exact) {
            index.forEach((color, at) -> {
                table[at * 3] = (byte) (color >> 16);
                table[at * 3 + 1] = (byte) (color >> 8);
                table[at * 3 + 2] = color.byteValue();
            });
        }
        byte[] pixels = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // 0xFF8040 maps to 224 | 16 | 1 = 241, so red and green land within 16 of the original
            // and blue within 32.
            pixels[i] = exact ? index.get(c & 0xFFFFFF).byteValue() : (byte) ((c >> 16 & 0xE0) | (c >> 11 & 0x1C) | (c >> 6 & 3));
        }

        // Only the 6 signature bytes come before the first frame, so start must be called first.
        if (gif.size() == 6) {
            // first frame: a logical screen of its size with no global colour table, the loop count
            writeShorts(width, height, 0);
            gif.write(0);
            if (repeat >= 0) {
                gif.writeBytes(new byte[]{0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1});
                writeShorts(repeat);
                gif.write(0);
            }
        }
        gif.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShorts(delay, 0);
        gif.write(0x2C);
        writeShorts(0, 0, width, height);
        // Local table flag with size field 7: 2^8 = 256 entries, the 768 bytes below.
        gif.write(0x87);
        gif.writeBytes(table);
        gif.write(8);
        byte[] data = lzw(pixels);
        // 600 bytes go out as blocks of 255, 255 and 90, each after its length byte.
        for (int at = 0; at < data.length; at += 255) {
            gif.write(Math.min(255, data.length - at));
            gif.write(data, at, Math.min(255, data.length - at));
        }
        gif.write(0);
    }

    public void finish() {
        gif.write(0x3B);
        try {
            gif.writeTo(out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Greedy LZW: prefix is the code of the longest string matched so far, and the dictionary key
     * is prefix code times 256 plus the next byte. The frame needs at least one pixel.
     */
    private byte[] lzw(byte[] pixels) {
        codes = new ByteArrayOutputStream();
        bits = 0;
        bitCount = 0;
        codeSize = 9;
        nextCode = 258;
        HashMap<Integer, Integer> dictionary = new HashMap<>();
        emit(256);
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++) {
            int key = prefix << 8 | pixels[i] & 0xFF;
            if (dictionary.containsKey(key)) {
                prefix = dictionary.get(key);
                continue;
            }
            emit(prefix);
            if (nextCode < 4096) {
                dictionary.put(key, nextCode++);
            } else {
                emit(256);
                dictionary.clear();
                nextCode = 258;
                codeSize = 9;
            }
            prefix = pixels[i] & 0xFF;
        }
        emit(prefix);
        emit(257);
        if (bitCount > 0) {
            codes.write(bits);
        }
        return codes.toByteArray();
    }

    // Writes a code, lowest bit first; the width grows where the decoder grows it too.
    private void emit(int code) {
        bits |= code << bitCount;
        for (bitCount += codeSize; bitCount >= 8; bitCount -= 8) {
            codes.write(bits);
            bits >>= 8;
        }
        // Grows after writing, once nextCode reaches 1 << codeSize. The code written while
        // nextCode is 512 is still 9 bits wide and the one after it 10; 12 is the cap.
        if (nextCode >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
    }

    private void writeShorts(int... values) {
        for (int value : values) {
            gif.write(value);
            gif.write(value >> 8);
        }
    }
}
