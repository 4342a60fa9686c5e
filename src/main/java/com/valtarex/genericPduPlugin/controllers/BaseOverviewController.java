package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.utils.Utils;

import java.util.List;

/**
 * A card controller whose card lists a table and opens a settings form (the thresholds card) for the
 * selected rows.
 */
public class BaseOverviewController extends BaseController
{
    /**
     * Fills the list form on its own card (card id formId), the errorGeneral card, or the settings
     * form on any other card.
     */
    public void populateCard(String formId, String settingsFormId, List<String> hidePrompts,
            List<String> hidePromptAndSection)
    {
        ControllerData cd = getControllerData();
        populateForm(formId.equals(cd.getCardId()) ? formId : settingsFormId, hidePrompts, hidePromptAndSection);
    }

    /**
     * Goes to the thresholds card for the rows selected in the list, passing them as the deck's
     * selectedItems; with none selected the card stays.
     */
    public void executeThresholds(String list)
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String selectedItems = Utils.listToString(fd.getPropertyValues(list));
        if (selectedItems.length() > 0)
        {
            cd.setCardId(CARD_THRESHOLDS);
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }

    /**
     * Saves the settings form and comes back to the card formId.
     */
    public void executeSaveValues(String formId)
    {
        if (save())
        {
            getControllerData().setCardId(formId);
        }
    }
}
