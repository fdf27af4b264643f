package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

//==========================================================================================
// Class GifDecoder -- performs GIF decoding.
//==========================================================================================

public final class GifDecoder {
    /**
     * read() returns one of these. Any status other than OK stops further parsing.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_OPEN_ERROR = 2;

    public DataInputStream input;
    public int status;
    public int logicalWidth;
    public int logicalHeight;
    public boolean hasGlobalColorTable;
    public int globalColorTableSize;
    public int[] globalColorTable;
    public int[] localColorTable;
    public int[] activeColorTable;
    public int bgColorIndex;
    public int bgColor;
    public int previousBgColor;
    public int localColorTableSize;
    public int frameLeft;
    public int frameTop;
    public int frameWidth;
    public int frameHeight;
    public boolean hasLocalColorTable;
    public boolean interlaced;
    public int prevLeft;
    public int prevTop;
    public int prevWidth;
    public int prevHeight;
    /**
     * Static, so every GifDecoder instance shares them. currentFrame is the frame being composed
     * and previousFrame is the last finished one.
     */
    public static Image currentFrame;
    public static Image previousFrame;
    public byte[] blockBuffer = new byte[256]; // current data block
    public int blockSize = 0; // block size
    public int disposalMethod = 0;
    public int prevDisposal = 0;
    public boolean transparencyFlag = false; // use transparent color
    public int frameDelay = 0; // delay in milliseconds
    public int transparentIndex; // transparent colour index
    
    public short[] prefixTable; // LZW decoder working arrays
    public byte[] suffixTable; // LZW decoder working arrays
    public byte[] pixelStack;
    public byte[] pixelIndices;
    
    public int[] framePixels;
    public int[] previousPixels;

    public Vector frames; // frames read from current file
    public int frameCount;

    /**
     * Can only be run after the file has been read into the decoder.
     *
     * @param frame
     * @return
     */
    public final int getFrameDelay(int frame) {
        // Returns -1 for an index outside 0..frameCount-1. Also overwrites the frameDelay field.
        frameDelay = -1;

        if ((frame >= 0) && (frame < frameCount)) {
            frameDelay = ((Frame) frames.elementAt(frame)).delay;
        }

        return frameDelay;
    }

    public final Image getFirstFrame() {
        return getFrame(0);
    }

    /**
     * Draws next frame image.
     */
    private void drawFrame() {
        try {
            // The base pixels come from currentFrame, which readImageDescriptor has just set to a
            // new blank image.
            framePixels = new int[logicalWidth * logicalHeight];
            currentFrame.getRGB(framePixels, 0, logicalWidth, 0, 0, logicalWidth, logicalHeight);
        }
        catch (Exception ex) {
        }

        // undraw according to the previous frame's disposal method
        if (prevDisposal > 0) {
            // restore old frame
            if (prevDisposal == 3) {
                // frameCount already counts the frame being drawn, so the restore target is two
                // frames back: e.g. drawing the third frame restores frame 0. For the second frame
                // nothing is restored and the blank base stays.
                int nonCurrentFrame = frameCount - 2;
                if (nonCurrentFrame > 0) {
                    previousFrame = getFrame(nonCurrentFrame - 1);
                }
                else {
                    previousFrame = null;
                }
            }

            if (previousFrame != null) {
                try {
                    previousPixels = new int[logicalWidth * logicalHeight];
                    previousFrame.getRGB(previousPixels, 0, logicalWidth, 0, 0, logicalWidth, logicalHeight);
                }
                catch (Exception ex) {
                }

                // Disposal 1, and 0 (which readGraphicControl turns into 1), keep the previous
                // frame in full.
                System.arraycopy(previousPixels, 0, framePixels, 0, logicalWidth * logicalHeight);

                // Disposal 2 also clears the previous frame's rectangle to its background colour,
                // or to 0 when transparency is on, clipped to the logical screen like the drawing.
                if (prevDisposal == 2) {
                    int bgTemp = 0;

                    if (transparencyFlag == false) {
                        bgTemp = previousBgColor;
                    }

                    for (int k = 0; k < prevHeight && prevTop + k < logicalHeight; k++) {
                        int startPos = (prevTop + k) * logicalWidth + prevLeft;
                        int endPos = Math.min(startPos + prevWidth, (prevTop + k + 1) * logicalWidth);

                        for (int i = startPos; i < endPos; i++) {
                            framePixels[i] = bgTemp;
                        }
                    }
                }
            }
        }

        int pass = 1;
        int inc = 8;
        int iline = 0;

        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. E.g. a height of 10 fills rows 0, 8, 4, 2, 6, 1, 3, 5, 7,
        // 9.
        for (int i = 0; i < frameHeight; i++) {
            int line = i;

            if (interlaced) {
                // A pass that starts below the frame, as in frames of 2 to 4 rows, is passed over.
                while (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                    case 2:
                        iline = 4;
                        break;
                    case 3:
                        iline = 2;
                        inc = 4;
                        break;
                    case 4:
                        iline = 1;
                        inc = 2;

                    default:
                    }
                }

                line = iline;
                iline += inc;
            }

            line += frameTop;

            // Rows below the logical screen are skipped. Each row is clipped at the right edge of
            // the logical screen.
            if (line < logicalHeight) {
                int k = line * logicalWidth;
                int dx = k + frameLeft;
                int dlim = dx + frameWidth;

                if ((k + logicalWidth) < dlim) {
                    dlim = k + logicalWidth;
                }

                int sx = i * frameWidth;

                // fill line in image with pixels from scan line
                while (dx < dlim) {
                    // map colour pixel to RGB
                    int index = pixelIndices[sx++] & 0xff;
                    int col = activeColorTable[index];

                    // Here 0 means no colour. readImageDescriptor zeroes the transparent entry,
                    // and readColorTable leaves entries past the table size at 0. Real colours
                    // carry full alpha, so opaque black still draws.
                    if (col != 0x000000) {
                        framePixels[dx] = col;
                    }

                    dx++;
                }
            }
        }

