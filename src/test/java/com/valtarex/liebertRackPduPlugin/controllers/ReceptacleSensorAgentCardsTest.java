/*
 * Checks the receptacle, sensor, notification, syslog and SNMP access cards through CardsFixture
 * on DATA_FILE. The agent and the example server start once, and the agent is restarted from the
 * file before every test. Each test runs steps on a card and then checks its form, its list rows,
 * or values read back over SNMP. assertHidden checks a group of prompts against one expected
 * hidden flag. Covered cases include control actions and their error cards, prompts hidden by
 * capability, sensor type or selection size, threshold saves in tenths, and rule failures that
 * leave the agent's values as they were.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.cardId;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.form;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.open;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.read;
import static com.valtarex.liebertRackPduPlugin.controllers.CardsFixture.row;

import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.standin.server.CardRunner;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The receptacle, sensor, notification, syslog and SNMP access cards on the PDU of
 * src/test/resources/receptacles-sensors-data.txt, run as the example server's card command runs
 * them; each test starts from the data file's values.
 */
public class ReceptacleSensorAgentCardsTest
{
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final String DATA_FILE = "src/test/resources/receptacles-sensors-data.txt";

    @BeforeClass
    public static void startServer() throws Exception
    {
        CardsFixture.start(DATA_FILE);
    }

    @Before
    public void reloadData() throws Exception
    {
        // Restarting from DATA_FILE undoes control, lock, name and threshold writes made by the
        // previous test.
        CardsFixture.reload();
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        CardsFixture.stop();
    }

    private static void assertHidden(FormData fd, boolean bHidden, String... prompts)
    {
        for (String prompt : prompts)
        {
            // The prompt name is passed as the assertion message, so a failure shows which prompt
            // had the wrong state.
            assertEquals(prompt, bHidden, fd.isHidden(prompt));
        }
    }

    @Test
    public void receptacleListConvertsLabelsNamesAndReadings() throws Exception
    {
        CardRunner card = open("receptacleOverview");
        // Key 1.1.10 is shown with the label 1-1-10. Columns 11 to 19 hold its readings as
        // formatted strings and numbers.
        List row = row(card, "receptacleList", "1.1.10");
        assertEquals("[1-1-10, Receptacle 1-1-10]", row.subList(0, 2).toString());
        assertEquals("[230.1, 1.15, 2.50, 123.7, 240, 410, 0.95, 258.0, 1.41]", row.subList(11, 20).toString());
        assertEquals("Web server", row(card, "receptacleList", "1.1.2").get(1));
        // Receptacle 1.1.9 has no value for column 18 and shows "---" there.
        assertEquals("---", row(card, "receptacleList", "1.1.9").get(18));
        row = row(card, "receptacleList", "1.2.3");
        assertEquals("[---, ---, ---]", row.subList(3, 6).toString());
        assertEquals("No Options", row.get(9));
    }

    @Test
    public void onOffAndCycleWriteTheControlOfTheSelectedReceptacles() throws Exception
    {
        // off writes rcpControl for each selected receptacle. The selection stays in place, so the
        // following cycle writes cycle-power to it, and the card stays on receptacleOverview.
        CardRunner card = open("receptacleOverview", "receptacleList=1.1.1,1.1.9", "off");
        assertEquals("off", read("rcpControl[1.1.1]"));
        assertEquals("off", read("rcpControl[1.1.9]"));
        card.step("cycle");
        assertEquals("cycle-power", read("rcpControl[1.1.9]"));
        card.step("receptacleList=1.1.2");
        card.step("on");
        assertEquals("on", read("rcpControl[1.1.2]"));
        assertEquals("receptacleOverview", cardId(card));
    }

