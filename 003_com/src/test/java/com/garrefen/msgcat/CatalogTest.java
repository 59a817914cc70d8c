package com.garrefen.msgcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class CatalogTest {

    @Test
    public void keysResolveFromTheShippedCatalogs() {
        Locale en = Locale.US;
        assertEquals("Security", new Message(Messages.PRODUCT_NAME).getMessage(en));
        assertEquals("Disable", Catalog.format(en, "WPMessages:UI_DISABLE_LABEL"));
        assertEquals("User x already exists.", new Message("SES_VIEW_USER_ALREADY_EXISTS", "x").getMessage(en));
        // a parameter that is itself a key is shown as its text
        assertEquals("View class error: None", new Message("SES_VIEW_CLASS_ERROR_0", "UI_NONE").getMessage(en));
        // form keys keep their leading underscore
        assertEquals("Save", new Message("_FM_BUTTON_SAVE").getMessage(en));
        assertEquals("Log path", Catalog.format(en, "com.garrefen.adapter.RAMessages:RESATTR_LOG_PATH"));
        // an unknown key has no text; a Message shows its id
        assertNull(Catalog.format(en, "UI_NO_SUCH_KEY_ANYWHERE"));
        assertEquals("UI_NO_SUCH_KEY_ANYWHERE", new Message("UI_NO_SUCH_KEY_ANYWHERE").getMessage(en));
    }
}
