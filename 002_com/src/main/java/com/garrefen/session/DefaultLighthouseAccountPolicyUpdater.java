package com.garrefen.session;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.Policy;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * This upgrade command is used to update Policy.DefaultLighthouseAccount
 * changing objectRefs to Policy objects instead of literal strings.
 * 
 * An example of how this command can be used to change the literal strings
 * for accountIdPolicy and passwordPolicy:
 * 
 * - <ProcessTask class='com.garrefen.session.DefaultLighthouseAccountPolicyUpdater'/>
 * 
 */
public class DefaultLighthouseAccountPolicyUpdater implements ImportCommand {
    
    public static final String code_id = "$Id: DefaultLighthouseAccountPolicyUpdater.java,v 1.4 2009/03/06 20:15:16 devuser Exp $";

    /**
     * Replace the literal default policy names with policy references.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        
        String acctIdPolAttrName = "accountIdPolicy";
        String defAcctIdPolName ="AccountId Policy";
        String pwdPolAttrName   = "passwordPolicy";
        String defPwdPolName    ="Password Policy";
        
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        boolean changes = false;
        
        // The policy is locked here and always released below, by checkin when something changed
        // or by unlock otherwise.
        Policy deflhap = (Policy)_repo.checkout(Type.POLICY, "#ID#Policy.DefaultLighthouseAccount", who);
        
        // Make sure it is going to have a cache defined BEFORE
        // we try messing with Object Refs
        deflhap.setCache(ctx.getServer().getCache());
        
        Object curAcctIdPol = deflhap.getPolicyAttribute(acctIdPolAttrName);
        // Only the exact default policy name stored as a string is replaced. Values that are
        // already references or other strings are left alone, so a second run changes nothing.
        if (curAcctIdPol != null && curAcctIdPol instanceof String && ((String)curAcctIdPol).equals(defAcctIdPolName)) {
        	deflhap.setPolicyAttribute(acctIdPolAttrName, new ObjectRef(Type.POLICY, defAcctIdPolName));
        	changes = true;
        }
        
        Object curPwdPol = deflhap.getPolicyAttribute(pwdPolAttrName);
        if (curPwdPol != null && curPwdPol instanceof String && ((String)curPwdPol).equals(defPwdPolName)) {
        	deflhap.setPolicyAttribute(pwdPolAttrName, new ObjectRef(Type.POLICY, defPwdPolName));
        	changes = true;
        }
        
        // The cache number is bumped only when the policy was actually checked in.
        if (changes) {
        	_repo.checkin(deflhap, who);
        	ctx.getServer().bumpCacheConsistencyNumber(Type.POLICY);
        } else {
            _repo.unlock(Type.POLICY, "#ID#Policy.DefaultLighthouseAccount", who);
        }
    }
}
