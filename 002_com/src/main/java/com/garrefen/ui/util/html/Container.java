package com.garrefen.ui.util.html;

import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A component holding child components, rendered in order.
 */
public class Container extends Component
{
    protected List _children = new ArrayList();

    public Container()
    {
    }

    public void add(Component c)
    {
        if (c != null)
            _children.add(c);
    }

    /**
     * Inserts the child at the given position (appended when out of range).
     */
    public void add(Component c, int index)
    {
        if (c == null)
            return;
        if (index < 0 || index > _children.size())
            _children.add(c);
        else
            _children.add(index, c);
    }

    public List getChildren()
    {
        return _children;
    }

    public void setChildren(List l)
    {
        _children = (l != null) ? l : new ArrayList();
    }

    /**
     * The first child (searched depth first) of the given class, or null.
     */
    public <T> T findChild(Class<T> c)
    {
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (c.isInstance(o))
                return c.cast(o);
            if (o instanceof Container) {
                T found = ((Container)o).findChild(c);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Runs process on every child; the first URL returned wins.
     */
    public String process(RequestState state) throws GarrefenException
    {
        String url = null;
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Component) {
                String s = ((Component)o).process(state);
                if (url == null)
                    url = s;
            }
        }
        return url;
    }

    /**
     * True when a file upload sits anywhere below, so the page must post
     * multipart data.
     */
    public boolean hasUpload()
    {
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof FileUpload)
                return true;
            if (o instanceof Container && ((Container)o).hasUpload())
                return true;
        }
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Component)
                ((Component)o).render(r);
        }
    }
}