    @Test
    public void lockAndUnlock() throws Exception
    {
        // lockon writes locked, and column 3 of the list row shows the new state straight away.
        CardRunner card = open("receptacleOverview", "receptacleList=1.1.1", "lockon");
        assertEquals("locked", read("rcpControlLock[1.1.1]"));
        assertEquals("locked", row(card, "receptacleList", "1.1.1").get(3));
        card.step("receptacleList=1.2.1");
        card.step("lockoff");
        assertEquals("unlocked", read("rcpControlLock[1.2.1]"));
    }

    @Test
    public void controlOfALockedReceptacleShowsErrorGeneral() throws Exception
    {
        // Receptacle 1.1.1 stays on, so nothing is written to it even though it is in the
        // selection. The whole action is refused with the error card.
        CardRunner card = open("receptacleOverview", "receptacleList=1.1.1,1.2.1", "off");
        assertEquals("errorGeneral", cardId(card));
        assertEquals("Action cannot be performed because at least one receptacle was locked!",
                     form(card).getPropertyValue("errorMessage"));
        assertEquals("on", read("rcpControl[1.1.1]"));
    }

    @Test
    public void refusedControlOfAnUnlockedReceptacleShowsTheSnmpError() throws Exception
    {
        // After lockoff the selection is still 1.2.1. The refused on shows an error card whose
        // message names the rcpControl variable.
        CardRunner card = open("receptacleOverview", "receptacleList=1.2.1", "lockoff", "on");
        assertEquals("errorGeneral", cardId(card));
        assertTrue(form(card).getPropertyValue("errorMessage").contains("rcpControl[1.2.1]"));
    }

    @Test
    public void blinkLed() throws Exception
    {
        open("receptacleOverview", "receptacleList=1.1.2", "blinkLED");
        // Only the selected receptacle's rcpBlinkLED changes, and 1.1.1 keeps noAction.
        assertEquals("blinkLed", read("rcpBlinkLED[1.1.2]"));
        assertEquals("noAction", read("rcpBlinkLED[1.1.1]"));
    }

    @Test
    public void energyResetZeroesTheSelectedReceptacles() throws Exception
    {
        // Each selected receptacle is zeroed and column 14 of the refreshed row shows 0.0. The
        // unselected 1.1.2 keeps 1235.
        CardRunner card = open("receptacleOverview", "receptacleList=1.1.1,1.2.2", "reset");
        assertEquals(0L, read("rcpEnergyAcum[1.2.2]"));
        assertEquals("0.0", row(card, "receptacleList", "1.1.1").get(14));
        assertEquals(1235L, read("rcpEnergyAcum[1.1.2]"));
    }

    @Test
    public void thresholdsHideByCapability() throws Exception
    {
        // Receptacle 1.2.2 gets name, tag and current threshold prompts with control prompts
        // hidden. Receptacle 1.2.1 then gets the control prompts with the threshold section
        // hidden.
        CardRunner card = open("receptacleOverview", "receptacleList=1.2.2", "thresholds");
        assertEquals("setThresholds", cardId(card));
        assertEquals("1-2-2", form(card).getPropertyValue("label"));
        assertHidden(form(card), false, "nameSingle", "userTag1", "currentOverAlarm", "thresholdHeader");
        assertHidden(form(card), true, "nameMultiple", "nameAutoIndexEnable", "controlHeader", "onDelay", "swotp");

        card.step("back");
        card.step("receptacleList=1.2.1");
        card.step("thresholds");
        assertHidden(form(card), false, "onDelay", "pwrUpState", "criticality");
        assertHidden(form(card), true, "thresholdHeader", "currentOverAlarm", "currentUnderAlarm");

        // another deck's selection leaves this deck's card as it is
        open("receptacleOverview", "receptacleList=1.2.2", "thresholds");
        card.step("deck.selectedItems=1.2.1");
        assertHidden(form(card), true, "thresholdHeader", "currentOverAlarm");
    }

