/*
 * Backs a syslog IPv4 overview card and its settings card. populateCard gives both panel IDs to
 * the base populate with no prompts to hide. executeIPV4syslog opens the setSyslogIPV4 card with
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

public class syslogIPV4OverviewController extends BaseOverviewController {

    static {
        // Both panels load once when the class loads, before populateCard names them.
        PanelDefinition.loadXmlPanel("syslogIPV4Overview");
        PanelDefinition.loadXmlPanel("syslogIPV4Settings");
    }
    public static final String FORMID = "syslogIPV4Overview";

    @Override
    public void populateCard() {
        List<String> hidePrompts = new ArrayList<String>();
        List<String> hidePromptAndSection = Collections.emptyList();
        populateCard(FORMID, "syslogIPV4Settings", hidePrompts, hidePromptAndSection);
    }

    public void executeIPV4syslog() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String selectedItems = Utils.listToString(fd.getPropertyValues("syslogIPV4List"));
        // With no rows chosen the card stays where it is and selectedItems on the deck form is
        // left unchanged.
        if (selectedItems.length() > 0) {
            cd.setCardId("setSyslogIPV4");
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
