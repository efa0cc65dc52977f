/*
 * The two outlines the wave view can draw: a circle or a square.
 */
package app.ruler;

public enum WaveShape {
	CIRCLE, SQUARE;
}
