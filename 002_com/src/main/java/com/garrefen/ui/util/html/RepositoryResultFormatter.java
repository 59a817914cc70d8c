package com.garrefen.ui.util.html;

import com.garrefen.object.RepositoryResult;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

/**
 * Renders rows of a RepositoryResult as a table.
 */
public interface RepositoryResultFormatter
{
    /**
     * Supplies the displayed value of a cell; null keeps the row's own value.
     */
    public interface ColumnValuator
    {
        public String getColumnValue(RepositoryResult.Row row, String colName, RequestState req)
            throws GarrefenException;
    }

    public void setColumnValuator(ColumnValuator v);
}
