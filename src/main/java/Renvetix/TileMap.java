/*
 * Scrolls a wrapping map of 8-pixel tiles through an offscreen buffer a tile or two larger than
 * the view. The buffer is a ring: the view's left tile column sits at buffer column firstCol and
 * later columns wrap around to column 0, with rows working the same way. scrollTo moves the view
 * and calls redraw, which repaints only stale buffer rows and columns, and paint unwraps the ring
 * onto the screen in up to four clipped blocks. init must run before setMap, and setMap before
 * scrolling or painting.
 */
package Renvetix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	
	byte[] mapData;
	int mapWidth, mapHeight;
	
	int tileX, tileY, pixelX, pixelY, viewWidth, viewHeight;
	
	Image buffer;
	Graphics graphics;
	
	/**
	 * cellCache holds the tile byte last drawn in each buffer cell; colCache and rowCache hold the
	 * map column and row last drawn into each buffer column and row, with -1 meaning stale.
	 */
	int[] cellCache;
	int[] colCache;
	int[] rowCache;
	int viewCols, viewRows, firstCol, firstRow;
	
	Image tileSheet;
	int tilesPerRow;
	
	public void init(int vwidth, int vheight) {
		pixelX = 0;
		pixelY = 0;
		viewWidth = vwidth;
		viewHeight = vheight;
		// One tile more than the view when its size divides by 8, two otherwise, so a view offset
		// by part of a tile stays covered: width 176 gives 23 columns, 180 gives 24.
		viewCols = vwidth / 8 + ((vwidth % 8 == 0) ? 1 : 2);
		viewRows = vheight / 8 + ((vheight % 8 == 0) ? 1 : 2);
		cellCache = new int[viewCols * viewRows];
		colCache = new int[viewCols];
		rowCache = new int[viewRows];
		buffer = Image.createImage(viewCols*8, viewRows*8);
		graphics = buffer.getGraphics();
	}
	
	public void setMap(byte[] map, int w, int h, Image sheet, int rc) {
		
		mapData = map;
		mapWidth = w;
		mapHeight = h;
		tileSheet = sheet;
		tilesPerRow = rc;
		tileX = 0;
		tileY = 0;
		firstCol = 0;
		firstRow = 0;
		
		// 256, which no tile byte holds, marks every cache entry stale so the first redraw paints
		// all cells.
		for (int i=0; i<cellCache.length; i++) {
			cellCache[i] = 256;
		}
		for (int i=0; i<colCache.length; i++) {
			colCache[i] = -1;
		}
		for (int i=0; i<rowCache.length; i++) {
			rowCache[i] = -1;
		}
		
		redraw(); 
	}
	
	public void scrollTo(int x, int y) {
		
		while (x < 0) x += mapWidth * 8;
		while (y < 0) y += mapHeight * 8;
		while (x >= mapWidth * 8) x -= mapWidth * 8;
		while (y >= mapHeight * 8) y -= mapHeight * 8;
		
		pixelX = x;
		pixelY = y;
		tileX = x / 8;
		tileY = y / 8;
		firstCol = (x / 8) % viewCols;
		firstRow = (y / 8) % viewRows;
		redraw();
	}
	
	public void scrollClamped(int x, int y) {
		if (x < 0) {
			x = 0;
		}
		else if (x >= mapWidth * 8 - viewWidth) {
			x = mapWidth * 8 - viewWidth - 1;
		}
		if (y < 0) {
			y = 0;
		}
		else if (y >= mapHeight * 8 - viewHeight) {
			y = mapHeight * 8 - viewHeight;
		}
		scrollTo(x, y);
	}
	
	public void centerOn(int x, int y) {
		scrollTo(x - viewWidth / 2, y - viewHeight / 2);
	}
	
	public void centerOnClamped(int x, int y) {
		scrollClamped(x - viewWidth / 2, y - viewHeight / 2);
	}
	
	private void redraw() {
		int cacheIndex = 0;
		// Before vc reaches firstCol, col counts on from baseCol; there, subtracting viewCols
		// switches to tileX. One pass adds and removes viewCols, so col is back at baseCol for the
		// next row.
		int baseCol = tileX + (viewCols - firstCol);
		int baseRow = tileY + (viewRows - firstRow);
		
		if (baseRow < 0) baseRow += mapHeight;
		if (baseRow >= mapHeight) baseRow -= mapHeight;
		if (baseCol < 0) baseCol += mapWidth;
		if (baseCol >= mapWidth) baseCol -= mapWidth;
		
		int col = baseCol, row = baseRow;
		for (int vr = 0; vr < viewRows; vr++) {	
			if (vr == firstRow) {
				if ((row -= viewRows) < 0) row += mapHeight;
			}
			if (rowCache[vr] != row) {
				rowCache[vr] = row;
				for (int vc = 0; vc < viewCols; vc++) {
					if (vc == firstCol) {
						if ((col -= viewCols) < 0) col += mapWidth;
					}
					int mapPos = row * mapWidth + col;
						
					if (cellCache[cacheIndex++] != mapData[mapPos]) {
						int tileIndex = mapData[mapPos];
						cellCache[cacheIndex-1] = tileIndex;
						// Bytes are signed, so byte -56 is tile 200; with 16 tiles per sheet row
						// that is sheet column 8, row 12, drawn 64 and 96 pixels up-left so the
						// clip shows just that tile.
						if (tileIndex < 0) tileIndex += 256;
						
						graphics.setClip(vc * 8, vr * 8, 8, 8);
						graphics.drawImage(tileSheet,vc * 8 - tileIndex % tilesPerRow * 8,vr * 8 - tileIndex / tilesPerRow * 8,Graphics.TOP | Graphics.LEFT);
						
					}
					col++;
					if (col >= mapWidth) {
						col -= mapWidth;
					}
				}
			}
			else {
				cacheIndex+=viewCols;
			}
			row++;
			if (row >= mapHeight) {
				row -= mapHeight;
			}
		}
		
		col = baseCol;
		row = baseRow;
		for (int vc = 0; vc < viewCols; vc++) {
			if (vc == firstCol) {
				if ((col -= viewCols) < 0) col += mapWidth;
			}
			if (colCache[vc] != col) {
				colCache[vc] = col;
				for (int vr = 0; vr < viewRows; vr++) {
					if (vr == firstRow) {
						if ((row -= viewRows) < 0) row += mapHeight;
					}
					int mapPos = row * mapWidth + col;
					int cachePos = vr * viewCols + vc;
					
					if (cellCache[cachePos] != mapData[mapPos]) {
						int tileIndex = mapData[mapPos];
						cellCache[cachePos] = tileIndex;
						if (tileIndex < 0) tileIndex += 256;
						
						graphics.setClip(vc * 8, vr * 8, 8, 8);
						graphics.drawImage(tileSheet,vc * 8 - tileIndex % tilesPerRow * 8,vr * 8 - tileIndex / tilesPerRow * 8,Graphics.TOP | Graphics.LEFT);
					
					}
					row++;
					if (row >= mapHeight) {
						row -= mapHeight;
					}
				}
			}
			col++;
			if (col >= mapWidth) {
				col -= mapWidth;
			}
		}
	}
	
	/**
	 * Takes tile coordinates; a tile inside the buffered window gets its buffer column and row
	 * marked stale, so the next redraw compares it with mapData again. With firstCol 5,
	 * colCache[5] 40 and 23 columns, x 60 gives 25, wrapped to column 2.
	 */
	public void invalidateCell(int x, int y) {
		if (colCache[firstCol] > x) return;
		if (colCache[firstCol] + viewCols <= x) return;
		if (rowCache[firstRow] > y) return;
		if (rowCache[firstRow] + viewRows <= y) return;
		
		int updated = x - colCache[firstCol] + firstCol;
		if (updated >= viewCols) updated -= viewCols;
		colCache[updated] = -1;
		updated = y - rowCache[firstRow] + firstRow;
		if (updated >= viewRows) updated -= viewRows;
		rowCache[updated] = -1;
	}
	
	public void drawTo(Image dest) {
		paint(dest.getGraphics());
	}
	
	public void paint(Graphics g) {
		
		// With 23 columns, firstCol 20, oxt 3 and a 176-pixel view, rightWidth is 21 and leftWidth
		// 155: dx -163 puts buffer column 20 at the screen's left edge, and buffer column 0 starts
		// at x 21.
		int oxt = pixelX % 8;
		int oyt = pixelY % 8;
		int rightWidth = (viewCols - firstCol) * 8 - oxt;
		int bottomHeight = (viewRows - firstRow) * 8 - oyt;
		int leftWidth = viewWidth - rightWidth;
		int topHeight = viewHeight - bottomHeight;
		int dx = -(firstCol * 8) - oxt;
		int dy = -(firstRow * 8) - oyt;
		
		if (firstRow == 0) {
			if (firstCol == 0) {
				g.setClip(0,0,viewWidth,viewHeight);
				g.drawImage(buffer,dx,dy,Graphics.TOP | Graphics.LEFT);
			} 
			else {
				
				// Left block
				g.setClip(0,0,rightWidth,viewHeight);
				g.drawImage(buffer,dx,dy,Graphics.TOP | Graphics.LEFT);
				// Right block
				g.setClip(rightWidth,0,leftWidth,viewHeight);
				g.drawImage(buffer,rightWidth,dy,Graphics.TOP | Graphics.LEFT);
			}
		} 
		else {
			if (firstCol == 0) {
				
				// Upper block
				g.setClip(0,0,viewWidth,bottomHeight);
				g.drawImage(buffer,dx,dy,Graphics.TOP | Graphics.LEFT);
				// Lower block
				g.setClip(0,bottomHeight,viewWidth,topHeight);
				g.drawImage(buffer,dx,bottomHeight,Graphics.TOP | Graphics.LEFT);
			} 
			else {
				
				// Upper left block
				g.setClip(0,0,rightWidth,bottomHeight);
				g.drawImage(buffer,dx,dy,Graphics.TOP | Graphics.LEFT);
				// Upper right block
				g.setClip(rightWidth,0,leftWidth,bottomHeight);
				g.drawImage(buffer,rightWidth,dy,Graphics.TOP | Graphics.LEFT);
				// Lower left block
				g.setClip(0,bottomHeight,rightWidth,topHeight);
				g.drawImage(buffer,dx,bottomHeight,Graphics.TOP | Graphics.LEFT);
				// Lower right block
				g.setClip(rightWidth,bottomHeight,leftWidth,topHeight);
				g.drawImage(buffer,rightWidth,bottomHeight,Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * init and setMap must run again before further drawing, since the buffer is dropped.
	 */
	public void release() {
		mapData = null;
		cellCache = null;
		tileSheet = null;
		graphics = null;
		buffer = null;
	}
	
	public void drawClipped(Image image,int sx,int sy,int w,int h,Graphics g,int dx,int dy) {
		g.setClip(0, 0, viewWidth, viewHeight);
		g.clipRect(dx - pixelX,dy - pixelY,w,h);
		g.drawImage(image,dx-sx-pixelX,dy-sy-pixelY,Graphics.TOP | Graphics.LEFT);
	}
}
