package sk.quadedex.common.objects;

import javax.swing.Icon;

/**
 * An icon with the data it stands for, shown by table and tree renderers.
 */
public class IconData {

    public IconData(Icon icon, Object data) {
        _icon = icon;
        _data = data;
    }

    public Icon getIcon() {
        return _icon;
    }

    public String toString() {
        return _data != null ? _data.toString() : "";
    }

    private Icon _icon;
    private Object _data;
}
