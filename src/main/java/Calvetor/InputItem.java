/*
 * Holds one input entry: a type code and a value, plus either maxSize and numeric or checked,
 * depending on the constructor used. The int type and maxSize arguments are cast to byte, so
 * values above 127 wrap.
 */
package Calvetor;

public class InputItem
{
    public byte type;
    public String value;
    public boolean numeric;
    public byte maxSize;
    public boolean checked;

    public InputItem(int type, String value)
    {
        this.type = (byte)type;
        this.value = value;
    }

    public InputItem(int type, String value, int maxSize, boolean numeric)
    {
        this.type = (byte)type;
        this.value = value;
        this.maxSize = (byte)maxSize;
        this.numeric = numeric;
    }

    public InputItem(int type, String value, boolean checked)
    {
        this.type = (byte)type;
        this.value = value;
        this.checked = checked;
    }
}
