/*
 * Records one drawing action: its mode, id and size, plus either a color or a points array
 * depending on the constructor used. Outside LINE mode, getPath and getPaint return null, so
 * callers must check the mode before drawing with them.
 */
package bradezo.number.coloring;

import android.graphics.Paint;
import android.graphics.Path;

public class Stroke {

	public enum DrawMode {
		FILL, FILL_SHADER, LINE, MAGIC
	}

	private Path path;
	private Paint paint;
	/**
	 * Set only by the second constructor and null otherwise.
	 */
	private int[] points;
	private int color;
	private DrawMode mode;
	private int size;
	private int id;

	// Path and paint are copied only for LINE mode
	public Stroke(int id, int size, Path path, DrawMode mode, int color, Paint paint) {
		this.mode = mode;
		if (this.mode == DrawMode.LINE) {
			this.path = new Path(path);
			this.paint = new Paint(paint);
		}
		this.id = id;
		this.size = size;
		this.color = color;
	}

	/**
	 * Releases the path and paint. Mode, color, points and size stay readable.
	 */
	public void clear() {
		path = null;
		paint = null;
	}

	public int getColor() {
		return color;
	}

	public Paint getPaint() {
		return paint;
	}

	public Path getPath() {
		return path;
	}

	public int[] getPoints() {
		return points;
	}

	public DrawMode getMode() {
		return mode;
	}
	public int getId() {
		return id;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Leaves color at 0 and stores the given points array reference.
	 */
	public Stroke(int id, int size, Path path, DrawMode mode, int[] points,
			 Paint paint) {
		this.mode = mode;
		if (this.mode == DrawMode.LINE) {
			this.path = new Path(path);
			this.paint = new Paint(paint);
		}
		this.id = id;
		this.size = size;
		this.points = points;
	}

}
