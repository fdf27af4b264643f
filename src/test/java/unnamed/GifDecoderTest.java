/*
 * Builds small GIF89a files byte by byte with header, control, image and palette, then read
 * appends the trailer and decodes them. Every test gets its own instance of this class and so a
 * fresh buffer and decoder. Within a test, gif.reset lets the same decoder read a second file,
 * which shows whether state carries over. read returns the decoder's status: 0 for a good file, 1
 * for a bad or cut stream, 2 for a null stream.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GifDecoder on GIFs that the test writes byte by byte. */
public class GifDecoderTest {
    /**
     * Colour indices 0 to 3 in every file map to red, green, blue and white, in this order.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
    private static final int[] PALETTE = {RED, GREEN, BLUE, WHITE};

    private final ByteArrayOutputStream gif = new ByteArrayOutputStream();
    private final GifDecoder decoder = new GifDecoder();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void job11FramesDelaysAndTransparency() {
        header(2, 2, true);
        // Delays are written in hundredths of a second, and the decoder reports them in
        // milliseconds: 10 gives 100 and 25 gives 250. Asking for frame 2, which does not exist,
        // gives -1.
        control(1, 10, -1);
        image(0, 0, 2, 2, false, false, 0, 1, 2, 3);
        control(0, 25, 3);
        // Index 3 is transparent in the second frame. Its first two pixels keep red and green, and
        // the last pixel, index 0, turns red.
        image(0, 0, 2, 2, false, false, 3, 3, 2, 0);
        assertEquals(0, read());
        assertEquals(2, decoder.frameCount);
        assertEquals(100, decoder.getFrameDelay(0));
        assertEquals(250, decoder.getFrameDelay(1));
        assertEquals(-1, decoder.getFrameDelay(2));
        assertPixels(decoder.getFirstFrame(), RED, GREEN, BLUE, WHITE);
        // the transparent pixels keep the first frame
        assertPixels(decoder.getFrame(1), RED, GREEN, BLUE, RED);
    }

    @Test
    public void disposalClearsToBackgroundOrRestoresAnEarlierFrame() {
        header(2, 2, true);
        // Frame 0 fills red and is cleared to the background (disposal 2). Frame 1 paints green at
        // (1, 1) and is restored afterwards (disposal 3). Frame 2 paints blue at (0, 0) over the
        // red that the restore brought back.
        control(2, 0, -1);
        image(0, 0, 2, 2, false, false, 0, 0, 0, 0);
        control(3, 0, -1);
        image(1, 1, 1, 1, false, false, 1);
        control(1, 0, -1);
        image(0, 0, 1, 1, false, false, 2);
        assertEquals(0, read());
        assertPixels(decoder.getFrame(1), WHITE, WHITE, WHITE, GREEN);
        assertPixels(decoder.getFrame(2), BLUE, RED, RED, RED);

        // a frame past the right edge clears only what is on the screen
        gif.reset();
        header(2, 2, true);
        control(1, 0, -1);
        image(0, 0, 2, 2, false, false, 0, 1, 2, 3);
        // The second frame reaches one column past the right edge, so only (1, 0) is cleared to
        // white. The blue at (0, 1) and the white at (1, 1) from frame 0 remain, and frame 2
        // paints green at (0, 0).
        control(2, 0, -1);
        image(1, 0, 2, 1, false, false, 0, 0);
        control(1, 0, -1);
        image(0, 0, 1, 1, false, false, 1);
        assertEquals(0, read());
        assertPixels(decoder.getFrame(2), GREEN, WHITE, BLUE, WHITE);

        // the next file starts on a blank screen
        gif.reset();
        header(2, 2, true);
        // Only (0, 0) is painted, so the other pixels must be the background, not the previous
        // file's pixels.
        image(0, 0, 1, 1, false, false, 0);
        assertEquals(0, read());
        assertPixels(decoder.getFirstFrame(), RED, WHITE, WHITE, WHITE);
    }

    @Test
    public void interlacedRowsWithALocalColourTable() {
        header(1, 8, false);
        // rows arrive in the order 0, 4, 2, 6, 1, 3, 5, 7
        image(0, 0, 1, 8, true, true, 0, 0, 2, 2, 1, 3, 1, 3);
        assertEquals(0, read());
        assertPixels(decoder.getFirstFrame(), RED, GREEN, BLUE, WHITE, RED, GREEN, BLUE, WHITE);
    }

    @Test
    public void statusForAMissingBadOrCutStream() {
        // The status codes: 2 for no stream, 1 for bytes that are not a GIF.
        assertEquals(2, decoder.read(null));
        assertEquals(1, decoder.read(new ByteArrayInputStream("PNG image".getBytes())));
        header(2, 2, true);
        image(0, 0, 2, 2, false, false, 0, 1, 2, 3);
        // The cut is taken before read adds the trailer, so it drops the last two LZW bytes and
        // the block terminator, and no frame is kept.
        byte[] cut = gif.toByteArray();
        assertEquals(1, decoder.read(new ByteArrayInputStream(cut, 0, cut.length - 3)));
        assertEquals(0, decoder.frameCount);
        // cut inside the global colour table
        assertEquals(1, decoder.read(new ByteArrayInputStream(cut, 0, 20)));
        // a transparent frame with no colour table
        gif.reset();
        header(2, 2, false);
        control(1, 0, 0);
        image(0, 0, 2, 2, false, false, 0, 1, 2, 3);
        assertEquals(1, read());
    }

    private int read() {
        // 0x3B is the GIF trailer that ends the file.
        gif.write(0x3B);
        return decoder.read(new ByteArrayInputStream(gif.toByteArray()));
    }

    private static void assertPixels(Image image, int... expected) {
        int[] rgb = new int[expected.length];
        // Pixels come back row by row. The alpha byte is masked off, so only the colours are
        // compared.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        assertArrayEquals(expected, rgb);
    }

    /**
     * After the "GIF89a" signature come the screen width and height. Packed byte 0x81 means a
     * global table with size field 1, which is 2^(1+1) = 4 colours. Index 3 (white) is the
     * background colour, and the aspect byte is 0.
     */
    private void header(int width, int height, boolean globalTable) {
        gif.write('G');
        gif.write('I');
        gif.write('F');
        gif.write('8');
        gif.write('9');
        gif.write('a');
        writeShort(width);
        writeShort(height);
        gif.write(globalTable ? 0x81 : 0);
        gif.write(3);
        gif.write(0);
        if (globalTable) {
            palette();
        }
    }

