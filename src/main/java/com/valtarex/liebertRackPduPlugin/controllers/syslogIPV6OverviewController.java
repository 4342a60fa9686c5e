/*
 * Backs a syslog IPv6 overview card and its settings card. populateCard gives both panel IDs to
 * the base populate with no prompts to hide. executeIPV6syslog opens the setSyslogIPV6 card with
 * the chosen rows placed on the deck form, and executeBack returns to the overview card.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class syslogIPV6OverviewController extends BaseOverviewController {

    static {
        // Both panels load once when the class loads, before populateCard names them.
        PanelDefinition.loadXmlPanel("syslogIPV6Overview");
        PanelDefinition.loadXmlPanel("syslogIPV6Settings");
    }
    public static final String FORMID = "syslogIPV6Overview";

    @Override
    public void populateCard() {
        List<String> hidePrompts = new ArrayList<String>();
        List<String> hidePromptAndSection = Collections.emptyList();
        populateCard(FORMID, "syslogIPV6Settings", hidePrompts, hidePromptAndSection);
    }

    public void executeIPV6syslog() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String selectedItems = Utils.listToString(fd.getPropertyValues("syslogIPV6List"));
        // With no rows chosen the card stays where it is and selectedItems on the deck form is
        // left unchanged.
        if (selectedItems.length() > 0) {
            cd.setCardId("setSyslogIPV6");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }

    @Override
    public void executeSave() {
        // Saves the values of the overview form, identified by FORMID.
        super.executeSaveValues(FORMID);
    }

    public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }
}
