// Stand-in for the management server's card deck: opens a controller's card on a unit, runs steps on it and prints the card after each.
package com.valtarex.standin.server;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ExampleServer's command {@code card <controller> [unit] [steps]}: the controller (pduOverview or
 * pduOverviewController) opens its card (card and form id FORMID) on the unit (name or AvctOid), by
 * default the appliance; each step then
 * runs and the card is printed (hidden prompts and section labels apart). A settings controller's form
 * (FORMID ending in Settings) opens on the thresholds card, for the rows of deck.selectedItems. Steps:
 * <pre>
 *   list=key,key       selects rows of a list of the form (branchList=1.1,1.2)
 *   prompt=value       sets a prompt as the user types it (currentOverAlarm=90)
 *   deck.name=value    sets a deck property, then fills the card again (deck.selectedItems=1.1
 *                      opens a settings card on a row)
 *   action             calls execute&lt;Action&gt; (thresholds, saveThresholds, back, reset, on, ...), then
 *                      fills the card shown: a new card starts with an empty form; an action that
 *                      the controller lacks prints one line and leaves the card as it is
 * </pre>
 */
public class CardRunner
{
    private static final String CONTROLLERS = "com.valtarex.liebertRackPduPlugin.controllers.";

    private BaseController m_controller;
    private ControllerData m_cd;
    private PrintStream m_out;

    /**
     * args: the controller, optionally the unit to open the card for (its name or AvctOid; the
     * appliance when the next argument names no unit), then the steps.
     */
    public static void run(ExampleServer server, String[] args) throws Exception
    {
        Map entityMap = (args.length > 1) ? server.findUnit(args[1]) : null;
        CardRunner runner = new CardRunner(entityMap != null ? entityMap : server.getApplianceMap(), args[0], System.out);
        for (int i = (entityMap != null) ? 2 : 1; i < args.length; i++)
        {
            runner.step(args[i]);
        }
    }

    public CardRunner(Map entityMap, String controller, PrintStream out) throws Exception
    {
        String szClass = controller.endsWith("Controller") ? controller : controller + "Controller";
        m_controller = (BaseController) Class.forName(CONTROLLERS + szClass).getDeclaredConstructor().newInstance();
        String formId = (String) m_controller.getClass().getField("FORMID").get(null);
        m_cd = new ControllerData(entityMap);
        m_cd.setCardId(formId.endsWith("Settings") ? BaseController.CARD_THRESHOLDS : formId);
        m_cd.setFormId(formId);
        m_controller.setControllerData(m_cd);
        m_out = out;
        m_controller.populateCard();
        print("open " + controller);
    }

    public ControllerData getControllerData()
    {
        return m_cd;
    }

    public void step(String step) throws Exception
    {
        int nEquals = step.indexOf('=');
        if (step.startsWith("deck.") && nEquals > 0)
        {
            m_cd.getDeckForm().setPropertyValue(step.substring(5, nEquals), step.substring(nEquals + 1));
            m_controller.populateCard();
        }
        else if (nEquals > 0)
        {
            String name = step.substring(0, nEquals);
            PanelDefinition panel = PanelDefinition.getPanel(m_cd.getFormId());
            if (panel != null && panel.getLists().containsKey(name))
            {
                m_cd.getCardForm().setPropertyValues(name, Utils.stringToStringList(step.substring(nEquals + 1)));
            }
            else
            {
                m_cd.getCardForm().setPropertyValue(name, step.substring(nEquals + 1));
            }
        }
        else
        {
            String cardId = m_cd.getCardId();
            try
            {
                m_controller.getClass().getMethod("execute" + Character.toUpperCase(step.charAt(0)) + step.substring(1))
                        .invoke(m_controller);
            }
            catch (InvocationTargetException ite)
            {
                throw (Exception) ite.getCause();
            }
            catch (NoSuchMethodException nsme)
            {
                m_out.println("== " + step + ": " + m_controller.getClass().getSimpleName() + " has no action " + step);
                return;
            }
            if (!cardId.equals(m_cd.getCardId()))
            {
                m_cd.setCardForm(new FormData());
            }
            m_controller.populateCard();
        }
        print(step);
    }

    private void print(String title)
    {
        FormData fd = m_cd.getCardForm();
        m_out.println("== " + title + ": card " + m_cd.getCardId() + ", form " + m_cd.getFormId());
        if (BaseController.CARD_ERROR.equals(m_cd.getCardId()))
        {
            m_out.println("errorMessage = " + fd.getPropertyValue("errorMessage"));
            return;
        }
        PanelDefinition panel = PanelDefinition.getPanel(m_cd.getFormId());
        for (Map.Entry<String, List<PanelDefinition.Item>> list : panel.getLists().entrySet())
        {
            StringBuilder sb = new StringBuilder(list.getKey() + ":");
            for (PanelDefinition.Item column : list.getValue())
            {
                sb.append(" | ").append(column.getName());
            }
            m_out.println(sb);
            Map rows = fd.getRows(list.getKey());
            Iterator iter = rows.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                sb = new StringBuilder(fd.getPropertyValues(list.getKey()).contains(key) ? "* " : "  ");
                sb.append(key);
                for (Object value : (List) rows.get(key))
                {
                    sb.append(" | ").append(value == null ? "" : value);
                }
                m_out.println(sb);
            }
        }
        for (PanelDefinition.Section section : panel.getSections())
        {
            if (!fd.isHidden(section.getName()) && section.getLabel().length() > 0)
            {
                m_out.println("[" + section.getLabel() + "]");
            }
            for (PanelDefinition.Item prompt : section.getPrompts())
            {
                if (!fd.isHidden(prompt.getName()))
                {
                    m_out.println("  " + prompt.getName() + " = " + fd.getPropertyValue(prompt.getName()));
                }
            }
        }
    }
}
