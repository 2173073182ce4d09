/*
 * Layout element of kind 7 that wraps an arbitrary value with a payload.
 */
package layout.hierarchic.sameLayer;

class ObjectItem extends ElementAccessor {
    private Object value;

    ObjectItem(Object value, Attributes payload) {
        super(null, payload);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public byte getKind() {
        return 7;
    }
}
