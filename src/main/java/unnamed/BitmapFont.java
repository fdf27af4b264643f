/*
 * Builds a text image from a font sheet laid out as a 16 by 8 grid of glyph cells. loadFont must
 * succeed first, since it sets the cell size renderText uses; renderText cuts each character's
 * cell out of the sheet, trims its transparent side columns with findLeftEdge and findRightEdge,
 * then joins the pieces side by side into one image with alpha.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
    private int glyphWidth;
    public int glyphHeight;
    private int sheetWidth;
    private Image fontImage;
    private MIDlet midlet;

    public BitmapFont(MIDlet midlet) {
        this.midlet = midlet;
        Display display = Display.getDisplay(this.midlet);
        Displayable current = display.getCurrent();

        if (current != null) {
            current.getWidth();
            current.getHeight();
        }

        // Cell size stays zero until loadFont succeeds.
        this.glyphWidth = 0;
        this.glyphHeight = 0;
        this.sheetWidth = 0;
    }

    public final boolean loadFont(String symbolImagePath) {
        boolean loaded = false;

        try {
            if (this.fontImage != null) {
                this.fontImage = null;
            }

            // If loading throws, fontImage is left null, the stack trace is printed and false is
            // returned.
            this.fontImage = Image.createImage(symbolImagePath);
            // The cell size comes from splitting the sheet into 16 columns and 8 rows; a 160 by 96
            // sheet gives cells 10 pixels wide and 12 tall.
            this.glyphHeight = this.fontImage.getHeight() / 8;
            this.glyphWidth = this.fontImage.getWidth() / 16;
            this.sheetWidth = 160;
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loaded;
    }

    public final Image renderText(String text) {
        // pre-create place holders
        Vector vImage = new Vector();
        Image cImage;
        int charIntValue, xSprite, ySprite;
        int width = 0;
        int x = 0;
        int y = 0;
        int rows = 0;
        int end = 0;
        int xOffset = 0;
        int glyphImageWidth = 0;
        int size = 0;
        int finalImageWidth = 0;
        int[] finalRgbData = null;
        int[] rgbData = null;

        int length = text.length();
        // An empty string yields null rather than an image.
        if (length <= 0)
            return null;

        xSprite = 0;
        ySprite = 0;
        width = 0;
        x = 0;
        y = 0;

        for (int i = 0; i < length; i++) {
            charIntValue = text.charAt(i);
            // Codes 33 to 125 map to cells counted from code 32, sixteen per row: 'A' (65) becomes
            // 33, so column 1, row 2, the cell at x = glyphWidth, y = 2 * glyphHeight.
            if ((charIntValue > 32) && (charIntValue <= 125)) {
                charIntValue -= 32;
                xSprite = charIntValue % 16;
                ySprite = charIntValue / 16;
                xSprite *= this.glyphWidth;
                ySprite *= this.glyphHeight;
                rows = this.glyphHeight;
                x = findLeftEdge(fontImage, xSprite, ySprite, this.glyphWidth, this.glyphHeight);
                y = ySprite;
                end = findRightEdge(fontImage, xSprite, ySprite, this.glyphWidth, this.glyphHeight);
                width = end - x;
            } else {
                // Any other character, the space included, copies the right half of the sheet's
                // first cell, glyphWidth / 2 pixels wide, as its piece.
                x = this.glyphWidth / 2;
                y = 0;
                rows = this.glyphHeight;
                width = this.glyphWidth / 2;
            }

            rgbData = new int[width * rows];
            // The pieces' widths add up to the output width; every piece is glyphHeight rows tall.
            finalImageWidth += width;
            fontImage.getRGB(rgbData, 0, width, x, y, width, rows);
            cImage = Image.createRGBImage(rgbData, width, rows, true);
            vImage.addElement(cImage);
        }

        size = vImage.size();
        xOffset = 0;
        finalRgbData = new int[finalImageWidth * this.glyphHeight];

        // For each row, the matching pixel row of every piece is appended in text order, so
        // xOffset walks finalRgbData row by row and ends at finalImageWidth * glyphHeight.
        for (int row = 0; row < rows; row++) {
            for (int i = 0; i < size; i++) {
                cImage = (Image) vImage.elementAt(i);
                glyphImageWidth = cImage.getWidth();
                rgbData = new int[glyphImageWidth];
                cImage.getRGB(rgbData, 0, glyphImageWidth, 0, row, glyphImageWidth, 1);

                for (int j = 0; j < glyphImageWidth; j++) {
                    finalRgbData[xOffset] = rgbData[j];
                    xOffset++;
                }
            }
        }

        return Image.createRGBImage(finalRgbData, finalImageWidth, this.glyphHeight, true);
    }

    /**
     * Returns the sheet x of the cell's first column holding any pixel with nonzero alpha, by
     * counting fully transparent columns from the left; with two empty leading columns in a cell
     * at sx = 20 it returns 22.
     */
    private static int findLeftEdge(Image image, int sx, int sy, int imgWidth, int imgHeight) {
        int i, offset;
        int edge = 0;
        boolean empty;
        int alpha;
        int[] rgbData = new int[imgWidth * imgHeight];

        image.getRGB(rgbData, 0, imgWidth, sx, sy, imgWidth, imgHeight);

        for (i = 0; i < imgWidth; i++) {
            empty = true;
            offset = i;

            for (int j = 0; j < imgHeight; j++) {
                // The shift is arithmetic, so opaque pixels give a negative value; only the test
                // against zero matters.
                alpha = (rgbData[offset] & 0xFF000000) >> 24;
                if (alpha != 0) {
                    empty = false;
                    break;
                }
                offset += imgWidth;
            }

            if (empty == true) {
                edge++;
            } else {
                break;
            }
        }

        return (edge + sx);
    }

    /**
     * Counts fully transparent columns from the right and returns sx + imgWidth minus that count:
     * one past the last opaque column.
     */
    private static int findRightEdge(Image image, int sx, int sy, int imgWidth, int imgHeight) {
        int i, offset;
        int edge = 0;
        boolean empty;
        int alpha;
        int[] rgbData = new int[imgWidth * imgHeight];

        image.getRGB(rgbData, 0, imgWidth, sx, sy, imgWidth, imgHeight);

        for (i = (imgWidth - 1); i >= 0; i--) {
            empty = true;
            offset = i;

            for (int j = 0; j < imgHeight; j++) {
                alpha = (rgbData[offset] & 0xFF000000) >> 24;
                if (alpha != 0) {
                    empty = false;
                    break;
                }
                offset += imgWidth;
            }

            if (empty == true) {
                edge++;
            } else {
                break;
            }
        }

        // For a 10-pixel cell at sx = 20 with three empty right columns this gives 27, so a piece
        // starting at 22 is 5 pixels wide.
        return (sx + imgWidth - edge);
    }
}