    @Test
    public void saveOfSeveralNamesThemByLabelOrderFromTheStart() throws Exception
    {
        // Names follow label order, not selection order. From start 5 with the ~ separator, 1.1.9
        // gets Srv~5, 1.1.10 gets Srv~6 and 1.2.2 gets Srv~7.
        CardRunner card = open("receptacleOverview", "receptacleList=1.2.2,1.1.10,1.1.9", "thresholds");
        assertEquals("(multiple)", form(card).getPropertyValue("label"));
        assertHidden(form(card), true, "nameSingle", "userTag1", "userTag2");
        card.step("nameMultiple=Srv");
        card.step("nameAutoIndexEnable=true");
        card.step("nameAutoIndexStart=5");
        // The threshold entered alongside the multiple name is written to the selected rows too.
        card.step("currentOverWarn=65");
        card.step("saveThresholds");
        assertEquals("receptacleOverview", cardId(card));
        assertEquals("Srv~5", read("rcpName[1.1.9]"));
        assertEquals("Srv~6", read("rcpName[1.1.10]"));
        assertEquals("Srv~7", read("rcpName[1.2.2]"));
        assertEquals(65L, read("rcpCurrentOverWarn[1.1.10]"));

        // a start of 0 carries on with the number of the last run, under the name given now
        card.step("receptacleList=1.1.2,1.1.1");
        card.step("thresholds");
        card.step("nameMultiple=Other");
        card.step("nameAutoIndexEnable=true");
        // The last run ended at 7, so a start of 0 gives 1.1.1 Other~8 and 1.1.2 Other~9, again in
        // label order.
        card.step("nameAutoIndexStart=0");
        card.step("saveThresholds");
        assertEquals("Other~8", read("rcpName[1.1.1]"));
        assertEquals("Other~9", read("rcpName[1.1.2]"));
    }

    @Test
    public void saveOfSeveralWithoutAutoIndexKeepsTheirNames() throws Exception
    {
        // A multiple name without nameAutoIndexEnable writes no names, so both receptacles keep
        // their file names.
        open("receptacleOverview", "receptacleList=1.1.1,1.1.2", "thresholds", "nameMultiple=Srv", "saveThresholds");
        assertEquals("Receptacle 1", read("rcpName[1.1.1]"));
        assertEquals("Web server", read("rcpName[1.1.2]"));
    }

    @Test
    public void receptacleSettingsSavesOneReceptacle() throws Exception
    {
        // Opened directly on one receptacle, the card shows its single name. Saving stays on
        // setThresholds rather than returning to an overview.
        CardRunner card = open("receptacleSettings", "deck.selectedItems=1.1.2");
        assertEquals("1-1-2", form(card).getPropertyValue("label"));
        assertEquals("Web server", form(card).getPropertyValue("nameSingle"));
        assertHidden(form(card), true, "nameMultiple", "nameAutoIndexStart");
        card.step("userTag2=Top");
        card.step("pwrUpState=off");
        card.step("saveThresholds");
        assertEquals("setThresholds", cardId(card));
        assertEquals("Top", read("rcpUserTag2[1.1.2]"));
        assertEquals("off", read("rcpPwrUpState[1.1.2]"));

        // Selecting two receptacles on the same card switches it to the multiple form.
        card.step("deck.selectedItems=1.1.1,1.1.2");
        assertHidden(form(card), true, "nameSingle", "userTag1");
    }

