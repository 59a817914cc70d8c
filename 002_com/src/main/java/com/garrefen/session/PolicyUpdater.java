/*
 * Applies policy changes during an import: process first splits off an optional map of attributes
 * to set on one fixed default policy, then hands the remaining arguments to processPolicyUpdater,
 * which moves values between attribute names on every policy implemented by the string quality
 * policy class. Each write follows the repository's checkout, modify, checkin cycle under a lock
 * name taken from the session user, or the class name when there is no session. The argument map
 * is changed in place, so the caller sees the attribute entry removed.
 */
package com.garrefen.session;

import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.Map;

public class PolicyUpdater implements ImportCommand
{
    public static final String code_id = "$Id: PolicyUpdater.java,v 1.4 2009/03/06 20:15:16 jdoe Exp $";

    private static final String SQP_CLASS = "StringQualityPolicy";
    /**
     * Resolves to com.garrefen.policy.StringQualityPolicy, which is compared exactly against each
     * policy's implementation name.
     */
    private static final String SQP_FULL_CLASS = "com.garrefen.policy." + SQP_CLASS;

    public static final String attributesToAdd = "addPolicyAttributes";

    public void process(ImporterContext ctx, Map args)
        throws GarrefenException
    {
        if (args != null && args.size() > 0) {
            Map attributes = (Map)args.get(attributesToAdd);
            if (attributes != null) {
                // Removing the entry keeps the nested attribute map from reaching
                // processPolicyUpdater along with the action settings.
                args.remove(attributesToAdd);
                processUpdateDefault(ctx, attributes);
            }
        }

        processPolicyUpdater(ctx, args);
    }

    public void processUpdateDefault(ImporterContext ctx, Map args)
        throws GarrefenException
    {
        Repository _repo = ctx.getRepository();
        String LOCKER = "PolicyUpdater";

        Session session = ctx.getSession();
        if (session != null) {
            LOCKER = session.getUser();
        }

        // The same lock name must be passed to checkin below to release this checkout.
        PersistentObject obj = _repo.checkout
            (Type.POLICY, "#ID#Policy.DefaultLighthouseAccount", LOCKER); 

        // If the checkout yields null or a non-Policy object, nothing is written and no checkin is
        // made.
        if (obj != null && obj instanceof Policy) {
            Policy pol = (Policy)obj;
            Iterator it = args.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                // Each key becomes an attribute name and its value is stored as given, so an
                // existing attribute with the same name is replaced.
                pol.setPolicyAttribute((String)entry.getKey(), entry.getValue());
            }
            _repo.checkin(pol, LOCKER);
        }
    }

    public void processPolicyUpdater(ImporterContext ctx, Map args)
        throws GarrefenException
    {
        Repository _repo = ctx.getRepository();
        String LOCKER = "PolicyUpdater";

        Session session = ctx.getSession();
        if (session != null) {
            LOCKER = session.getUser();
        }

        // Fetched before the argument checks, so the repository is queried even when there is
        // nothing to migrate.
        RepositoryResult policies = _repo.get(Type.POLICY);

        // Only a GenericObject offers the typed getters used below; a plain Map of arguments is
        // silently ignored.
        if (policies != null && args != null && args.size() > 0 && args instanceof GenericObject) {
            GenericObject goargs = (GenericObject)args;
            boolean trace = goargs.getBoolean("trace");

            GenericObject sqpactions = goargs.getObject("StringQualityPolicy");
            if (sqpactions != null) {
                // look up the from -> to attribute pairs to migrate
                GenericObject migrateAttrs = sqpactions.getObject("migrate values");
                // Each entry maps an old attribute name to a new one; e.g. {a: b, c: d} makes two
                // passes over the policies, moving a to b and then c to d.
                if (migrateAttrs != null) {
                    Iterator iter = migrateAttrs.entrySet().iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String fromAttr = (String)entry.getKey();
                        String toAttr = (String)entry.getValue();
                        if (fromAttr != null && toAttr != null) {
                            // migratePolicyAttrVal drains the result by calling next until hasNext
                            // is false, so every pass after the first needs a fresh result. The
                            // counter also advances for skipped pairs, so a null first pair still
                            // causes a refetch for the second.
                            if (i > 0) {
                                policies = _repo.get(Type.POLICY);
                            }
                            if (policies != null) {
                                migratePolicyAttrVal(_repo, policies, SQP_FULL_CLASS, LOCKER, fromAttr, toAttr, trace);
                            }
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Walks the given result to its end, leaving it exhausted for any later caller.
     */
    private void migratePolicyAttrVal
        (Repository repo, RepositoryResult policies, String policyClass, String LOCKER, String fromAttr, String toAttr, boolean trace)
        throws GarrefenException
    {
        // migrate value to another attr on all SQPs
        while (policies.hasNext()) {
            Policy updatedPolicy = null;
            RepositoryResult.Row row = policies.next();
            Policy policy = (Policy)row.getObject();
            String pclass = policy.getImplementation();

            // for policies of type "SQP"
            if (policyClass.equals(pclass)) {
                // These values come from the row's copy and only decide whether a migration is
                // needed; the write goes to a fresh checkout by id.
                Object fromAttrVal = policy.getPolicyAttribute(fromAttr);
                Object toAttrVal = policy.getPolicyAttribute(toAttr);

                // A value moves only when the target is empty, so an existing target value is
                // never overwritten, and once the source is removed a rerun of the same pair finds
                // nothing to do. When both are set, both stay as they are.
                if (fromAttrVal != null && toAttrVal == null) {
                    updatedPolicy = (Policy)repo.checkout(Type.POLICY, policy.getId(), LOCKER);
                    updatedPolicy.removePolicyAttribute(fromAttr);
                    updatedPolicy.setPolicyAttribute(toAttr, fromAttrVal);
                    repo.checkin(updatedPolicy, LOCKER);

                    // trace comes from the "trace" argument; the message goes to standard output.
                    if (trace) {
                        StringBuffer buf = new StringBuffer();
                        buf.append("\nMigrated Policy Attribute '" + fromAttr + 
                                   "'s value of '" + fromAttrVal + "' to Policy Attribute '" +
                                   toAttr  + "'");
                        System.out.println(buf.toString());
                    }
                }
            }
        }
    }
}
