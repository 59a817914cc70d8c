package com.sun.idm.exporter;

import com.garrefen.object.Type;

import java.util.Date;
import java.util.Map;

/**
 * Model for individual error entries.
 */
public class ErrorModel extends Model {

    public static final long serialVersionUID = 567800225171005429L;
    
    private String _body;

    private Exception _error;

    private Date _collectionDate;

    /**
     * Describe this model, including the error if there is one.
     */
    @Override
    public String toString() {

        // Without an error, only the bare model name is returned, with no id or type.
        if (_error != null) {
            return "ErrorModel:[" + getIdmId() + "/" + getIdmType() + "]:" + _error.toString();
        }

        return "ErrorModel";
    }

    public ErrorModel() {
    }

    /**
     * @param id
     * @param name
     * @param type
     * @param body
     * @param err exception encountered.
     */
    public ErrorModel(String id, String name, Type type, String body,
            Exception err) {

        setIdmId(id);
        setIdmName(name);
        // The type is optional. When it is null, the idm type stays unset.
        if (type != null) {
            setIdmType(type.getName());
        }

        // The collection time is stamped at construction. The no-argument constructor leaves the
        // time, body and error null.
        _collectionDate = new Date();
        _body = body;
        _error = err;
    }

    @Override
    public Map<String, Object> getModelSchema() {

        // Returns the inherited schema unchanged; this model adds no schema entries.
        return super.getModelSchema();
    }

    /**
     * Get the model name.
     * 
     * @return constant model name.
     */
    @Override
    public String getModelName() {
        return "ErrorModel";
    }

    /**
     * 
     * @return model exception
     */
    public Exception getError() {
        return _error;
    }

    /**
     * 
     * @return model body object
     */
    public String getBody() {
        return _body;
    }

    @Override
    public String dump() {

        StringBuffer buf = new StringBuffer();
        buf.append("{");
        append(buf, "ErrorModel", getModelName());
        append(buf, "error", _error != null ? _error.toString() : null);
        append(buf, "body", _body);
        buf.append("}");

        return buf.toString();
    }
}
