/*
 * Builds two lookup tables, once at construction, that map each output column and row of a grid to
 * a source position with 8-bit interpolation weights. The constructor stores the geometry and
 * allocates the byte buffer and both Cell arrays at columns * rows. It then calls compute(), which
 * needs those arrays to exist. Both arrays are column-major, indexed column * rows + row, and
 * reverseCells is the left-right mirror of forwardCells.
 */
package app.device;

public class Grid {
	/**
	 * One entry: x0 and y0 are the lower source indices, fracX and fracY are their weights times
	 * 256, and level runs from 0 to 4.
	 */
	public class Cell {
		public boolean inside;
		public short level;
		public short x0, fracX;
		public short y0, fracY;
	}
	public int columns, rows;
	public byte[] bytes = null;
	public Cell[] forwardCells = null, reverseCells = null;
	public double radius, span, tilt, spacing;
	public Grid(int columns, int rows, double radius, double span, double tilt, double spacing) {
		this.columns = columns;
		this.rows = rows;
		bytes = new byte[columns * rows];
		this.radius = radius;
		this.span = span;
		this.tilt = tilt;
		this.spacing = spacing;
		forwardCells = null;
		reverseCells = null;
		forwardCells = new Cell[columns * rows];
		reverseCells = new Cell[columns * rows];
		compute();
	}
	// Maps every column/row to its source cell with 8-bit interpolation weights; reverseCells holds the mirrored columns.
	public void compute() {
		double angleTilt = tilt;
		double angleSpan = span;
		double scale = columns - 1;
		double step = angleSpan / scale;
		double startAngle;
		double limitY = Math.sin(angleTilt) * radius;
		startAngle = Math.acos(limitY / radius);
		for (int i = 0; i < rows; i++) {
			double y;
			y = i;
			double range = (spacing * y) + radius;
			short level = 0;
			for (int k = columns - 1; k >= 0; k--) {
				double z, k2 = k;
				double angle = (Math.acos(limitY / range) + k2 * step - startAngle) / step;
				z = Math.cos(tilt);
				z = y / z;
				Cell cell = new Cell();
				int x0 = (int)angle;
				int y0 = (int)z;
				if (x0 < 0 || x0 >= columns - 1 || y0 < 0) {
					cell.inside = false;
					cell.level = level;
				} else {
					// level counts inside cells from the last column downward and stops at 4. It
					// restarts at 0 on each row, so outside cells seen before the first inside one
					// keep 0.
					if (level < 4)
						level = (short)(level + 1);
					if (y0 >= rows - 1) {
						y0 = rows - 1;
						z = (rows - 1);
					}
					cell.inside = true;
					cell.level = level;
					// Example: an angle of 3.25 gives x0 3 and fracX (4 - 3.25) * 256 = 192. With
					// tilt 0, z equals the row, so fracY is 256, as it also is after the clamp
					// above.
					double weightX = x0 + 1.0D - angle;
					double weightY = y0 + 1.0D - z;
					cell.x0 = (short)x0;
					cell.fracX = (short)(int)(weightX * 256.0D);
					cell.y0 = (short)y0;
					cell.fracY = (short)(int)(weightY * 256.0D);
				}
				forwardCells[k * rows + i] = cell;
				Cell mirror = new Cell();
				// The mirror takes the cell's y data and the mirrored x position: x0 + 1 - fracX / 256
				// becomes columns - 1 minus that.
				mirror.inside = cell.inside;
				mirror.level = cell.level;
				mirror.y0 = cell.y0;
				mirror.fracY = cell.fracY;
				mirror.x0 = (short)(columns - 2 - cell.x0);
				mirror.fracX = (short)(256 - cell.fracX);
				reverseCells[(columns - 1 - k) * rows + i] = mirror;
			}
		}
	}

}