    /**
     * This is a graphic control extension. Disposal sits in bits 2 to 4 of the packed byte and bit
     * 0 flags transparency. A transparentIndex of -1 clears the flag and writes index 0.
     */
    private void control(int disposal, int delay, int transparentIndex) {
        gif.write(0x21);
        gif.write(0xF9);
        gif.write(4);
        gif.write(disposal << 2 | (transparentIndex >= 0 ? 1 : 0));
        writeShort(delay);
        gif.write(Math.max(transparentIndex, 0));
        gif.write(0);
    }

    private void image(int left, int top, int width, int height, boolean localTable, boolean interlaced,
            int... indices) {
        // The image descriptor gives the left, top, width and height. 0x81 adds a 4-colour local
        // table and 0x40 marks interlaced rows.
        gif.write(0x2C);
        writeShort(left);
        writeShort(top);
        writeShort(width);
        writeShort(height);
        gif.write((localTable ? 0x81 : 0) | (interlaced ? 0x40 : 0));
        if (localTable) {
            palette();
        }
        // The minimum code size 2 makes 4 the clear code and 5 the end code.
        gif.write(2);
        // 3-bit LZW codes: a clear code (4) before every two pixels keeps the code size, 5 ends
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i <= indices.length; i++) {
            int[] codes = i == indices.length ? new int[] {5} : i % 2 == 0 ? new int[] {4, indices[i]} : new int[] {indices[i]};
            for (int code : codes) {
                // Codes are packed from the low bit up, and a byte goes out once 8 bits are
                // waiting. For indices 0 and 1, the codes 4, 0 and 1 give 4 | 0<<3 | 1<<6 = 68
                // after 9 bits: 68 is written and 1 bit carries over.
                bits |= code << count;
                count += 3;
                while (count >= 8) {
                    data.write(bits & 0xFF);
                    bits >>= 8;
                    count -= 8;
                }
            }
        }
        // Any leftover bits fill a last, partly used byte.
        if (count > 0) {
            data.write(bits);
        }
        // All the data goes in one sub-block with a length byte, then the zero-length block ends
        // the image. This assumes the data stays under 256 bytes, which holds for these few
        // pixels.
        gif.write(data.size());
        gif.write(data.toByteArray(), 0, data.size());
        gif.write(0);
    }

    private void palette() {
        for (int colour : PALETTE) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so each shift picks out the
            // red, green or blue byte.
            gif.write(colour >> 16);
            gif.write(colour >> 8);
            gif.write(colour);
        }
    }

    private void writeShort(int value) {
        // GIF numbers are 16 bits, low byte first.
        gif.write(value);
        gif.write(value >> 8);
    }
}
