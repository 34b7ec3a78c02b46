/* Stand-in for NiceDialog's view binding callback (com.shehuan.nicedialog.ViewConvertListener). */
package com.shehuan.nicedialog;

public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