    @Test
    public void sensorListAndThresholdsInTenths() throws Exception
    {
        CardRunner card = open("sensorOverview");
        assertEquals("[2, 1, Humidity, Humidity]", row(card, "sensorList", "1.2.1").subList(0, 4).toString());
        assertEquals("[72.5, 22.5]", row(card, "sensorList", "1.1.1").subList(6, 8).toString());
        assertEquals("45.2", row(card, "sensorList", "1.2.1").get(9));

        card.step("sensorList=1.1.1,1.2.1");
        card.step("thresholds");
        // Thresholds are kept as whole tenths. The 35.0 shown is a stored 350, and 36.5 and 12.5
        // are written as 365 and 125.
        assertEquals("35.0", form(card).getPropertyValue("tempCOverAlarm"));
        assertEquals("80.0", form(card).getPropertyValue("humidityOverAlarm"));
        assertHidden(form(card), true, "name", "type", "tempFOverAlarm", "sensorHeader");
        card.step("tempCOverAlarm=36.5");
        card.step("humidityUnderAlarm=12.5");
        card.step("saveThresholds");
        assertEquals("sensorOverview", cardId(card));
        // read returns an Integer for the temperature variables and a Long for the humidity one,
        // so the expected values are boxed to match. TempFOverAlarm of 1.1.1 keeps 950 because it
        // was not edited.
        assertEquals(365, read("envSensorTempCOverAlarm[1.2.1]"));
        assertEquals(125L, read("envSensorHumidityUnderAlarm[1.1.1]"));
        assertEquals(950, read("envSensorTempFOverAlarm[1.1.1]"));
    }

    @Test
    public void sensorSettingsHideByTypeAndToggleTheScale() throws Exception
    {
        // Sensor 1.1.1 shows Fahrenheit thresholds. displayTempCorF switches the card to Celsius,
        // which swaps which set of temperature prompts is hidden.
        CardRunner card = open("sensorSettings", "deck.selectedItems=1.1.1");
        assertEquals("1-1-1", form(card).getPropertyValue("label"));
        assertEquals("95.0", form(card).getPropertyValue("tempFOverAlarm"));
        assertHidden(form(card), true, "tempCOverAlarm", "humidityOverAlarm", "diffPressureOverAlarm", "closureHeader");
        card.step("displayTempCorF");
        assertEquals("tempC", form(card).getPropertyValue("tempCorF"));
        assertHidden(form(card), true, "tempFOverAlarm");
        assertHidden(form(card), false, "tempCOverAlarm");

        // Sensor 1.2.1 shows only humidity prompts. Sensor 1.3.1 hides temperature, humidity and
        // cntctClosureConfig and shows drClosureConfig as normally-closed.
        card.step("deck.selectedItems=1.2.1");
        assertHidden(form(card), true, "tempFOverAlarm", "tempCOverAlarm", "diffPressureOverAlarm", "closureHeader");
        assertHidden(form(card), false, "humidityOverAlarm");

        card.step("deck.selectedItems=1.3.1");
        assertHidden(form(card), true, "tempHeader", "humidityOverAlarm", "cntctClosureConfig");
        assertEquals("normally-closed", form(card).getPropertyValue("drClosureConfig"));

        // With two sensors selected, the per-sensor type and name prompts are hidden.
        card.step("deck.selectedItems=1.1.1,1.2.1");
        assertHidden(form(card), true, "type", "name");
    }

    @Test
    public void sensorSettingsSaveInTenths() throws Exception
    {
        // 96.5 is written as 965 and the card stays on setThresholds. The Celsius alarm, not shown
        // for this sensor, keeps 350.
        CardRunner card = open("sensorSettings", "deck.selectedItems=1.1.1", "tempFOverAlarm=96.5", "name=Outlet air",
                               "tempFUnderAlarm=", "tempFUnderWarning=abc", "saveThresholds");
        assertEquals("setThresholds", cardId(card));
        assertEquals(965, read("envSensorTempFOverAlarm[1.1.1]"));
        // a blank or non-numeric threshold is left as it is
        assertEquals(500, read("envSensorTempFUnderAlarm[1.1.1]"));
        assertEquals(590, read("envSensorTempFUnderWarning[1.1.1]"));
        assertEquals(350, read("envSensorTempCOverAlarm[1.1.1]"));
        assertEquals("Outlet air", read("envSensorName[1.1.1]"));
    }

