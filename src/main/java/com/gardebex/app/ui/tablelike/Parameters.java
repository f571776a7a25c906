/*
 * Cell size and margin constants in dp; genCell applies CELL_MARGIN on every side.
 */
package com.gardebex.app.ui.tablelike;

public class Parameters {
    // 当单元格的宽高
    public final static int CELL_WIDHT = 72;
    public final static int CELL_HEIGHT = 42;
    public final static int CELL_MARGIN = 1;
}
