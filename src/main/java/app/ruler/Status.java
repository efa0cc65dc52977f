/*
 * Mutable holder of a text label and an integer code, with constants for negative, zero and
 * positive codes. The empty constructor leaves the label null and the code 0.
 */
package app.ruler;

/**
 * 标签
 */
public class Status {
    private String label;
    private int code;
    public static final int CODE_NEGATIVE = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_POSITIVE = 1;

    public Status() {
    }

    public Status(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