        // processAlpha is false, so the composed frame is fully opaque.
        currentFrame = Image.createRGBImage(framePixels, logicalWidth, logicalHeight, false);
    }

    /**
     * Gets the specified frame.
     *
     * @param frame index
     * @return
     */
    public final Image getFrame(int frame) {
        Image image = null;

        if ((frame >= 0) && (frame < frameCount)) {
            image = ((Frame) frames.elementAt(frame)).image;
        }

        return image;
    }

    /**
     * Reads GIF image from passed stream.
     *
     * @param InputStream containing GIF file
     * @return read status code (0 = no errors)
     */
    public final int read(InputStream inputStream) {
        // Clears frames, status and the last frame's disposal so one decoder can read another file.
        // The stream is closed whatever the outcome.
        init();
        if (inputStream != null) {
            if (inputStream instanceof DataInputStream) {
                input = (DataInputStream) inputStream;
            }
            else {
                input = new DataInputStream(inputStream);
            }
            readFileHeader();
            if (!hasError()) {
                readFrames();

                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        }
        else {
            status = STATUS_OPEN_ERROR;
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch (IOException ex) {
        }

        return status;
    }

    /**
     * Decodes the current frame's LZW data into pixelIndices, one colour index per pixel, row by
     * row.
     */
    private void decodeLzw() {
        // initialize GIF data stream decoder
        int width = frameWidth;
        int height = frameHeight;
        int npix = width * height;

        // Working arrays are kept between frames and are only grown when too small.
        if ((pixelIndices == null) || (pixelIndices.length < npix)) {
            pixelIndices = new byte[npix]; // allocate new pixel array
        }

        if (prefixTable == null) {
            // GIF codes are at most 12 bits, so the tables have 4096 entries. The stack has one
            // spare slot for the extra pixel pushed with a full string.
            prefixTable = new short[4096];
        }

        if (suffixTable == null) {
            suffixTable = new byte[4096];
        }

        if (pixelStack == null) {
            pixelStack = new byte[4097];
        }

        int code;
        int inCode;
        int dataSize = readByte();

        // E.g. a code size byte of 8 gives clear 256, end 257, first free code 258, and 9-bit
        // codes.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1; // end of information
        int available = clear + 2;
        int oldCode = -1;

        // number of bits per code
        int codeSize = dataSize + 1;

        // create code mask
        int codeMask = (1 << codeSize) - 1;

        // Clear code table.
        for (code = 0; code < clear; code++) {
            prefixTable[code] = 0; // no successor codes
            suffixTable[code] = (byte) code; // original pixel values
        }

        // buffer block pointer
        int bi = 0;

        // pixel index pointer
        int pi = 0;

        // top of stack pointer
        int top = 0;
        int first = 0;
        int count = 0;
        int bits = 0;
        int datum = 0;
        int newPixelsCounter = 0;

        while (newPixelsCounter < npix) {
            // pop a value from the pixel stack
            if (top == 0) {
                if (bits < codeSize) {
                    // get the next byte
                    if (count == 0) {
                        // load the next block
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }

                        bi = 0;
                    }

                    // Codes are packed least significant bit first, so each new byte goes above
                    // the bits already held.
                    datum += (blockBuffer[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                // get the next code
                code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                // interpret the code
                if ((code > available) || (code == endOfInformation)) {
                    break;
                }

                if (code == clear) {
                    // reset decoder
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }

                // The first code after a clear is output as is and adds no table entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffixTable[code];
                    oldCode = code;
                    first = code;
                    continue;
                }

                inCode = code;

                // This is the code being defined right now. Its string is the previous string plus
                // that string's first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }

                while (code > clear) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }

                first = suffixTable[code] & 0xff;

                // add a new string to the string table
                if (available >= 4096) {
                    break;
                }

                pixelStack[top++] = (byte) first;
                prefixTable[available] = (short) oldCode;
                suffixTable[available] = (byte) first;
                available++;

                // Code width grows when the next free code reaches a power of two: e.g. at 512 the
                // width goes from 9 to 10 bits and the mask from 511 to 1023.
                if (((available & codeMask) == 0) && (available < 4096)) {
                    codeSize++;
                    codeMask += available;
                }

                oldCode = inCode;
            }

            // pop a pixel off the pixel stack
            top--;
            pixelIndices[pi++] = pixelStack[top];
            newPixelsCounter++;
        }

        // Pixels not reached because of short or bad data get index 0.
        for (int i = pi; i < npix; i++) {
            pixelIndices[i] = 0; // clear missing pixels
        }
    }

    /**
     * Determines if file was correctly read.
     *
     * @return true if an error was encountered during reading/decoding
     */
    private boolean hasError() {
        return status != STATUS_OK;
    }

    /**
     * Initializes or re-initializes reader
     */
    private void init() {
        status = STATUS_OK;
        frameCount = 0;
        prevDisposal = 0;
        frames = new Vector();
        globalColorTable = null;
        localColorTable = null;
    }

    /**
     * Reads single byte from input stream.
     */
    private int readByte() {
        int value = 0;

        try {
            // At end of stream this returns -1 without changing status. readFrames then treats
            // that -1 as an unknown block.
            value = input.read();
        }
        catch (IOException ex) {
            status = STATUS_FORMAT_ERROR;
        }

        return value;
    }

    /**
     * Reads next variable length block from input.
     *
     * @return number of bytes stored in "buffer"
     */
    private int readBlock() {
        // A block is a length byte (0 to 255) followed by that many bytes. Length 0 ends a
        // sequence of blocks.
        blockSize = readByte();

        int n = 0;

        if (blockSize > 0) {
            try {
                int count = 0;

                // read may return fewer bytes than asked, so the loop repeats until the block is
                // full or the stream ends.
                while (n < blockSize) {
                    count = input.read(blockBuffer, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            }
            catch (IOException ex) {
            }

            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }

        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     *
     * @param ncolors int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    private int[] readColorTable(int ncolors) {
        // E.g. 256 colours take 768 bytes, three per colour in red, green, blue order.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;

        try {
            for (n = 0; n < nbytes; n++) {
                c[n] = input.readByte();
            }
        }
        catch (IOException ex) {
        }

        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        }
        else {
            // Entries past ncolors stay 0, which drawFrame treats as transparent.
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;

            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }

        return tab;
    }

    /**
     * Main file parser.  Reads GIF content blocks.
     */
    private void readFrames() {
        // read GIF file content blocks
        boolean done = false;

        // Reads blocks until the trailer or the first error.
        while (!(done || hasError())) {
            int code = readByte();

            switch (code) {
            case 0x2C: // image separator
                readImageDescriptor();
                break;
            case 0x21: // extension
                code = readByte();
                switch (code) {
                case 0xf9: // graphics control extension
                    readGraphicControl();
                    break;
                case 0xff: // application extension
                    readBlock();
                    // The first block's first 11 bytes name the application. Both branches then
                    // consume the remaining blocks.
                    String app = "";
                    for (int i = 0; i < 11; i++) {
                        app += (char) blockBuffer[i];
                    }
                    if (app.equals("NETSCAPE2.0")) {
                        readLoopExtension();
                    }
                    else {
                        skipBlocks(); // don't care
                    }
                    break;
                default: // uninteresting extension
                    skipBlocks();
                }
                break;
            case 0x3b: // terminator
                done = true;
                break;
            case 0x00: // bad byte, but keep going and see what happens
                break;
            default:
                status = STATUS_FORMAT_ERROR;
            }
        }
    }

    /**
     * Reads Graphics Control Extension values.
     */
    private void readGraphicControl() {
        // block size
        readByte();
        // Disposal is bits 2 to 4 and transparency is bit 0. The delay arrives in hundredths of a
        // second: e.g. 10 becomes 100 ms. These values stay in effect for later frames until the
        // next graphic control extension.
        int packed = readByte(); // packed fields
        disposalMethod = (packed & 0x1c) >> 2; // disposal method
        if (disposalMethod == 0) {
            disposalMethod = 1; // elect to keep old image if discretionary
        }
        transparencyFlag = (packed & 1) != 0;
        // delay in milliseconds
        frameDelay = readShort() * 10;
        // transparent color index
        transparentIndex = readByte();
        // block terminator
        readByte();
    }

    /**
     * Reads GIF file header information.
     */
    private void readFileHeader() {
        String id = "";

        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }

        // Only the GIF prefix is checked. The version characters are not.
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        readLogicalScreen();

        if (hasGlobalColorTable && !hasError()) {
            globalColorTable = readColorTable(globalColorTableSize);
            // bgColorIndex is 0..255 and a read table always has 256 entries, so this lookup stays
            // in range. A cut table is null, and readColorTable has set the format error.
            if (globalColorTable != null) {
                bgColor = globalColorTable[bgColorIndex];
            }
        }
    }

    /**
     * Reads next frame image.
     */
    private void readImageDescriptor() {
        // image position & size
        frameLeft = readShort();
        frameTop = readShort();
        frameWidth = readShort();
        frameHeight = readShort();

        // The low three bits give a table size of 2 << n: e.g. 7 gives 256 colours.
        int packed = readByte();

        hasLocalColorTable = (packed & 0x80) != 0;
        // true if lct present
        interlaced = (packed & 0x40) != 0; // true if image is interlaced

        // 3 - sort flag
        // reserved
        // determine table size
        localColorTableSize = 2 << (packed & 7);

        // read local color table
        if (hasLocalColorTable) {
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        }
        else {
            activeColorTable = globalColorTable;

            // With the global table, a background colour that is also the transparent index
            // becomes 0.
            if (bgColorIndex == transparentIndex) {
                bgColor = 0x000000;
            }
        }

        int savedTransparentColor = 0;

        // The transparent entry is zeroed so drawFrame skips those pixels. The old value is put
        // back after drawing, because the global table is shared by later frames. With no table the
        // check below reports the format error.
        if (transparencyFlag && activeColorTable != null) {
            savedTransparentColor = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0x000000;
        }

        if (activeColorTable == null) {
            status = STATUS_FORMAT_ERROR;
        }

        if (hasError()) {
            return;
        }

        decodeLzw();
        skipBlocks();

        if (hasError()) {
            return;
        }

        // Raised before drawFrame, whose disposal 3 lookup relies on frameCount counting this
        // frame.
        frameCount++;
        // A blank image. drawFrame reads it as its base and then replaces currentFrame with the
        // composed frame.
        currentFrame = Image.createImage(logicalWidth, logicalHeight);
        drawFrame();
        frames.addElement(new Frame(currentFrame, frameDelay));

        if (transparencyFlag) {
            activeColorTable[transparentIndex] = savedTransparentColor;
        }

        saveFrameState();
    }

    /**
     * Reads Logical Screen Descriptor.
     */
    private void readLogicalScreen() {
        // Sizes are little-endian 16-bit values: e.g. bytes 0x40 0x01 give 320.
        logicalWidth = readShort(); // logical screen size
        logicalHeight = readShort();

        int packed = readByte();

        hasGlobalColorTable = (packed & 0x80) != 0;
        // global color table flag
        // 3 - color resolution

        globalColorTableSize = 2 << (packed & 7);
        bgColorIndex = readByte(); // background color index

        readByte(); // pixel aspect ratio
        // end logical screen
    }

    /**
     * Skips the blocks of the Netscape looping extension.
     */
    private void readLoopExtension() {
        // Consumes all sub-blocks. The loop count itself is not kept.
        do {
            readBlock();
        }
        while ((blockSize > 0) && !hasError());
    }

    /**
     * Saves current frame state for use with next frame.
     */
    private void saveFrameState() {
        // Recorded so the next frame can undo this one according to this frame's disposal method.
        prevDisposal = disposalMethod;
        prevLeft = frameLeft;
        prevTop = frameTop;
        prevWidth = frameWidth;
        prevHeight = frameHeight;
        previousFrame = currentFrame;
        previousBgColor = bgColor;
        // Each frame reads its own local table or falls back to the global one.
        localColorTable = null;
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    private void skipBlocks() {
        do {
            readBlock();
        }
        while ((blockSize > 0) && !hasError());
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    private int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }
}
