package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for updating process objects. 
 */
public class WFProcessUpdater {
    
    public static final String code_id =
            "$Id: WFProcessUpdater.java,v 1.5 2008/11/05 21:58:49 dev2 Exp $";
    
    /**
     * Get the embedded workflow process from a PersistentObject.
     */
    private static WFProcess getWFProcess(PersistentObject obj) {
        
        // Only TaskDefinition and Configuration extensions are checked. Any other object, or
        // another extension type, gives null and skips the update check.
        if (obj instanceof TaskDefinition) {
            Object ext = ((TaskDefinition)obj).getExtension();
            if (ext instanceof WFProcess) {
                return (WFProcess)ext;
            }
        }
        else if (obj instanceof Configuration) {
            Object ext = ((Configuration)obj).getExtension();
            if (ext instanceof WFProcess) {
                return (WFProcess)ext;
            }
        }
        return null;
    }
    
    /**
     * Normalize objects references. If two object refs have equal names their
     * ids are removed; otherwise, if they have equal ids their names are
     * removed, so the remaining attributes can be compared.
     */
    private static void normalizeObjectRefs(Element e1, Element e2) {
                
        if (e1.getTagName().equals("ObjectRef") &&
                e2.getTagName().equals("ObjectRef")) {
         
            String name1 = e1.getAttribute("name");
            String id1 = e1.getAttribute("id");
            String name2 = e2.getAttribute("name");
            String id2 = e2.getAttribute("id");
            
            // getAttribute returns an empty string for a missing attribute
            if ((name1 != null) && (name2 != null) && (name1.length() > 0) && name1.equals(name2)) {
                e1.removeAttribute("id");
                e2.removeAttribute("id");
            }
            else if ((id1 != null) && (id2 != null) && (id1.length() > 0) && id1.equals(id2)) {
                e1.removeAttribute("name");
                e2.removeAttribute("name");
            }           
        }
        
        NodeList children1 = e1.getChildNodes();
        NodeList children2 = e2.getChildNodes();
        
        // Children are paired by position up to the shorter list. Once the structures diverge,
        // later refs are not normalized and will still compare as different.
        for (int i = 0 ; i < Math.min(children1.getLength(), children2.getLength()); i++) {
            Node node1 = children1.item(i);
            Node node2 = children2.item(i);
            
            if ((node1 instanceof Element) && (node2 instanceof Element)) {
                normalizeObjectRefs((Element)node1, (Element)node2);
            }
        }        
    }
    
    /**
     * Get an Element containing the given processes's XML represenation. 
     */
    private static Element getDom(WFProcess process) throws GarrefenException {
        
        // The process is round-tripped through XML so that normalization edits a parsed copy, not
        // the stored process.
        String xml = process.toXml();
        XmlUtil xu = XmlUtil.getDefault();
        Document doc = xu.parseString(xml);
        return doc.getDocumentElement();        
    }

    /**
     * Returns a string that can be used to compare two process's XML
     * representations.
     */
    private static String getComparisonXml(Element dom) 
        throws GarrefenException {
        
        // The process is rebuilt from the normalized DOM so that the ref edits carry into the
        // comparison text.
        WFProcess process = new WFProcess(dom);

        // Clear out the process's name since we ignore it.
        process.setName(null);
        
        WorkflowComponentVisitor workflowVisitor;
        
        // Clear out form locations.
        FormItemVisitor formVisitor = new FormItemVisitor(null) {
           @Override
           protected void visitForm(Form form) {
               // The superclass call keeps the normal traversal of nested items before the
               // location is cleared.
               super.visitForm(form);
               
               form.setLocation(null);
           }   
        };
        
        workflowVisitor = new WorkflowComponentVisitor(formVisitor);
        workflowVisitor.visitWorkflowComponent(process);
        
        return process.toXml();       
    }
    
    /**
     * Check if the update will affect any live process in the system. 
     */
    public static void assertSafeUpdate(LighthouseContext context,
                                        PersistentObject old,
                                        PersistentObject neu)
        throws GarrefenException {
                
        WFProcess oldwfp = getWFProcess(old);
        WFProcess newwfp = getWFProcess(neu);
    
        // If either side holds no process there is nothing to compare, and the update is allowed.
        if ((oldwfp != null) && (newwfp != null)) {
            Element oldDom = getDom(oldwfp);
            Element newDom = getDom(newwfp);
         
            normalizeObjectRefs(oldDom, newDom);
            
            String oldXml = getComparisonXml(oldDom);       
            String newXml = getComparisonXml(newDom);
         
            // The running-task query only runs when the normalized XML differs. Matching is on the
            // old object's id.
            if (!oldXml.equals(newXml) && isReferencedByLiveTaskInstance(context, old)) {
                throw new GarrefenException(new Message("SES_RUNNING_TASKS", neu.getName()));
            }
        }
    }
    
    private static boolean isReferencedByLiveTaskInstance(LighthouseContext context, PersistentObject obj) 
        throws GarrefenException {
        
        QueryOptions ops = new QueryOptions();
        // A task counts as live when it refers to this object and its state is anything other than
        // FINISHED.
        ops.addCondition(Attribute.PROCESS_REFS, AttributeCondition.Operator.CONTAINS, obj.getId());
        ops.addCondition(Attribute.STATE, AttributeCondition.Operator.NEQ, TaskState.FINISHED.toString());
        int count = context.countObjects(Type.TASK_INSTANCE, ops);
        return (count > 0);        
    }
}
