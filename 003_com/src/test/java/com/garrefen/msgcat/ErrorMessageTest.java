/*
 * Checks that ErrorMessage and DateTime keep their values when written with toXml and read back
 * through XmlObjectFactory. Also checks that an ErrorMessage without a severity counts as an
 * error.
 */
package com.garrefen.msgcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garrefen.util.XmlObjectFactory;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ErrorMessageTest {

    @Test
    public void severityAndParametersSurviveTheXmlForm() throws Exception {
        ErrorMessage em = new ErrorMessage(Severity.WARNING, "UI_SOME_KEY", new Object[] { "one", "two" });
        ErrorMessage back = (ErrorMessage) XmlObjectFactory.create(em.toXml());
        assertSame(Severity.WARNING, back.getSeverity());
        assertEquals("UI_SOME_KEY", back.getId());
        // The copy must also be equal as a whole, so the parameters "one" and "two" have to come
        // back too.
        assertEquals(em, back);
    }

    @Test
    public void aMessageWithoutSeverityIsAnError() throws Exception {
        assertSame(Severity.ERROR, new ErrorMessage("UI_SOME_KEY").getSeverity());
        // XML with no severity attribute falls back to the same ERROR default as the one-argument
        // constructor.
        ErrorMessage back = (ErrorMessage) XmlObjectFactory.create("<ErrorMessage id='UI_X'/>");
        assertSame(Severity.ERROR, back.getSeverity());
    }

    @Test
    public void dateTimeSurvivesTheXmlFormAndFormatsInTheLocale() throws Exception {
        Date d = new Date(1234567890123L);
        DateTime dt = new DateTime(d, DateTime.DATE_SHORT);
        DateTime back = (DateTime) XmlObjectFactory.create(dt.toXml());
        assertEquals(d.getTime(), back.getTime());
        // The expected text comes from the JDK's short US date format for the same instant, so no
        // fixed string is written into the test.
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.US).format(d),
                     back.toString(Locale.US));
    }
}
