/*
 * Builds JavaScript source text in one growing buffer, mainly to call a page function with Java
 * data written as JavaScript object and array literals. The nested ParamsStringer is a compact
 * JSON writer that tracks open brackets on a scope stack and writes through an IStringBuilder.
 * That builder writes either straight into the buffer or, through QuoteEscapeBuilder, with
 * backslashes and single quotes escaped so the JSON can sit inside a single-quoted string literal.
 * Before each write the output size is estimated from the data and the buffer grows once to fit.
 * toString logs the length, the capacity and the last estimate, then returns the text.
 */
package com.xl.basic.web.jsbridge;

import com.xl.basic.coreutils.log.XLLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsStringer {
    /**
     * The shared output: every append method and every builder adapter writes into this same
     * buffer.
     */
    private StringBuilder mString;

    /**
     * The capacity estimated for the last appended params.
     */
    private int mEvaluateCapacity;

    public JsStringer() {
        mString = new StringBuilder(96);
        mEvaluateCapacity = 0;
    }

    /**
     * Wraps the call in a function that runs at once and first binds the data to a local named
     * data. With fun f and data [1, "a"] the result is (function(){var data=[1,"a"]; f(data[0],
     * data[1]);})(); and with hasReturnValue the call is preceded by return. A single Map is
     * passed whole as f(data). Null or empty data gives just f() with no semicolon.
     */
    public static void appendFunctionCall(JsStringer stringer, String fun, Collection<Object> data,
                                          boolean hasReturnValue) {
        if (data != null && !data.isEmpty()) {
            int length = data.size();
            Object firstData = data.iterator().next();
            if (length == 1 && firstData instanceof Map) {
                stringer.append("(function(){var data=")
                        .appendJavascriptObject((Map) firstData)
                        .append(!hasReturnValue ? "; " : "; return ")
                        .append(fun)
                        .append("(data);})();");
            } else {
                stringer.append("(function(){var data=")
                        .appendJavascriptArray(data)
                        .append(!hasReturnValue ? "; " : "; return ")
                        .append(fun)
                        .append("(");

                for (int i = 0; i < length; ++i) {
                    if (i > 0) {
                        // Locale.ENGLISH keeps the index digits ASCII whatever the device locale
                        // is.
                        stringer.append(String.format(Locale.ENGLISH, ", data[%d]", i));
                    } else {
                        stringer.append("data[0]");
                    }
                }

                stringer.append(");})();");
            }
        } else {
            stringer.append(fun).append("()");
        }
    }

    public JsStringer append(String s) {
        mString.append(s);
        return this;
    }

    /**
     * Writes the map as JSON inside single quotes so it can be used as a JavaScript string
     * literal. A value it's is written as it\'s, and a double quote that the JSON writer emits as
     * \" comes out as \\", which reads back as \" when the page evaluates the literal. On
     * JSONException the error is printed and any partial output is still closed by the final
     * quote.
     */
    public JsStringer appendQuoteStringOfParams(Map<String, Object> parmMap) {
        append("'");
        // The builder records the current buffer length, so text appended before this point does
        // not trip the multiple top-level roots check.
        ParamsStringer jsonStringer = new ParamsStringer(new QuoteEscapeBuilder(mString));
        try {
            mEvaluateCapacity = evaluateCapacityForParams(parmMap);
            mString.ensureCapacity(mEvaluateCapacity);
            ParamsStringer.doObjectWriteTo(jsonStringer, parmMap);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return append("'");
    }

    public JsStringer appendObjectOfParams(Map<String, Object> parmMap) {
        return appendJavascriptObject(parmMap);
    }

    /**
     * Appends the map as a bare JavaScript object literal with no extra escaping. On JSONException
     * the error is printed and any partial output stays in the buffer.
     */
    public JsStringer appendJavascriptObject(Map map) {
        ParamsStringer jsonStringer = new ParamsStringer(new SimpleStringBuilder(mString));
        try {
            mEvaluateCapacity = evaluateCapacityForParams(map);
            mString.ensureCapacity(mEvaluateCapacity);
            ParamsStringer.doObjectWriteTo(jsonStringer, map);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same as appendJavascriptObject, but writes the collection as an array literal.
     */
    public JsStringer appendJavascriptArray(Collection<Object> data) {
        ParamsStringer jsonStringer = new ParamsStringer(new SimpleStringBuilder(mString));
        try {
            mEvaluateCapacity = evaluateCapacityForParams(data);
            mString.ensureCapacity(mEvaluateCapacity);
            ParamsStringer.doArrayWriteTo(jsonStringer, data);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        // Logs at debug level each time the text is taken, then returns the whole buffer as a new
        // String.
        XLLog.d("JsStringer",
                "JsStringer length: " + mString.length() + " capacity:" + mString.capacity() + " evaluate:" + mEvaluateCapacity);
        return mString.toString();
    }

    /**
     * Adds the current length to the ParamsStringer estimate, then pads it. Between 4 KB and 500
     * KB it adds 20 percent and rounds up to a multiple of 4096, so 10000 gives (10000 + 2000 +
     * 4095) / 4096 * 4096 = 12288. Above 500 KB it adds 100 KB and rounds down to a multiple of
     * 4096, so 600000 gives 700416. Estimates of 4096 or less are used as they are.
     */
    private int evaluateCapacityForParams(Map map) {
        int result = mString.length()
                + ParamsStringer.evaluateCapacity(map, 0, 2);
        int predictInc = result / 5;
        if (result < (1024 * 500) && result > 1024 * 4) {
            result = ((result + predictInc) + 4096 - 1) / 4096 * 4096;
        } else if (result > 1024 * 500) {
            result = (result + 1024 * 100) / 4096 * 4096;
        }
        return result;
    }

    /**
     * Same padding rule as the Map overload, applied to a collection estimate.
     */
    private int evaluateCapacityForParams(Collection<Object> array) {
        int result = mString.length()
                + ParamsStringer.evaluateCapacity(array, 0, 2);
        int predictInc = result / 5;
        if (result < (1024 * 500) && result > 1024 * 4) {
            result = ((result + predictInc) + 4096 - 1) / 4096 * 4096;
        } else if (result > 1024 * 500) {
            result = (result + 1024 * 100) / 4096 * 4096;
        }
        return result;
    }

    /**
     * Json stringer tools
     */
    static class ParamsStringer {
        /**
         * Lexical scoping elements within this stringer, necessary to insert the
         * appropriate separator characters (ie. commas and colons) and to detect
         * nesting errors.
         */
        enum Scope {

            /**
             * An array with no elements requires no separators or newlines before
             * it is closed.
             */
            EMPTY_ARRAY,

            /**
             * An array with at least one value requires a comma and newline before
             * the next element.
             */
            NONEMPTY_ARRAY,

            /**
             * An object with no keys or values requires no separators or newlines
             * before it is closed.
             */
            EMPTY_OBJECT,

            /**
             * An object whose most recent element is a key. The next element must
             * be a value.
             */
            DANGLING_KEY,

            /**
             * An object with at least one name/value pair requires a comma and
             * newline before the next element.
             */
            NONEMPTY_OBJECT,

            /**
             * A special bracketless scope that needs no separators.
             */
            NULL,
        }

        /**
         * Holds the scope of each open array or object, innermost last. While it is empty no root
         * is open, and the value methods throw.
         */
        private final List<Scope> stack = new ArrayList<Scope>();

        /**
         * Always null, so newline never writes and the output carries no whitespace; beforeValue
         * then writes a bare colon.
         */
        private final String indent = null;

        /**
         * Takes all output; its length counts only text written since this builder was created.
         */
        final IStringBuilder out;

        ParamsStringer(IStringBuilder out) {
            this.out = out;
        }

        /**
         * Writes an opening bracket, then each element through value, which recurses into nested
         * containers, then the closing bracket.
         */
        static void doArrayWriteTo(ParamsStringer stringer, Collection<?> value) throws JSONException {
            stringer.array();
            for (Object second : value) {
                stringer.value(second);
            }
            stringer.endArray();
        }

        /**
         * Keys are converted with String.valueOf, so a null key is written as the string null
         * instead of being rejected by key.
         */
        static void doObjectWriteTo(ParamsStringer stringer, Map value) throws JSONException {
            stringer.object();
            for (Object nextObj : value.entrySet()) {
                if (nextObj instanceof Map.Entry) {
                    Map.Entry next = (Map.Entry) nextObj;
                    stringer.key(String.valueOf(next.getKey())).value(next.getValue());
                }
            }
            stringer.endObject();
        }

        static void doJSONArrayWriteTo(ParamsStringer stringer, JSONArray jsonArray) throws JSONException {
            stringer.array();
            for (int i = 0; i < jsonArray.length(); i++								) {
                Object target = jsonArray.get(i);
                stringer.value(target);
            }
            stringer.endArray();
        }

        static void doJSONObjectWriteTo(ParamsStringer stringer, JSONObject jsonObject) throws JSONException {
            stringer.object();
            for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
                String key = keys.next();
                Object target = jsonObject.get(key);
                stringer.key(key).value(target);
            }
            stringer.endObject();
        }

        /**
         * Estimates the quoted length of a string as its length plus 2 for the quotes. Only
         * strings longer than 4096 characters are scanned, adding 2 for each double quote, slash,
         * tab, newline or carriage return and 1 for each backslash or single quote.
         */
        static int evaluateStringCapacity(String source) {
            int count = source.length();
            int result = count + 2;
            if (count > 4096) {
                for (int i = 0; i < count; i++) {
                    char c = source.charAt(i);
                    switch (c) {
                        case '"':
                        case '/':
                        case '\t':
                        case '\n':
                        case '\r':
                            result += 2;
                            break;
                        case '\\':
                        case '\'':
                            ++result;
                            break;
                    }
                }
            }
            return result;
        }

        /**
         * Counts 2 for the brackets, each string's quoted estimate plus 3, each other scalar's
         * String.valueOf length plus 2, and a flat 2048 for any JSONArray or JSONObject. level is
         * 1 for the outermost container; a nested container is measured while its parent's level
         * is at most arrayMax and counts 8 otherwise. With 0 and 2, three levels are measured, and
         * any container inside the third level counts 8.
         */
        static int evaluateCapacity(Collection collection, int level, int arrayMax) {
            ++level;
            int result = 2;
            for (Object obj : collection) {
                if (obj instanceof Collection) {
                    if (level > arrayMax) {
                        result += 8;
                    } else {
                        result += evaluateCapacity((Collection) obj, level, arrayMax);
                    }
                } else if (obj instanceof Map) {
                    if (level > arrayMax) {
                        result += 8;
                    } else {
                        result += evaluateCapacity((Map) obj, level, arrayMax);
                    }
                } else if (obj instanceof String) {
                    result += evaluateStringCapacity((String)obj) + 3;
                } else {
                    if (obj instanceof JSONArray || obj instanceof JSONObject) {
                        result += 2048;
                        continue;
                    }
                    result += String.valueOf(obj).length() + 2;
                }
            }
            return result;
        }

        /**
         * Works like the collection estimate and adds key length plus 4 per entry for the key
         * quotes, colon and comma. For a map with key ab and value 1 the estimate is 2 + 6 + 3 =
         * 11, against the 8 characters actually written.
         */
        static int evaluateCapacity(Map map, int level, int objMax) {
            ++level;
            int result = 2;
            for (Object nextObj : map.entrySet()) {
                if (nextObj instanceof Map.Entry) {
                    Map.Entry next = (Map.Entry) nextObj;
                    String key = String.valueOf(next.getKey());
                    Object value = next.getValue();
                    result += key.length() + 4;
                    if (value instanceof Collection) {
                        if (level > objMax) {
                            result += 8;
                        } else {
                            result += evaluateCapacity((Collection) value, level, objMax);
                        }
                    } else if (value instanceof Map) {
                        if (level > objMax) {
                            result += 8;
                        } else {
                            result += evaluateCapacity((Map) value, level, objMax);
                        }
                    } else if (value instanceof String) {
                        result += evaluateStringCapacity((String)value) + 3;
                    } else {
                        if (value instanceof JSONArray || value instanceof JSONObject) {
                            result += 2048;
                            continue;
                        }
                        result += String.valueOf(value).length() + 2;
                    }
                }
            }
            return result;
        }

        /**
         * Begins encoding a new array. Each call to this method must be paired
         * with a call to {@link #endArray}.
         *
         * @return this stringer.
         */
        public ParamsStringer array() throws JSONException {
            return open(Scope.EMPTY_ARRAY, "[");
        }

        /**
         * Ends the current array.
         *
         * @return this stringer.
         */
        public ParamsStringer endArray() throws JSONException {
            return close(Scope.EMPTY_ARRAY, Scope.NONEMPTY_ARRAY, "]");
        }

        /**
         * Begins encoding a new object. Each call to this method must be paired
         * with a call to {@link #endObject}.
         *
         * @return this stringer.
         */
        public ParamsStringer object() throws JSONException {
            return open(Scope.EMPTY_OBJECT, "{");
        }

        public ParamsStringer endObject() throws JSONException {
            return close(Scope.EMPTY_OBJECT, Scope.NONEMPTY_OBJECT, "}");
        }

        /**
         * Enters a new scope by appending any necessary whitespace and the given
         * bracket.
         */
        ParamsStringer open(Scope empty, String openBracket) throws JSONException {
            // out.length counts only what this stringer wrote, so any output with no scope open
            // means a root was already written and closed.
            if (stack.isEmpty() && out.length() > 0) {
                throw new JSONException("Nesting problem: multiple top-level roots");
            }
            // Runs before the push, so a nested container gets the comma or colon that separates
            // it from a previous sibling or key, like any other value.
            beforeValue();
            stack.add(empty);
            out.append(openBracket);
            return this;
        }

        /**
         * Closes the current scope by appending any necessary whitespace and the
         * given bracket.
         */
        ParamsStringer close(Scope empty, Scope nonempty, String closeBracket)
                throws JSONException {
            Scope context = peek();
            // Closing an array while an object is open, or closing while a key still waits for its
            // value, fails here.
            if (context != nonempty && context != empty) {
                throw new JSONException("Nesting problem");
            }

            stack.remove(stack.size() - 1);
            if (context == nonempty) {
                newline();
            }
            out.append(closeBracket);
            return this;
        }

        /**
         * Returns the value on the top of the stack.
         */
        private Scope peek() throws JSONException {
            if (stack.isEmpty()) {
                throw new JSONException("Nesting problem");
            }
            return stack.get(stack.size() - 1);
        }

        /**
         * Replace the value on the top of the stack with the given value.
         */
        private void replaceTop(Scope topOfStack) {
            stack.set(stack.size() - 1, topOfStack);
        }

        /**
         * Encodes {@code value}.
         *
         * @param value a {@link JSONObject}, {@link JSONArray}, String, Boolean,
         *     Integer, Long, Double or null. May not be {@link Double#isNaN() NaNs}
         *     or {@link Double#isInfinite() infinities}.
         * @return this stringer.
         */
        public ParamsStringer value(Object value) throws JSONException {
            if (stack.isEmpty()) {
                throw new JSONException("Nesting problem");
            }
            // Containers are sent on before beforeValue because the recursive writers call open,
            // which runs beforeValue itself; running it here too would write a second separator.
            if (value instanceof JSONArray) {
                doJSONArrayWriteTo(this, (JSONArray) value);
                return this;
            } else if (value instanceof JSONObject) {
                doJSONObjectWriteTo(this, (JSONObject) value);
                return this;
            } else if (value instanceof Collection) {
                doArrayWriteTo(this, (Collection) value);
                return this;
            } else if (value instanceof Map) {
                doObjectWriteTo(this, (Map) value);
                return this;
            }

            beforeValue();

            // These are written unquoted through String.valueOf, giving null, true or false.
            if (value == null
                    || value instanceof Boolean
                    || value == JSONObject.NULL) {
                this.out.append(value);
            } else if (value instanceof Number) {
                // numberToString throws JSONException for NaN and infinities and writes a whole
                // double without its fraction, so 3.0 becomes 3.
                this.out.append(JSONObject.numberToString((Number) value));
            } else {
                // Any other object, such as a Character, is written as its quoted toString text.
                string(value.toString());
            }

            return this;
        }

        /**
         * Encodes {@code value} to this stringer.
         *
         * @return this stringer.
         */
        public ParamsStringer value(boolean value) throws JSONException {
            if (stack.isEmpty()) {
                throw new JSONException("Nesting problem");
            }
            beforeValue();
            out.append(value);
            return this;
        }

        /**
         * Encodes {@code value} to this stringer.
         *
         * @param value a finite value. May not be {@link Double#isNaN() NaNs} or
         *     {@link Double#isInfinite() infinities}.
         * @return this stringer.
         */
        public ParamsStringer value(double value) throws JSONException {
            if (stack.isEmpty()) {
                throw new JSONException("Nesting problem");
            }
            beforeValue();
            out.append(JSONObject.numberToString(value));
            return this;
        }

        /**
         * Encodes {@code value} to this stringer.
         *
         * @return this stringer.
         */
        public ParamsStringer value(long value) throws JSONException {
            if (stack.isEmpty()) {
                throw new JSONException("Nesting problem");
            }
            beforeValue();
            out.append(value);
            return this;
        }

        /**
         * Encodes the string contents of {@code value} into this stringer.
         *
         * @param value a string to encode.
         */
        private void string(String value) {
            out.append("\"");

            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);

                switch (c) {
                    case '"':
                    case '\\':
                    case '/':
                        out.append('\\').append(c);
                        break;
                    case '\t':
                        out.append("\\t");
                        break;
                    case '\b':
                        out.append("\\b");
                        break;
                    case '\n':
                        out.append("\\n");
                        break;
                    case '\r':
                        out.append("\\r");
                        break;
                    case '\f':
                        out.append("\\f");
                        break;
                    case '\'':
                        // single quotes are not encoded
                    default:

                        if (c <= 0x1F) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }

                        break;
                }

            }

            out.append("\"");
        }

        private void newline() {
            // indent is always null, so this returns at once.
            if (indent == null) {
                return;
            }

            out.append("\n");
            for (int i = 0; i < stack.size(); i++) {
                out.append(indent);
            }
        }

        /**
         * Encodes the key (property name) to this stringer.
         *
         * @param name the name of the forthcoming value. May not be null.
         * @return this stringer.
         */
        public ParamsStringer key(String name) throws JSONException {
            if (name == null) {
                throw new JSONException("Names must be non-null");
            }
            // beforeKey writes the comma between entries and marks the object as waiting for a
            // value.
            beforeKey();
            string(name);
            return this;
        }

        /**
         * Inserts any necessary separators and whitespace before a name. Also
         * adjusts the stack to expect the key's value.
         */
        private void beforeKey() throws JSONException {
            // Valid only directly inside an object with no key waiting, so a key inside an array,
            // or two keys in a row, throws.
            Scope context = peek();
            if (context == Scope.NONEMPTY_OBJECT) { // another in object
                out.append(',');
            } else if (context != Scope.EMPTY_OBJECT) { // not in an object!
                throw new JSONException("Nesting problem");
            }
            newline();
            replaceTop(Scope.DANGLING_KEY);
        }

        /**
         * Inserts any necessary separators and whitespace before a value. Also
         * adjusts the stack to expect either a closing bracket or another element.
         */
        @SuppressWarnings("fallthrough")
        private void beforeValue() throws JSONException {
            // The value methods reject an empty stack before calling this, so only open reaches
            // this early return, when it starts the root.
            if (stack.isEmpty()) {
                return;
            }

            Scope context = peek();
            if (context == Scope.EMPTY_ARRAY) { // first in array
                replaceTop(Scope.NONEMPTY_ARRAY);
                newline();
            } else if (context == Scope.NONEMPTY_ARRAY) { // another in array
                out.append(',');
                newline();
            } else if (context == Scope.DANGLING_KEY) { // value for key
                // The value completes the pair, so the next key will need a comma.
                out.append(indent == null ? ":" : ": ");
                replaceTop(Scope.NONEMPTY_OBJECT);
            } else if (context != Scope.NULL) {
                throw new JSONException("Nesting problem");
            }
        }
    }

    /**
     * A small output sink so ParamsStringer can write, with or without quote escaping, into the
     * same StringBuilder; length reports only what went through this sink.
     */
    static interface IStringBuilder{
        public IStringBuilder append(String value);
        public IStringBuilder append(boolean value);
        public IStringBuilder append(Object value);
        public IStringBuilder append(char value);
        public int length();
    }

    static class QuoteEscapeBuilder implements IStringBuilder {
        private StringBuilder mOut;
        private int mOffset;

        public QuoteEscapeBuilder(StringBuilder out) {
            mOut = out;
            // The starting length is kept so that length() reports only text written since
            // construction, escape backslashes included.
            mOffset = out.length();
        }

        static boolean isEscapeChar(char value){
            return value == '\\'
                    || value == '\'';
        }

        @Override
        public IStringBuilder append(String value){
            // Null goes to StringBuilder, which appends the text null; an empty string appends
            // nothing.
            if (value == null || value.length() == 0) {
                mOut.append(value);
            } else {
                // Reserves room for the unescaped length only; escapes may still grow the buffer.
                mOut.ensureCapacity(mOut.length() + value.length());
                for (int i = 0; i < value.length(); i++) {
                    char v = value.charAt(i);
                    if (isEscapeChar(v)) {
                        mOut.append('\\').append(v);
                    } else {
                        mOut.append(v);
                    }
                }
            }
            return this;
        }
        @Override
        public IStringBuilder append(boolean value){
            append(String.valueOf(value));
            return this;
        }

        @Override
        public IStringBuilder append(Object value){
            append(String.valueOf(value));
            return this;
        }

        @Override
        public IStringBuilder append(char value){
            // Single characters are escaped the same way, which matters because string writes its
            // escape backslashes through this method.
            if (isEscapeChar(value)) {
                mOut.append('\\');
            }
            mOut.append(value);
            return this;
        }

        @Override
        public int length() {
            return mOut.length() - mOffset;
        }
    }

    /**
     * Writes straight through with no escaping, for object and array literals placed directly in
     * code.
     */
    static class SimpleStringBuilder implements IStringBuilder{
        private StringBuilder mOut;
        private int mOffset;
        public SimpleStringBuilder(StringBuilder out) {
            mOut = out;
            mOffset = out.length();
        }

        @Override
        public IStringBuilder append(String value){
            mOut.append(value);
            return this;
        }
        @Override
        public IStringBuilder append(boolean value){
            mOut.append(value);
            return this;
        }
        @Override
        public IStringBuilder append(Object value){
            append(String.valueOf(value));
            return this;
        }
        @Override
        public IStringBuilder append(char c){
            mOut.append(c);
            return this;
        }
        @Override
        public int length() {
            return mOut.length() - mOffset;
        }
    }
}
