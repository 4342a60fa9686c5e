package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.standin.pdu.PduAgentFixture;
import com.valtarex.standin.server.CardRunner;
import com.valtarex.standin.server.ExampleServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs cards as the example server's card command runs them, on the PDU stand-in of a data file:
 * start runs the agent and the example server on it, reload restarts the agent so that a test
 * starts from the file's values.
 */
public final class CardsFixture
{
    private static String s_dataFile;
    private static ExampleServer s_server;

    private CardsFixture()
    {
    }

    public static void start(String dataFile) throws Exception
    {
        s_dataFile = dataFile;
        s_server = PduAgentFixture.startWithServer(dataFile);
    }

    public static void reload() throws Exception
    {
        PduAgentFixture.start(s_dataFile);
    }

    public static void stop() throws Exception
    {
        PduAgentFixture.stop();
    }

    public static Map applianceMap()
    {
        return s_server.getApplianceMap();
    }

    /**
     * The entity map of a unit kept by the server, by name or AvctOid.
     */
    public static Map unit(String nameOrOid)
    {
        return s_server.findUnit(nameOrOid);
    }

    /**
     * Opens the controller's card on the unit of the entity map and runs the steps on it.
     */
    public static CardRunner open(Map entityMap, String controller, String... steps) throws Exception
    {
        CardRunner card = new CardRunner(entityMap, controller, new PrintStream(OutputStream.nullOutputStream()));
        for (String step : steps)
        {
            card.step(step);
        }
        return card;
    }

    /**
     * Opens the controller's card on the appliance and runs the steps on it.
     */
    public static CardRunner open(String controller, String... steps) throws Exception
    {
        return open(applianceMap(), controller, steps);
    }

    public static FormData form(CardRunner card)
    {
        return card.getControllerData().getCardForm();
    }

    public static String cardId(CardRunner card)
    {
        return card.getControllerData().getCardId();
    }

    public static List row(CardRunner card, String list, String key)
    {
        return (List) form(card).getRows(list).get(key);
    }

    /**
     * The value of a variable read from the appliance.
     */
    public static Object read(String var) throws Exception
    {
        return PluginSnmpHelper.getMibData(applianceMap(), Collections.singletonList(var)).get(var);
    }
}
