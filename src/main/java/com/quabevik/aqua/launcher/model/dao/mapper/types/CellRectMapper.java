/*
 * Stores a cell rectangle as four consecutive ints: cell x, cell y, span x and span y.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class CellRectMapper extends PropertyMapper<CellRect> {
    public CellRectMapper(String propertyName) {
        super(CellRect.class, propertyName);
    }

    @Override
    public void skip(SkippableRecord source) {
        // Skips exactly the four ints that write emits, so the properties that follow stay in
        // step.
        source.skipInt();
        source.skipInt();
        source.skipInt();
        source.skipInt();
    }

    @Override
    public CellRect read(InputRecord source) {
        int x = source.readInt();
        int y = source.readInt();
        // The third and fourth ints are the spans written by write, passed to the CellRect
        // constructor in the same order.
        int w = source.readInt();
        int h = source.readInt();
        return new CellRect(x, y, w, h);
    }

    @Override
    public void write(OutputRecord target, CellRect value) {
        // There is no null branch, so value must be non-null here.
        target.writeInt(value.getCellX());
        target.writeInt(value.getCellY());
        target.writeInt(value.getSpanX());
        target.writeInt(value.getSpanY());
    }
}
