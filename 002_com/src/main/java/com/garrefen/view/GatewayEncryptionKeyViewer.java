package com.garrefen.view;

/**
 * The key the server encrypts traffic to its gateway agents with is kept
 * as this EncryptionKey object.
 */
public class GatewayEncryptionKeyViewer {

    public static final String code_id =
        "$Id: GatewayEncryptionKeyViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String GATEWAY_KEY_OBJECT = "GatewayKey";
}
