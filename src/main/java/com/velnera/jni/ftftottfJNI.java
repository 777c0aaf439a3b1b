/*
 * Wraps a native library and uses it to turn one font file into another. subsetFont reads the
 * whole source file into memory and passes it to ttfInitFTF, whose nonzero result is a context
 * handle shared by every later native call and released by ttfDoneFTF. The output is written in
 * order: the table block from ttfGetTables, then glyph data streamed through a fixed buffer, then
 * the loca block at a position the native side reports, and last the total glyph byte count
 * patched in at a second reported position.
 */
package com.velnera.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class ftftottfJNI {
    static{
          // A failed load is only printed; any native method called later then throws
          // UnsatisfiedLinkError.
          try {
              System.loadLibrary("ftftottf.android");
        } catch(UnsatisfiedLinkError e) {
              e.printStackTrace();
        } catch(Exception e) {
              e.printStackTrace();
        }
    }
    
    public native int ttfInitFTF(byte[] font);
    public native void ttfDoneFTF(int ctx);
    public native int ttfGetGlyphNum(int ctx);
    public native byte[] ttfGetTables(int ctx, int flag);
    public native byte[] ttfGetLoca(int ctx, int[] glyfOffset);
    public native int ttfGetGlyf(int ctx, byte[] buffer, int[] glyfLength);
    
    public final void subsetFont(String fontPath, String outputPath) {
        int ctx = 0;
        try {
            File file = new File(fontPath);
            FileInputStream input = new FileInputStream(file);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            ctx = ttfInitFTF(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A zero context, from a failed read or native init, skips all output and the ttfDoneFTF
        // call.
        if(ctx != 0) {
            // Each ttfGetGlyf call gets this 524288-byte buffer and reports through glyfLenBuf how
            // many bytes it filled.
            final int glyfBufSize = 512 * 1024;
            final int[] glyfLenBuf = new int[1];
            byte[] glyfBuf = new byte[glyfBufSize];
        
            File file = new File(outputPath);
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // An earlier, longer output would otherwise keep its trailing bytes.
                raf.setLength(0);
                byte[] retTables = ttfGetTables(ctx, 0);
                int retSize = retTables.length;
                
                if(retSize > 0) {
                    raf.write(retTables);
                }
                
                int glyphNum = ttfGetGlyphNum(ctx);
                int offset = 0;
                int glyfDataSize = 0;
                // copy the glyph data chunk by chunk until the native side reaches the glyph count
                while(offset < glyphNum) {
                    glyfLenBuf[0] = 0;
                    // The return value replaces offset rather than adding to it, so the loop ends
                    // when the native side returns a value of at least glyphNum.
                    offset = ttfGetGlyf(ctx, glyfBuf, glyfLenBuf);
                    if(glyfLenBuf[0] > 0) {
                        raf.write(glyfBuf, 0, glyfLenBuf[0]);
                    }
                    
                    glyfDataSize += glyfLenBuf[0];
                }
                
                // the native side fills in two file positions; the second one is where the loca data goes
                int[] tableOffsets = {0, 0};
                byte[] locaData = ttfGetLoca(ctx, tableOffsets);
                retSize = locaData.length;
                if(retSize > 0) {
                    raf.seek(tableOffsets[1]);
                    raf.write(locaData);
                }
                
                // the total glyph data size is written big-endian at the first position
                locaData = new byte[] {
                                                                        (byte)(glyfDataSize >> 24), 
                                                                        (byte)(glyfDataSize >> 16), 
                                                                        (byte)(glyfDataSize >> 8), 
                                                                        (byte)(glyfDataSize)
                                                                    };
                raf.seek(tableOffsets[0]);
                raf.write(locaData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when writing threw, because the catch above ends inside this block.
            ttfDoneFTF(ctx);
        }
    }
}
