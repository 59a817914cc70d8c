/*
 * Pairs a field value with a token type; FieldIndexer unwraps it and indexes the value with that
 * type.
 */
package lanvenia.control;

public class FieldValue {
    protected Object value;
    protected int type;

    public FieldValue( Object value, int type ) {
        this.value = value;
        this.type = type;
    }

    public static final int PLAIN = 1;
    public static final int HTML = 2;
}
