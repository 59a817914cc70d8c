package com.sun.idm.rpc.spml2.search;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.object.XmlData;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.profiles.dsml.DSMLProfileException;
import org.openspml.v2.profiles.dsml.DSMLUnmarshaller;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.openspml.v2.util.xml.UnknownSpml2TypeException;
import org.openspml.v2.util.xml.XmlUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is an implementation of an iterator in a SPML2 search in that
 * it contains the extra information required for an internal iterator.
 * It is also an AbstractXmlObject so that it can be serialized or
 * deserialized.
 */
public class TimestampedIterator extends AbstractXmlObject implements Iterator<String>
{
    // The sub type for XML Data.
    private static final String SUB_TYPE = "TimestampedIterator";

    /**
     * This is the returnData field from the search that created the 
     * internal iterator.
     */
    private ReturnData returnData;

    /**
     * This is the maxSelect field from the search that created the 
     * internal iterator.
     */
    private int maxSelect;

    /**
     * This is the selected field from the search that created the 
     * internal iterator.
     */
    private int selected;

    /**
     * This is the count field from the search that created the 
     * internal iterator.
     */
    private int count;

    /**
     * This is the objectclass field from the search that created the 
     * internal iterator.
     */
    private String objectclass;
    
    /**
     * This is the dsml filter for the search that created the internal
     * iterator.
     */
    private Filter dsmlFilter;
    
    /**
     * This is the savedPSO for the add response.
     */
    private PSO savedPSO;

    public ReturnData getReturnData() {
		return returnData;
	}


	public void setReturnData(ReturnData returnData) {
		this.returnData = returnData;
	}


	public int getMaxSelect() {
		return maxSelect;
	}


	public void setMaxSelect(int maxSelect) {
		this.maxSelect = maxSelect;
	}


	public int getSelected() {
		return selected;
	}


