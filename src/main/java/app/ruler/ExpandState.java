/*
 * Lists three states: expanded, collapsed and progressing.
 */
package app.ruler;

public enum ExpandState {
    EXPANDED, COLLAPSED, PROGRESSING;
}
