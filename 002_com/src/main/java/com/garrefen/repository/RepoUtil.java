package com.garrefen.repository;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries over a Repository that its own conditions do not express.
 */
public class RepoUtil {

    public static final String code_id =
        "$Id: RepoUtil.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Users that hold an account with the given account id, on the
     * resource with the given id, or on any resource when it is null.
     * Null when there is none.
     */
    public static RepositoryResult getUsersWithResourceAccountId(Repository repo, Object resourceId, String accountId)
        throws GarrefenException {
        if (repo == null || accountId == null)
            return null;
        List found = new ArrayList();
        RepositoryResult all = repo.get(Type.USER);
        while (all != null && all.hasNext()) {
            WSUser user = (WSUser)all.next().getObject();
            List infos = (user != null) ? user.getResourceInfos() : null;
            for (int i = 0; infos != null && i < infos.size(); i++) {
                ResourceInfo ri = (ResourceInfo)infos.get(i);
                if (!accountId.equalsIgnoreCase(ri.getAccountId()))
                    continue;
                ObjectRef ref = ri.getResourceRef();
                if (resourceId == null || (ref != null && resourceId.equals(ref.getId()))) {
                    found.add(user);
                    break;
                }
            }
        }
        return found.isEmpty() ? null : new RepositoryResult(found, true, true);
    }
}
