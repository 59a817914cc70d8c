package com.garrefen.ui.web.home;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Link;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

/**
 * The home page of the administrator interface: the ticker (the counts
 * TickerGenerator makes from the audit log, in its own frame) and a link
 * to the status of the resources.
 */
public class HomePage extends PageProcessor
{
    public static final String code_id =
        "$Id: HomePage.java,v 1.1 2026/12/17 devuser Exp $";

    /** The page that tests and lists the resources. */
    public static final String RESOURCE_STATUS_URL = "home/resourceStatus.jsp";

    public HtmlPage generate() throws GarrefenException
    {
        RequestState rs = getRequestState();
        HtmlPage page = new HtmlPage();
        GarrefenResult ticker = new TickerGenerator(rs.getGarrefenSession()).generateTickerHtml();
        if (ticker.hasError())
            addErrors(ticker.getErrors(rs.getLocale()));
        else
            page.add(new Html("<iframe class='ticker' width='100%' height='30' srcdoc='" +
                              XmlUtil.escape(String.valueOf(ticker.getResult("ie"))) + "'></iframe>"));
        page.add(new Link(rs.getLocalizedString("UI_RESOURCE_STATUS"), RESOURCE_STATUS_URL));
        transferPageState(page);
        return page;
    }
}
