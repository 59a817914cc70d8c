/*
 * Walks persistent objects by double dispatch: visit gives each object this visitor and times the
 * call, and every type-specific visit method here falls back to visitPersistentObject, which does
 * nothing. A subclass overrides only the types it handles, and any type it leaves alone is
 * silently skipped. A GarrefenException from any of these methods passes straight out to the
 * caller of visit.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.GarrefenException;

/**
 * The Visitor class implements the classic Visitor pattern.
 * It is an abstract class supplying visit methods for each
 * type of PersistentObject, thereby allowing subclasses to
 * revisit specific concrete sub-classes.
 */
abstract public class Visitor {

    //--------------------------------------------------------------------------
    //
    // Class data
    //
    //--------------------------------------------------------------------------
    
    public static final String code_id = "$Id: Visitor.java,v 1.17 2008/11/05 21:58:49 dev2 Exp $";
    
    /**
     * Full class name used as the key for this class's trace channel.
     */
    private static final String CLASS =
        "com.garrefen.object.Visitor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    //--------------------------------------------------------------------------
    //
    // Interface
    //
    //--------------------------------------------------------------------------
    
    /**
     * Visit the given object.
     * @param obj The object to visit.
     */
    public void visit(PersistentObject obj) throws GarrefenException {
        // The timer label joins the object's type with the concrete visitor class, so timings are
        // grouped per subclass and type. obj must not be null, because getType is called on it
        // before anything else.
        MethodTimer mt = new MethodTimer("visit( " + obj.getType().toString() + " )",this.getClass());
        // Which type-specific method runs is left to the object's own visit method, which receives
        // this visitor.
        obj.visit(this);
        // The timer is closed only after the object's visit returns normally.
        mt.exit(false);
    }
    
    /**
     * Shared fallback for every type method below. Override it to act on all types at once, or
     * leave it empty so that unhandled types are skipped.
     */
    public void visitPersistentObject(PersistentObject obj) throws GarrefenException {/* Nothing to do */}
    
    /**
     * Each default only forwards to visitPersistentObject, so overriding one type leaves all the
     * others on the shared fallback.
     */
    public void visitAdminGroup(AdminGroup obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitAdminRole(AdminRole obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitObjectGroup(ObjectGroup obj) throws GarrefenException {visitPersistentObject(obj);}
    /**
     * visitUser and visitWSUser both take a WSUser, and overriding one does not change the other,
     * so a subclass that handles users may need to override both.
     */
    public void visitUser(WSUser obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitApplication(Application obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitAttributeDefinition(AttributeDefinition obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitEmailTemplate(EmailTemplate obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitPolicy(Policy obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitResource(Resource obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitRole(Role obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitRule(Rule obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitWSUser(WSUser obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitWorkItem(WorkItem obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitTaskDefinition(TaskDefinition obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitTaskInstance(TaskInstance obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitTaskSchedule(TaskSchedule obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitTaskTemplate(TaskTemplate obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitConfiguration(Configuration obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitConnectorHost(ConnectorHost obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitEvent(Event obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitMetaView(MetaView obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitLoginApp(LoginApp obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitComplianceViolation(ComplianceViolation obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitUserEntitlement(UserEntitlement obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitLogRecord(LogRecord obj) throws GarrefenException {visitPersistentObject(obj);}
    public void visitAccount(Account obj) throws GarrefenException {visitPersistentObject(obj);}
}
