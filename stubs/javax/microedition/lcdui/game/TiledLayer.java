package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for MIDP 2.0's TiledLayer, put before the emulator on the class path: MicroEmulator's
 * setStaticTileSet never stores the new image, so a re-tiled layer kept its old picture. Only the
 * members this app calls (static tiles; no animated tiles).
 */
public class TiledLayer extends Layer {
    private final int rows;
    private final int columns;
    private int[][] cells;
    private Image image;
    private int cellWidth;
    private int cellHeight;
    private int tileCount;

    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(0, 0, columns * tileWidth, rows * tileHeight, true);
        if (columns < 1 || rows < 1) {
            throw new IllegalArgumentException();
        }
        this.rows = rows;
        this.columns = columns;
        setStaticTileSet(image, tileWidth, tileHeight);
    }

    /**
     * Tiles count from 1, left to right and top to bottom in the image; 0 is an empty cell. The
     * cells are kept when the new set has at least as many tiles as the old one, else cleared.
     */
    public void setStaticTileSet(Image image, int tileWidth, int tileHeight) {
        if (tileWidth < 1 || tileHeight < 1 || image.getWidth() % tileWidth != 0
                || image.getHeight() % tileHeight != 0) {
            throw new IllegalArgumentException();
        }
        this.image = image;
        this.cellWidth = tileWidth;
        this.cellHeight = tileHeight;
        int oldCount = tileCount;
        tileCount = (image.getWidth() / tileWidth) * (image.getHeight() / tileHeight);
        if (cells == null || tileCount < oldCount) {
            cells = new int[rows][columns];
        }
        setSize(columns * tileWidth, rows * tileHeight);
    }

    public void setCell(int col, int row, int tileIndex) {
        if (tileIndex < 0 || tileIndex > tileCount) {
            throw new IndexOutOfBoundsException();
        }
        cells[row][col] = tileIndex;
    }

    public final void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        int perRow = image.getWidth() / cellWidth;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int tile = cells[row][col] - 1;
                if (tile >= 0) {
                    g.drawRegion(image, (tile % perRow) * cellWidth, (tile / perRow) * cellHeight,
                            cellWidth, cellHeight, 0, getX() + col * cellWidth,
                            getY() + row * cellHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
