/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.provider;

import java.util.Map;

import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.util.Spml2Exception;

/** Handles SPML 2.0 requests for a provider. */
public interface SPMLExecutor {

    Response execute(Request request) throws Spml2Exception;

    void init(Map properties) throws Spml2Exception;

    String getUniqueName();
}