	public void setSelected(int selected) {
		this.selected = selected;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public String getObjectclass() {
		return objectclass;
	}


	public void setObjectclass(String objectclass) {
		this.objectclass = objectclass;
	}


	public Filter getDsmlFilter() {
		return dsmlFilter;
	}


	public void setDsmlFilter(Filter dsmlFilter) {
		this.dsmlFilter = dsmlFilter;
	}


	public PSO getSavedPSO() {
		return savedPSO;
	}


	public void setSavedPSO(PSO savedPSO) {
		this.savedPSO = savedPSO;
	}


	// This marshaller will be used to marshal the add response holding the saved PSO.
	private ReflectiveXMLMarshaller marshaller = new ReflectiveXMLMarshaller();

    // The unmarshaller will be used to unmarshal the add response holding the saved PSO.
    private XMLUnmarshaller unmarshaller = new ReflectiveDOMXMLUnmarshaller();

    //The dsmlUnmarshaller will be used to unmarshal the dsml filter.
    private DSMLUnmarshaller dsmlUnmarshaller = new DSMLUnmarshaller();

	/**
	 * Rebuilds an iterator from the XML written by toXml, including "selected", so iteration
	 * resumes at the stored position. A missing or non-numeric numeric attribute makes
	 * Integer.parseInt throw NumberFormatException, which is not wrapped in GarrefenException.
	 */
	public TimestampedIterator(Element e) throws GarrefenException {
		String returnVal;
		this.returnData = (ReturnData)ReturnData.getConstant(ReturnData.class, e.getAttribute("returnData"));
		this.maxSelect = Integer.parseInt(e.getAttribute("maxSelect"));
		this.selected = Integer.parseInt(e.getAttribute("selected"));
		this.count = Integer.parseInt(e.getAttribute("count"));
		this.objectclass = e.getAttribute("objectclass");
		// getElementsByTagName matches the qualified name, so the filter must use the "dsml"
		// prefix. It searches all descendants and only the first match is used. With no match the
		// filter stays null.
		NodeList list = e.getElementsByTagName("dsml:filter");
		try {
			if (list.getLength() > 0) {
				// Unmarshal the filter
				this.dsmlFilter = (Filter) dsmlUnmarshaller.unmarshall(list.item(0));
			}
			// The add response is turned back into a string because this unmarshaller is given
			// serialized XML, not a DOM node. Only its PSO is kept.
			list = e.getElementsByTagName("addResponse");
			if (list.getLength() > 0) {
				returnVal = XmlUtil.serializeNode(list.item(0));
				AddResponse addResp = (AddResponse) unmarshaller.unmarshall(returnVal);
				this.savedPSO = addResp.getPso();
			}
		} catch (UnknownSpml2TypeException e1) {
			throw new GarrefenException(e1);
		} catch (Spml2Exception e2) {
			throw new GarrefenException(e2);
		}
		// Get the elements
		list = e.getElementsByTagName("element");
		elements = new ArrayList<String>();
		for (int i=0; i<list.getLength(); i++) {
			elements.add(list.item(i).getTextContent());
		}
	}
	
    // The elements returned by the search.
    private List<String> elements;
    
	/**
     * The constructor for the TimestampedIterator takes as input
     * the fields required for the iterator as well as the elements
     * that should be retrieved from the search.
     * @param elements This is the elements that was the result of
     *                 the initial search.
     */
    public TimestampedIterator(Iterator<String> elements,
    		ReturnData returnData,
    		int maxSelect,
    		String objectclass,
    		Filter dsmlFilter,
    		PSO savedPSO) {
    	// fill in the internal elements from the given iterator.
    	this.elements = new ArrayList<String>();
    	// The given iterator is drained here, so it is exhausted once construction finishes.
    	while (elements.hasNext()) {
    		this.elements.add(elements.next());
    	}
    	
        // Iteration always starts at the first element. count is not set here and stays 0.
        this.selected = 0;

        this.returnData = returnData;
        this.maxSelect = maxSelect;
        this.objectclass = objectclass;
        this.dsmlFilter = dsmlFilter;
        this.savedPSO = savedPSO;
    }

    /**
     * This is a method from iterator.  It returns true if there
     * are more elements e such that next() will return e.
     * @return True if there are more elements
     */
    public boolean hasNext() {
        // Both an empty result list and a fully consumed one give false.
        return selected < elements.size();
    }

    /**
     * This is a method from iterator.  It returns the next
     * element in the iteration.
     * @return The next element
     */
    public String next() {
    	// Callers must check hasNext first. Each call moves selected forward by one, so selected
    	// always equals the number of elements handed out.
    	return elements.get(selected++);
    }

    /**
     * This is a method from iterator.  Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    // This is the name of the XML element this object is serialized as.
    public String getElementName() {
        // This element name differs from the class name. The class name travels separately in the
        // "instanceOf" attribute.
        return "TimeStampIterator";
    }

    /**
     * This is a method from AbstractXmlObject.  It takes a StringBuffer
     * and serializes the contents of its underlying fields to it.
     * @param b The StringBuffer to write the ResultInfo to.
     * @param indent The amount to indent the result.
     */
    public void toXml(StringBuffer b, int indent) {
    	
        com.garrefen.util.XmlUtil.addOpenStartTag(b, indent, getElementName());
        com.garrefen.util.XmlUtil.addAttribute(b, "instanceOf", TimestampedIterator.class.getName());
        com.garrefen.util.XmlUtil.addAttribute(b, "returnData", returnData);
        com.garrefen.util.XmlUtil.addAttribute(b, "maxSelect", maxSelect);
        // Writing selected lets a restored iterator continue where this one stopped.
        com.garrefen.util.XmlUtil.addAttribute(b, "selected", selected);
        com.garrefen.util.XmlUtil.addAttribute(b, "count", count);
        com.garrefen.util.XmlUtil.addAttribute(b, "objectclass", objectclass);
        com.garrefen.util.XmlUtil.closeStartTag(b);
        try {
		// The filter and the saved PSO are optional. They are written only when non-null, and the
		// Element constructor leaves them null when their tags are absent.
		if (dsmlFilter != null)
			b.append(dsmlFilter.toXML(indent+2));
		if (savedPSO != null) {
			AddResponse addResp = new AddResponse();
			addResp.setPso(savedPSO);
			b.append(addResp.toXML(marshaller));
		}
	} catch (DSMLProfileException e) {
		// Marshalling failures are only printed. The rest of the XML is still written without the
		// failed part.
		e.printStackTrace();
	} catch (Spml2Exception e) {
		e.printStackTrace();
	}
        // Writing each result as its own child element keeps the order the Element constructor
        // relies on.
        for (String obj: elements) {
        	com.garrefen.util.XmlUtil.addElement(b, indent+2, "element", obj);
        }
        com.garrefen.util.XmlUtil.addEndTag(b, indent, getElementName());
    }


    /**
     * This method deletes the TimestampedIterator using the given
     * context.
     * 
     * @param ctx the LighthouseContext to delete the XmlData with
     * @param id the id of the iterator
     * @throws GarrefenException 
     */
    public void remove(LighthouseContext ctx, String id) throws GarrefenException {
        ctx.deleteObject(Type.XML_DATA, id, null);
    }

    
    /**
     * This method stores the specified iterator and makes a call to clean 
     * up the other iterators that are stored in the repository.
     * 
     * @param ctx A LighthouseContext used to access the repository.
     * @param id The id of the key for the interator to store.
     * @param iteratorTimeout The time in seconds that an iterator will be
     *                        in the repository if unused.
     * @throws GarrefenException 
     */
    public void store(LighthouseContext ctx, String id, long iteratorTimeout) throws GarrefenException {
    	XmlData xd = new XmlData();
    	xd.setName(id);
    	xd.setSubtype(SUB_TYPE);
    	xd.setExtension(this);
    	// Cleanup runs on every store, after the checkin, so expired iterators are purged whenever
    	// a new one is saved.
    	ctx.checkinObject(xd, null);
    	cleanup(ctx, iteratorTimeout);
    }

    /**
     * This method deletes all of the iterators, which are stored as XmlData,
     * that were last modified more than iteratorTimeout seconds ago.
     * 
     * @param ctx The LighthouseContext used to access the repository.
     * @param iteratorTimeout The time in seconds that the iterators will be
     *                        in the repository if not used.
     * @throws GarrefenException
     */
    public static void cleanup(LighthouseContext ctx, long iteratorTimeout) throws GarrefenException {
		// The cutoff is now minus the timeout, in milliseconds. For example, a timeout of 600
		// gives a cutoff 600000 ms, or ten minutes, earlier. The multiplication is done in long
		// arithmetic.
		Date cutoff = new Date(new Date().getTime() - iteratorTimeout*1000);
        QueryOptions qo = new QueryOptions();
        qo.addCondition(new AttributeCondition(
                Attribute.LAST_MOD_DATE, AttributeCondition.Operator.LT, cutoff));
        // The subtype condition limits deletion to iterator objects, so other XmlData older than
        // the cutoff is kept.
        qo.addCondition(new AttributeCondition(
                Attribute.SUBTYPE, AttributeCondition.Operator.EQ, SUB_TYPE));
        QueryResult qr = ctx.listObjects(Type.XML_DATA, qo);
        // A null query result means there is nothing to delete.
        if (qr != null) {
            while (qr.hasNext()) {
                QueryResultRow qrr = qr.next();
                ctx.deleteObject(Type.XML_DATA, qrr.getId(), null);
            }
        }
    }

    /**
     * This method returns the object from the repository that represents
     * the iterator with the given id.
     * 
     * @param ctx The LighthouseContext to get the object with.
     * @param id The id of the key for the iterator.
     * @return The TimestampedIterator with the given id; null when there is
     *         none (expired, closed or never stored).
     * @throws GarrefenException
     */
    public static TimestampedIterator retrieve(LighthouseContext ctx, String id) throws GarrefenException {
        XmlData xd = (XmlData)ctx.getObjectIfExists(Type.XML_DATA, id);
        if (xd == null)
            return null;
        TimestampedIterator rspi =
        	(TimestampedIterator) xd.getExtension();
        // Retrieval also deletes the stored object, so each stored iterator can be retrieved only
        // once. Callers must store it again to keep it.
        ctx.deleteObject(Type.XML_DATA, id, null);
        return rspi;
    }
}
