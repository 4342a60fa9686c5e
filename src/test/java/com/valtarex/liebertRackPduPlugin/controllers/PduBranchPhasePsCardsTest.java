/*
 * Checks the PDU, branch, phase and power supply cards through CardsFixture. startServer starts
 * the agent and the example server once, and reloadData restarts the agent from the data file
 * before every test, so writes made by one test never reach the next. Each test opens a card with
 * a list of steps passed to CardRunner.step, such as pduList=1,2 or thresholds. It then checks
 * either the card's form and list rows or values read back from the appliance over SNMP.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.form;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.open;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.read;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.row;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.unit;

import com.valtarex.standin.pdu.PduAgentFixture;
import com.valtarex.standin.server.CardRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PDU, branch, phase and power supply cards on the PDU of stubs/pdu-data.txt, run as the example
 * server's card command runs them; each test starts from the data file's values.
 */
public class PduBranchPhasePsCardsTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        CardsFixture.start(PduAgentFixture.DATA_FILE);
    }

    @Before
    public void reloadData() throws Exception
    {
        // Restarting the agent undoes saved thresholds, wiring changes and energy resets from
        // earlier tests. startServer alone would carry them over.
        CardsFixture.reload();
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        CardsFixture.stop();
    }

    @Test
    public void pduListShowsStatusTexts() throws Exception
    {
        CardRunner card = open("pduOverview");
        // Rows are keyed by index as a string. The fifth column holds the PDU status as text
        // rather than a code.
        assertEquals("[1, PDU-A, MPH-1001, 2, Normal Operation]", row(card, "pduList", "1").toString());
        assertEquals("Normal Operation with Warning", row(card, "pduList", "2").get(4));
    }

    @Test
    public void branchListConvertsReadings() throws Exception
    {
        List row = row(open("branchOverview"), "branchList", "1.1");
        assertEquals("1-1", row.get(0));
        assertEquals("Metered & Switched", row.get(8));
        // Some readings come through as Long values and others as formatted strings. "---" stands
        // in for a column with no value.
        assertEquals(1234L, row.get(12));
        assertEquals("---", row.get(17));
        assertEquals("---", row.get(19));
        assertEquals("[1.20, 45.6]", row.subList(21, 23).toString());
    }

    @Test
    public void phaseListBlanksTheColumnsOfAMissingReading() throws Exception
    {
        CardRunner card = open("phaseOverview");
        List row = row(card, "phaseList", "1.1.3");
        assertEquals("[1, Line 3]", row.subList(0, 2).toString());
        assertEquals("[226.2, 234.0]", row.subList(5, 7).toString());
        // Joining the three columns gives nine dashes only if each one is "---". Column 11 of the
        // same row still shows 0.99, so only the missing reading's columns are blanked.
        assertEquals("---------", "" + row.get(8) + row.get(10) + row.get(12));
        assertEquals("0.99", row.get(11));
        assertEquals("---", row(card, "phaseList", "1.1.2").get(6));
    }

    @Test
    public void psListConvertsReadings() throws Exception
    {
        CardRunner card = open("psOverview");
        List row = row(card, "psList", "1.1");
        assertEquals("[1, MPH2-RPC, 3-Phase L1-L2-L3-N]", row.subList(0, 3).toString());
        assertEquals(230L, row.get(4));
        assertEquals("1234.5", row.get(8));
        assertEquals("---", row.get(12));
        // Both columns of supply 2.1 must be "---" for the joined string to be six dashes.
        assertEquals("------", "" + row(card, "psList", "2.1").get(4) + row(card, "psList", "2.1").get(9));
    }

    @Test
    public void eachDeckKeepsTheScopeOfItsOwnSelection() throws Exception
    {
        // Another card opened on 1.1 alone must not change this card's selection. Reselecting
        // 1.1,2.1 here therefore still gives the (multiple) label.
        CardRunner card = open("psOverview", "psList=1.1,2.1", "thresholds");
        open("psOverview", "psList=1.1", "thresholds");
        card.step("deck.selectedItems=1.1,2.1");
        assertEquals("(multiple)", form(card).getPropertyValue("label"));
    }

    @Test
    public void pduThresholdsForOneAndForSeveral() throws Exception
    {
        // With one PDU selected, the thresholds card shows its label, name and user tags. With two
        // selected, the label becomes (multiple) and the per-unit prompts are hidden.
        CardRunner card = open("pduOverview", "pduList=2", "thresholds");
        assertEquals("setThresholds", card.getControllerData().getCardId());
        assertEquals("2", form(card).getPropertyValue("label"));
        assertEquals("PDU-B", form(card).getPropertyValue("name"));
        assertFalse(form(card).isHidden("userTag1"));

        card.step("back");
        card.step("pduList=1,2");
        card.step("thresholds");
        assertEquals("(multiple)", form(card).getPropertyValue("label"));
        assertTrue(form(card).isHidden("name") && form(card).isHidden("userTag1") && form(card).isHidden("userTag2"));
    }

    @Test
    public void thresholdsWithoutSelectionStay() throws Exception
    {
        assertEquals("phaseOverview", open("phaseOverview", "thresholds").getControllerData().getCardId());
    }

    @Test
    public void branchWithoutSwocpModelHidesSwocp() throws Exception
    {
        // Branch 1.2 gets both the swocp prompt and its header hidden, while branch 1.1 shows
        // swocp with the value Enabled.
        CardRunner card = open("branchOverview", "branchList=1.2", "thresholds");
        assertEquals("1-2", form(card).getPropertyValue("label"));
        assertTrue(form(card).isHidden("swocp") && form(card).isHidden("swocpHeader"));

        card.step("back");
        card.step("branchList=1.1");
        card.step("thresholds");
        assertFalse(form(card).isHidden("swocp"));
        assertEquals("Enabled", form(card).getPropertyValue("swocp"));
    }

    @Test
    public void savedWiringWithoutNeutralHidesNeutralPrompts() throws Exception
    {
        CardRunner card = open("psSettings", "deck.selectedItems=2.1");
        assertFalse(form(card).isHidden("unbalancedLoadAlarm"));

        // The wiring chosen as text on the card is written to the agent as single-phase-L1-L2.
        // After the save, the neutral-related prompts are hidden.
        card.step("wiring=1-Phase L1-L2");
        card.step("saveThresholds");
        assertEquals("single-phase-L1-L2", read("psWiring[2.1]"));
        for (String prompt : new String[] {"neutralHeader", "unbalancedLoadAlarm", "currentOverAlarm", "currentOverWarn"})
        {
            assertTrue(prompt, form(card).isHidden(prompt));
        }
    }

    @Test
    public void saveWritesTheShownPromptsOfEachRowAndComesBack() throws Exception
    {
        // The one changed prompt is written to both selected branches. branchName keeps its file
        // value Servers, and a good save returns to branchOverview.
        CardRunner card = open("branchOverview", "branchList=1.1,1.2", "thresholds", "currentOverAlarm=90", "saveThresholds");
        assertEquals("branchOverview", card.getControllerData().getCardId());
        assertEquals(90L, read("branchCurrentOverAlarm[1.1]"));
        assertEquals(90L, read("branchCurrentOverAlarm[1.2]"));
        assertEquals("Servers", read("branchName[1.1]"));
    }

    @Test
    public void thresholdRuleFailureKeepsTheCardWithItsWarning() throws Exception
    {
        // Saving 60 fails the threshold rule check. The card stays on setThresholds with a warning
        // and an error message, and the agent keeps its file value of 80.
        CardRunner card = open("phaseOverview", "phaseList=1.1.1", "thresholds", "currentOverAlarm=60", "saveThresholds");
        assertEquals("setThresholds", card.getControllerData().getCardId());
        assertEquals("Threshold setting error occured", form(card).getPropertyValue("warning"));
        assertFalse(form(card).isHidden("errorMessage"));
        assertTrue(form(card).getPropertyValue("errorMessage").startsWith("Over Current Alarm Threshold"));
        assertEquals(80L, read("phaseCurrentOverAlarm[1.1.1]"));
    }

    @Test
    public void goodSaveClearsTheWarningOfAFailedCheck() throws Exception
    {
        // The abc save fails the check first. The save with 95 then writes it, for supply 2.1, to
        // psNeutralOverAlarm and hides both warning and errorMessage.
        CardRunner card = open("psSettings", "deck.selectedItems=2.1", "currentOverAlarm=abc", "saveThresholds",
                               "currentOverAlarm=95", "saveThresholds");
        assertEquals(95L, read("psNeutralOverAlarm[2.1]"));
        assertTrue(form(card).isHidden("warning"));
        assertTrue(form(card).isHidden("errorMessage"));
    }

    @Test
    public void branchResetZeroesTheSelectedBranches() throws Exception
    {
        // Only the selected branches 1.1 and 2.1 are zeroed. Branch 1.2 keeps 210 from the data
        // file.
        open("branchOverview", "branchList=1.1,2.1", "reset");
        assertEquals(0L, read("branchEnergyAcum[1.1]"));
        assertEquals(0L, read("branchEnergyAcum[2.1]"));
        assertEquals(210L, read("branchEnergyAcum[1.2]"));
    }

    @Test
    public void psResetZeroesTheSelectedSupply() throws Exception
    {
        // After the reset the list row shows 0.0, and the unselected supply 2.1 keeps 678.
        CardRunner card = open("psOverview", "psList=1.1", "reset");
        assertEquals("0.0", row(card, "psList", "1.1").get(8));
        assertEquals(678L, read("psEnergyAcum[2.1]"));
    }

    @Test
    public void cardsOnTheUnitsKeptByTheServer() throws Exception
    {
        // unit() looks up entity maps kept by the server, and the branch card on PDU-B lists only
        // branch 2.1.
        assertEquals("[2.1]", form(open(unit("PDU-B"), "branchOverview")).getRows("branchList").keySet().toString());
        // an outlet has no SNMP settings of its own: the read fails and the error card tells why
        CardRunner card = open(unit("Web server"), "pduOverview");
        assertEquals("errorGeneral", card.getControllerData().getCardId());
        assertNotNull(form(card).getPropertyValue("errorMessage"));
    }

    @Test
    public void firmwareWithoutThresholdRuleHidesIt() throws Exception
    {
        // A copy of the data file without its thresholdRule lines, used to restart the agent.
        // reloadData before the next test puts the original file back, and the copy is deleted in
        // finally.
        Path data = Files.createTempFile("pdu-data", ".txt");
        Files.write(data, Files.readAllLines(Paths.get(PduAgentFixture.DATA_FILE)).stream()
                .filter(line -> !line.startsWith("thresholdRule")).collect(Collectors.toList()));
        try
        {
            PduAgentFixture.start(data.toString());
            assertTrue(form(open("psOverview", "psList=1.1", "thresholds")).isHidden("thresholdRule"));
        }
        finally
        {
            Files.delete(data);
        }
    }
}
