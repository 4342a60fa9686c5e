// Stand-in for the management server's card API: the deck, card and form that a card controller works on.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.Map;

/**
 * What the server hands a card controller: the entity map of the unit the card is opened for, the card
 * shown, the form on it, the card's form data and the deck's form data (kept while the deck is open).
 */
public class ControllerData
{
    private Map m_entityMap;
    private String m_cardId;
    private String m_formId;
    private FormData m_cardForm = new FormData();
    private FormData m_deckForm = new FormData();

    public ControllerData(Map entityMap)
    {
        m_entityMap = entityMap;
    }

    public Map getControllerEntityMap()
    {
        return m_entityMap;
    }

    public String getCardId()
    {
        return m_cardId;
    }

    public void setCardId(String cardId)
    {
        m_cardId = cardId;
    }

    public String getFormId()
    {
        return m_formId;
    }

    public void setFormId(String formId)
    {
        m_formId = formId;
    }

    public FormData getCardForm()
    {
        return m_cardForm;
    }

    public void setCardForm(FormData fd)
    {
        m_cardForm = fd;
    }

    public FormData getDeckForm()
    {
        return m_deckForm;
    }
}
