/*
 * Drives a card for viewing and editing sensor thresholds and closure settings. Each item's values
 * pass through manipulateDataBeforeDisplay, which builds a label, converts stored tenths readings
 * and records the item's sensor type(s) in m_sensorType. hideFormFields then reads that list to
 * hide prompts that do not fit the type, so it depends on the display step having run first for
 * the same item. Going the other way, manipulateDataBeforeSet turns each entered threshold back
 * into tenths keyed by MIB variable and index, and executeSaveThresholds lets the base save run
 * only when sensorRuleCheck passes. executeDisplayTempCorF flips the tempCorF form property, which
 * decides which temperature unit's thresholds stay visible.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller for the sensorSettings card. The sensor-type list and the hidePrompts list belong to
 * this instance, the deck it serves.
 */
public class sensorSettingsController extends BaseOverviewController {

    /**
     * Prefix for trace messages; methods append their own name, giving for example the suffix
     * ":populateCard".
     */
    private final String TRACE_CONTEXT = getShortClassName(this);
    static {
        // Runs once when the class loads, so the panel is registered before any instance populates
        // a card.
        PanelDefinition.loadXmlPanel("sensorSettings");
    }
    public static final String FORMID = "sensorSettings";

    // This will get updated with the currentSensorType.
    private ArrayList < String> m_sensorType = new ArrayList<>();;
    
    // Prompts to hide after the card is populated
    private List<String> hidePrompts = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance of this controller; populateCard hides each
     * entry together with its section label.
     */
    private static List<String> hidePromptAndSection = new ArrayList<>();
    
    public sensorSettingsController() {
        super();
    }

    /**
     * Removes warning and errorMessage from the hidePrompts List<String> and
     * calls the base class.
     *
     */
    @Override
    public void populateCard() {
        // The card form is fetched before the base populate, and the same form object is used for
        // the hides afterwards.
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
        // Remove "warning" and "errorMessage" from list of hidden prompts.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
                        
        // Runs before the base populate and works on this instance's list. The loop below hides
        // whatever the list holds at that point.
        hideThresholdRule(hidePrompts);
        
        // The two hide loops come after this call, so they act on the card as the base populate
        // has just filled it.
        super.populateCard();
        
        // Hide these prompts after populateCard.
        for (String prompt : hidePrompts) {
           // Hides only the prompt; a prompt not on the form is passed to hidePrompt as well.
           hidePrompt(fd, prompt);
        }
        
        // Unlike the loop above, this hides each prompt together with its section label.
        for (String prompt : hidePromptAndSection) {
           hidePromptAndSectionLabel(fd, prompt);
        }
        
    }
  