    @Test
    public void sensorRuleFailureKeepsTheCardAndWritesNothing() throws Exception
    {
        // A warning of 85 fails the rule check, so nothing is written and the stored warning stays
        // 700, which is 70.0 in tenths.
        CardRunner card = open("sensorSettings", "deck.selectedItems=1.2.1", "humidityOverWarning=85", "saveThresholds");
        assertEquals("setThresholds", cardId(card));
        assertEquals("Threshold setting error occured", form(card).getPropertyValue("warning"));
        assertTrue(form(card).getPropertyValue("errorMessage").startsWith("Over Alarm Threshold"));
        assertEquals(700L, read("envSensorHumidityOverWarning[1.2.1]"));
    }

    @Test
    public void notificationListEditAndSave() throws Exception
    {
        CardRunner card = open("notificationOverview");
        assertEquals("[---, 162, other, public]", row(card, "notificationList", "2").toString());
        assertEquals("127.0.0.21", row(card, "notificationList", "1").get(0));
        card.step("notificationList=2");
        card.step("notification");
        assertEquals("setNotifications", cardId(card));
        assertEquals("127.0.0.22", form(card).getPropertyValue("address"));
        card.step("type=trap");
        card.step("save");
        assertEquals("notificationOverview", cardId(card));
        assertEquals("trap", read("notifyType[2]"));
        assertEquals("127.0.0.22", row(card, "notificationList", "2").get(0));
    }

    @Test
    public void syslogIpv4EditAndSave() throws Exception
    {
        // Saving returns to the overview with the row showing the written address, port 514 and
        // state. Entry 1 keeps 127.0.0.23.
        CardRunner card = open("syslogIPV4Overview", "syslogIPV4List=2", "iPV4syslog", "address=127.0.0.26", "state=enabled", "save");
        assertEquals("syslogIPV4Overview", cardId(card));
        assertEquals("[127.0.0.26, 514, enabled]", row(card, "syslogIPV4List", "2").toString());
        assertEquals("127.0.0.23", read("syslogIPV4Address[1]"));
    }

    @Test
    public void syslogIpv4AddressThatIsNoNumericAddressIsRefused() throws Exception
    {
        // An empty address and a host name are both refused with an error card naming the value
        // and the variable, and entry 2 keeps 127.0.0.24.
        for (String address : new String[] {"", "localhost"})
        {
            CardRunner card = open("syslogIPV4Overview", "syslogIPV4List=2", "iPV4syslog", "address=" + address, "save");
            assertEquals("errorGeneral", cardId(card));
            assertTrue(form(card).getPropertyValue("errorMessage").startsWith("Invalid value " + address + " for syslogIPV4Address"));
        }
        assertEquals("127.0.0.24", read("syslogIPV4Address[2]"));
    }

    @Test
    public void syslogIpv6EditOfSeveralWritesEach() throws Exception
    {
        // With two entries edited at once, the port is written to each, and the state that was not
        // edited keeps its value.
        CardRunner card = open("syslogIPV6Overview", "syslogIPV6List=1,2", "iPV6syslog");
        assertEquals("setSyslogIPV6", cardId(card));
        card.step("port=6514");
        card.step("save");
        assertEquals(6514L, read("syslogIPV6Port[1]"));
        assertEquals(6514L, read("syslogIPV6Port[2]"));
        assertEquals("enabled", read("syslogIPV6State[2]"));
    }

    @Test
    public void v1v2AccessEditSaveAndBack() throws Exception
    {
        // Editing entry 1 and pressing back writes nothing, so community stays public. The card id
        // after back is V1V2AccessOverview, with a capital V, unlike the name the card was opened
        // by.
        CardRunner card = open("v1v2AccessOverview", "V1V2AccessList=2", "v1V2Access", "community=ops", "access=read-only", "save");
        assertEquals("[127.0.0.25, ops, read-only]", row(card, "V1V2AccessList", "2").toString());

        card.step("V1V2AccessList=1");
        card.step("v1V2Access");
        card.step("community=other");
        card.step("back");
        assertEquals("V1V2AccessOverview", cardId(card));
        assertEquals("public", read("v1v2AccessCommunity[1]"));
    }
}
