package com.galvovik.advantage.objects;

/**
 * A width and a height, in pixels or dip as the caller measured them.
 */
public class Size {

	public int width = 0;
	public int height = 0;

	public Size() {
	}

	public Size(int _width, int _height) {
		width = _width;
		height = _height;
	}
}