    /**
     * Sets values on form for:
     * Label (build this up instead of retrieving from MiB)
     * Temp F, Temp C, Humidity, Pressure (MiB stores value x 10; convert to readable value)
     * Also records the sensor type for hideFormFields.
     * @param cd
     * @param fd
     * @param idx
     * @param mibValues
     * @return 
     */
    public Map manipulateDataBeforeDisplay(final ControllerData cd, final FormData fd, final String idx, Map mibValues) {
    
        // Set label, built from the three parts of the index
        ArrayList<String> mibIdx = splitMibIndex(idx);
        // Joins the first three index parts with dashes, for example parts 1, 2 and 3 give
        // "1-2-3"; an index with fewer than three parts makes get throw IndexOutOfBoundsException.
        mibValues.put("label", mibIdx.get(0) + "-" + mibIdx.get(1) + "-" + mibIdx.get(2));
                
        // Temperature thresholds are converted only when they arrive as Integer; a missing value
        // or one of another type is left in the map unchanged.
        if (mibValues.get("tempFOverAlarm") != null && mibValues.get("tempFOverAlarm") instanceof Integer) {
            // Widens the Integer to Long through its string form, for example Integer 725 becomes
            // "725" and then 725L, and the converted reading replaces it under the same key.
            Long value = new Long("" + mibValues.get("tempFOverAlarm"));
            mibValues.put("tempFOverAlarm", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempFOverWarning") != null && mibValues.get("tempFOverWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempFOverWarning"));
            mibValues.put("tempFOverWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempFUnderWarning") != null && mibValues.get("tempFUnderWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempFUnderWarning"));
            mibValues.put("tempFUnderWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempFUnderAlarm") != null && mibValues.get("tempFUnderAlarm") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempFUnderAlarm"));
            mibValues.put("tempFUnderAlarm", BaseController.convertReadingTenths(value));
        }

        if (mibValues.get("tempCOverAlarm") != null && mibValues.get("tempCOverAlarm") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempCOverAlarm"));
            mibValues.put("tempCOverAlarm", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempCOverWarning") != null && mibValues.get("tempCOverWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempCOverWarning"));
            mibValues.put("tempCOverWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempCUnderWarning") != null && mibValues.get("tempCUnderWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempCUnderWarning"));
            mibValues.put("tempCUnderWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("tempCUnderAlarm") != null && mibValues.get("tempCUnderAlarm") instanceof Integer) {
            Long value = new Long("" + mibValues.get("tempCUnderAlarm"));
            mibValues.put("tempCUnderAlarm", BaseController.convertReadingTenths(value));
        }
        
        if (mibValues.get("humidityOverAlarm") != null && mibValues.get("humidityOverAlarm") instanceof Long) {
            Long value = new Long("" + mibValues.get("humidityOverAlarm"));
            mibValues.put("humidityOverAlarm", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("humidityOverWarning") != null && mibValues.get("humidityOverWarning") instanceof Long) {
            Long value = new Long("" + mibValues.get("humidityOverWarning"));
            mibValues.put("humidityOverWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("humidityUnderWarning") != null && mibValues.get("humidityUnderWarning") instanceof Long) {
            Long value = new Long("" + mibValues.get("humidityUnderWarning"));
            mibValues.put("humidityUnderWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("humidityUnderAlarm") != null && mibValues.get("humidityUnderAlarm") instanceof Long) {
            Long value = new Long("" + mibValues.get("humidityUnderAlarm"));
            mibValues.put("humidityUnderAlarm", BaseController.convertReadingTenths(value));
        }
        
        
        // Pressure thresholds follow the same Integer test and tenths conversion as the
        // temperature ones.
        if (mibValues.get("diffPressureOverAlarm") != null && mibValues.get("diffPressureOverAlarm") instanceof Integer) {
            Long value = new Long("" + mibValues.get("diffPressureOverAlarm"));
            mibValues.put("diffPressureOverAlarm", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("diffPressureOverWarning") != null && mibValues.get("diffPressureOverWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("diffPressureOverWarning"));
            mibValues.put("diffPressureOverWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("diffPressureUnderWarning") != null && mibValues.get("diffPressureUnderWarning") instanceof Integer) {
            Long value = new Long("" + mibValues.get("diffPressureUnderWarning"));
            mibValues.put("diffPressureUnderWarning", BaseController.convertReadingTenths(value));
        }
        if (mibValues.get("diffPressureUnderAlarm") != null && mibValues.get("diffPressureUnderAlarm") instanceof Integer) {
            Long value = new Long("" + mibValues.get("diffPressureUnderAlarm"));
            mibValues.put("diffPressureUnderAlarm", BaseController.convertReadingTenths(value));
        }
        
        if(!m_sensorType.isEmpty()) {
            // Empties the list, so only this call's type is recorded.
            m_sensorType.removeAll(m_sensorType);
        }
        // With no "type" value the list stays empty after the clear, and hideFormFields then hides
        // nothing based on type.
        String sensorType = (String)mibValues.get("type");
        if (sensorType != null) {
            // Add "multiple" if more than one sensor is selected
            if (Utils.stringToStringList(fd.getPropertyValue("selectedItems")).size() > 1) {
                // Two or more entries in selectedItems add "multiple" alongside whatever type this
                // item has, so the identity prompts are hidden in addition to the type-specific
                // ones.
                m_sensorType.add("multiple");
            }
            // matches needs the whole string to match, so "Temperature & Humidity" skips the plain
            // "Temperature" and "Humidity" branches and only its own branch fires, adding both
            // tags; a type not listed here adds nothing.
            if (sensorType.matches("Humidity")) {
                m_sensorType.add("humidity");
            }
            if (sensorType.matches("Temperature")) {
                m_sensorType.add("temperature");
            }
            if (sensorType.matches("Temperature & Humidity")) {
                m_sensorType.add("temperature");
                m_sensorType.add("humidity");
            }
            if (sensorType.matches("Door Closure")) {
                m_sensorType.add("door");
            }
            if (sensorType.matches("Contact Closure")) {
                m_sensorType.add("contact");
            }
            if (sensorType.matches("Differential Pressure")) {
                m_sensorType.add("pressure");
            }
            if (sensorType.matches("Leak Detection")) {
                m_sensorType.add("leak");
            }
            
            
        }
        
        // The same map is returned; every change above was made to it in place.
        return mibValues;
    }
    
    /**
     * Hides the prompts that do not apply to the recorded sensor type(s).
     * @param cd
     * @param fd
     * @param idx
     * @param mibValues 
     */
    public void hideFormFields(final ControllerData cd, final FormData fd, final String idx, Map mibValues) {
        
        // Multiple sensors are selected
        if(m_sensorType.contains("multiple")) {
            // The blocks below are separate if statements, so a list holding several tags triggers
            // each matching block in turn.
            hidePrompt(fd, "type");
            hidePrompt(fd, "name");
            hidePrompt(fd, "userTag1");
            hidePrompt(fd, "userTag2");
            hidePrompt(fd, "serialNum");
        }
        
        // Humidity
        if(m_sensorType.contains("humidity")) {
            // Humidity keeps its own four thresholds visible and hides the temperature, pressure
            // and closure prompts; drClosureConfig also loses its section label.
            hidePrompt(fd, "tempFOverAlarm");
            hidePrompt(fd, "tempFOverWarning");
            hidePrompt(fd, "tempFUnderWarning");
            hidePrompt(fd, "tempFUnderAlarm");
            
            hidePrompt(fd, "tempCOverAlarm");
            hidePrompt(fd, "tempCOverWarning");
            hidePrompt(fd, "tempCUnderWarning");
            hidePrompt(fd, "tempCUnderAlarm");
            
            hidePrompt(fd, "diffPressureOverAlarm");
            hidePrompt(fd, "diffPressureOverWarning");
            hidePrompt(fd, "diffPressureUnderWarning");
            hidePrompt(fd, "diffPressureUnderAlarm");
            
            hidePromptAndSectionLabel(fd, "drClosureConfig");
            hidePrompt(fd, "cntctClosureConfig");
        }
        
        // Temperature (C or F)
        if(m_sensorType.contains("temperature")) {
            // tempCorF holds the unit currently shown, either "tempC" or "tempF", as set by
            // executeDisplayTempCorF.
            String tempCorF = fd.getPropertyValue("tempCorF");
            // With no stored unit, Fahrenheit is shown.
            if (tempCorF == null) {
                tempCorF = "tempF";
                fd.setPropertyValue("tempCorF", "hidden");
            } 
            // Case does not matter here; any value other than "tempC" falls to the Fahrenheit
            // branch.
            if (tempCorF.equalsIgnoreCase("tempC")) {
                hidePrompt(fd, "tempFUnderWarning");
                hidePrompt(fd, "tempFUnderAlarm");
                hidePrompt(fd, "tempFOverWarning");
                hidePrompt(fd, "tempFOverAlarm");
            } else {
                hidePrompt(fd, "tempCUnderWarning");
                hidePrompt(fd, "tempCUnderAlarm");
                hidePrompt(fd, "tempCOverWarning");
                hidePrompt(fd, "tempCOverAlarm");
                // Storing "tempF" means the next executeDisplayTempCorF call switches the display
                // to Celsius.
                fd.setPropertyValue("tempCorF", "tempF");
            }
            
            // Whichever unit is shown, the humidity, pressure and closure prompts are hidden for a
            // temperature sensor.
            hidePrompt(fd, "humidityOverAlarm");
            hidePrompt(fd, "humidityOverWarning");
            hidePrompt(fd, "humidityUnderWarning");
            hidePrompt(fd, "humidityUnderAlarm");

            hidePrompt(fd, "diffPressureOverAlarm");
            hidePrompt(fd, "diffPressureOverWarning");
            hidePrompt(fd, "diffPressureUnderWarning");
            hidePrompt(fd, "diffPressureUnderAlarm");
            
            hidePromptAndSectionLabel(fd, "drClosureConfig");
            hidePrompt(fd, "cntctClosureConfig");
        }
        
        // Door Closure
        if(m_sensorType.contains("door")) {
            // Door closure keeps only drClosureConfig; the section label is removed along with the
            // first temperature threshold, and all sixteen thresholds plus the contact config are
            // hidden.
            hidePromptAndSectionLabel(fd, "tempFOverAlarm");
            hidePrompt(fd, "tempFOverWarning");
            hidePrompt(fd, "tempFUnderWarning");
            hidePrompt(fd, "tempFUnderAlarm");
            
            hidePrompt(fd, "tempCOverAlarm");
            hidePrompt(fd, "tempCOverWarning");
            hidePrompt(fd, "tempCUnderWarning");
            hidePrompt(fd, "tempCUnderAlarm");
            
            hidePrompt(fd, "humidityOverAlarm");
            hidePrompt(fd, "humidityOverWarning");
            hidePrompt(fd, "humidityUnderWarning");
            hidePrompt(fd, "humidityUnderAlarm");

            hidePrompt(fd, "diffPressureOverAlarm");
            hidePrompt(fd, "diffPressureOverWarning");
            hidePrompt(fd, "diffPressureUnderWarning");
            hidePrompt(fd, "diffPressureUnderAlarm");
            
            hidePrompt(fd, "cntctClosureConfig");
        }
        
        // Contact Closure
        if(m_sensorType.contains("contact")) {
            // Contact closure mirrors the door case but keeps cntctClosureConfig and hides
            // drClosureConfig instead.
            hidePromptAndSectionLabel(fd, "tempFOverAlarm");
            hidePrompt(fd, "tempFOverWarning");
            hidePrompt(fd, "tempFUnderWarning");
            hidePrompt(fd, "tempFUnderAlarm");
            
            hidePrompt(fd, "tempCOverAlarm");
            hidePrompt(fd, "tempCOverWarning");
            hidePrompt(fd, "tempCUnderWarning");
            hidePrompt(fd, "tempCUnderAlarm");
            
            hidePrompt(fd, "humidityOverAlarm");
            hidePrompt(fd, "humidityOverWarning");
            hidePrompt(fd, "humidityUnderWarning");
            hidePrompt(fd, "humidityUnderAlarm");

            hidePrompt(fd, "diffPressureOverAlarm");
            hidePrompt(fd, "diffPressureOverWarning");
            hidePrompt(fd, "diffPressureUnderWarning");
            hidePrompt(fd, "diffPressureUnderAlarm");
            
            hidePrompt(fd, "drClosureConfig");
        }
        
        // Differential Pressure
        if(m_sensorType.contains("pressure")) {
            // Pressure keeps its four differential-pressure thresholds and hides the temperature,
            // humidity and both closure prompts.
            hidePrompt(fd, "tempFOverAlarm");
            hidePrompt(fd, "tempFOverWarning");
            hidePrompt(fd, "tempFUnderWarning");
            hidePrompt(fd, "tempFUnderAlarm");
            
            
            hidePrompt(fd, "tempCOverAlarm");
            hidePrompt(fd, "tempCOverWarning");
            hidePrompt(fd, "tempCUnderWarning");
            hidePrompt(fd, "tempCUnderAlarm");
            
            hidePrompt(fd, "humidityOverAlarm");
            hidePrompt(fd, "humidityOverWarning");
            hidePrompt(fd, "humidityUnderWarning");
            hidePrompt(fd, "humidityUnderAlarm");

            hidePromptAndSectionLabel(fd, "drClosureConfig");
            hidePrompt(fd, "cntctClosureConfig");
        }
        
        // Leak Detection
        if(m_sensorType.contains("leak")) {
            // Leak detection hides every threshold and both closure configs, so none of those
            // prompts remain.
            hidePrompt(fd, "tempFOverAlarm");
            hidePrompt(fd, "tempFOverWarning");
            hidePrompt(fd, "tempFUnderWarning");
            hidePrompt(fd, "tempFUnderAlarm");
            
            
            hidePrompt(fd, "tempCOverAlarm");
            hidePrompt(fd, "tempCOverWarning");
            hidePrompt(fd, "tempCUnderWarning");
            hidePrompt(fd, "tempCUnderAlarm");
            
            hidePrompt(fd, "humidityOverAlarm");
            hidePrompt(fd, "humidityOverWarning");
            hidePrompt(fd, "humidityUnderWarning");
            hidePrompt(fd, "humidityUnderAlarm");

            hidePrompt(fd, "diffPressureOverAlarm");
            hidePrompt(fd, "diffPressureOverWarning");
            hidePrompt(fd, "diffPressureUnderWarning");
            hidePrompt(fd, "diffPressureUnderAlarm");
            
            hidePromptAndSectionLabel(fd, "drClosureConfig");
            hidePrompt(fd, "cntctClosureConfig");
        }
        
    }
    
    /**
     * Saves only when the sensor threshold rules pass.
     * 
     */
    public void executeSaveThresholds() {
        // When sensorRuleCheck returns false, this method saves nothing.
        if (sensorRuleCheck()) {
            super.executeSave();
        }
    }
    
    
    /**
     * Toggles the temperature display between °F and °C.
     */
    public void executeDisplayTempCorF() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        String tempCorF = fd.getPropertyValue("tempCorF");  // this actually holds display property
        // Flips the shown unit: "tempF" or any other non-null value that is not "tempC" becomes
        // "tempC", while "tempC" or null becomes "tempF".
        if (tempCorF != null && !tempCorF.equalsIgnoreCase("tempC")) {
            fd.setPropertyValue("tempCorF", "tempC");
        } else {
            fd.setPropertyValue("tempCorF", "tempF");
        }
    }
    
    /**
     * Values are read from the form, not from the incoming map; each of the sixteen threshold
     * prompts is converted and added under its indexed MIB key, and any that cannot be parsed is
     * left out.
     */
    public Map manipulateDataBeforeSet(final ControllerData cd, final FormData fd, final String idx, Map mibValueMap) {
        // Convert all values entered to the tenths stored in the MiB (value x 10)
        unconvertTenths(fd, mibValueMap, "tempFOverAlarm", "envSensorTempFOverAlarm", idx);
        unconvertTenths(fd, mibValueMap, "tempFOverWarning", "envSensorTempFOverWarning", idx);
        unconvertTenths(fd, mibValueMap, "tempFUnderWarning", "envSensorTempFUnderWarning", idx);
        unconvertTenths(fd, mibValueMap, "tempFUnderAlarm", "envSensorTempFUnderAlarm", idx);
        
        unconvertTenths(fd, mibValueMap, "tempCOverAlarm", "envSensorTempCOverAlarm", idx);
        unconvertTenths(fd, mibValueMap, "tempCOverWarning", "envSensorTempCOverWarning", idx);
        unconvertTenths(fd, mibValueMap, "tempCUnderWarning", "envSensorTempCUnderWarning", idx);
        unconvertTenths(fd, mibValueMap, "tempCUnderAlarm", "envSensorTempCUnderAlarm", idx);
        
        unconvertTenths(fd, mibValueMap, "humidityOverAlarm", "envSensorHumidityOverAlarm", idx);
        unconvertTenths(fd, mibValueMap, "humidityOverWarning", "envSensorHumidityOverWarning", idx);
        unconvertTenths(fd, mibValueMap, "humidityUnderWarning", "envSensorHumidityUnderWarning", idx);
        unconvertTenths(fd, mibValueMap, "humidityUnderAlarm", "envSensorHumidityUnderAlarm", idx);
        
        unconvertTenths(fd, mibValueMap, "diffPressureOverAlarm", "envSensorDiffPressureOverAlarm", idx);
        unconvertTenths(fd, mibValueMap, "diffPressureOverWarning", "envSensorDiffPressureOverWarning", idx);
        unconvertTenths(fd, mibValueMap, "diffPressureUnderWarning", "envSensorDiffPressureUnderWarning", idx);
        unconvertTenths(fd, mibValueMap, "diffPressureUnderAlarm", "envSensorDiffPressureUnderAlarm", idx);
       
        return mibValueMap;
    }
    
    /**
     * Internal method that multiplies a FormData property by 10, converting the info
     * to the tenths stored in the MiB.  If the property cannot be converted, assume it's "empty" and
     * don't add it to the map.
     * 
     * @param fd 
     * @param mibValueMap 
     * @param property 
     * @param mibVar
     * @param idx
     */
    private void unconvertTenths(FormData fd, Map mibValueMap, String property, String mibVar, String idx) {
        // Works through one prompt: reads its text, scales it to tenths and stores it, for example
        // "72.5" becomes "725" and "-3.04" becomes -30.4, which rounds to "-30".
        String temp;
        double doubleTemp;
        String value;
        
        try {
            temp = fd.getPropertyValue(property);
            // Double.valueOf throws NullPointerException for a null property and
            // NumberFormatException for text such as "" or "abc"; in either case the put below is
            // skipped, so no key is added for that prompt.
            doubleTemp = Double.valueOf(temp);
            // Math.round returns a long, so the value stored in the map is a whole-number string.
            value = "" + (Math.round(doubleTemp * 10));
            // The key includes the index
            mibValueMap.put(mibVar + "[" + idx + "]", value);
        } catch (NumberFormatException nfe) {
            // This can be thrown if it's not a number
            Trace.logInfo(TRACE_CONTEXT + ":unconvertTenths", "NumberFormatException" + nfe);
        } catch (NullPointerException npe) {
            // Property has no value
            Trace.logInfo(TRACE_CONTEXT + ":unconvertTenths", "NullPointerException" + npe);
        }   
    }
}
