/*
 * Holds screen width, height and a colour-depth integer; setters return this, so the values can be
 * chained in one expression.
 */
package org.teldanix.jalnorio.log;

public class BeanScreen {

	public int width;
	public int height;
	public int colorDepth;

	public BeanScreen setColorDepth(int colorDepth) {
		this.colorDepth = colorDepth;
		return this;
	}

	public BeanScreen setHeight(int height) {
		this.height = height;
		return this;
	}

	public BeanScreen setWidth(int width) {
		this.width = width;
		return this;
	}

}
