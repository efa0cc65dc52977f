/*
 * Annotation that groups three integer draw-mode constants, numbered 0 to 2.
 */
package app.ruler;

public @interface DrawMode {
    int MODE_FIRST = 0;
    int MODE_SECOND = 1;
    int MODE_THIRD = 2;
}
