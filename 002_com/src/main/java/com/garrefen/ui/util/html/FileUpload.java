/*
 * A file input; Container.hasUpload looks for instances of this class to make the page post
 * multipart data.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A file chooser; a page holding one posts multipart data.
 */
public class FileUpload extends Component
{
    int _size;
    int _maxLength;

    public FileUpload()
    {
    }

    public FileUpload(String title, String name, String value, int size, int maxLength)
    {
        _title = title;
        _name = name;
        _value = value;
        _size = size;
        _maxLength = maxLength;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<input type='file'");
        attr(r, "name", _name);
        // The size attribute is written only when positive, so the default of 0 leaves it out.
        if (_size > 0)
            attr(r, "size", Integer.toString(_size));
        r.append(">");
        // Browsers do not prefill a file input, so any value is shown as escaped text beside it
        // instead.
        if (_value != null) {
            r.append(" ");
            r.append(escape(_value));
        }
    }
}
