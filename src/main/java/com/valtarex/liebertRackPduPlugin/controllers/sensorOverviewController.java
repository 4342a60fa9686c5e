package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class sensorOverviewController extends BaseOverviewController {
  
  private final String TRACE_CONTEXT = getShortClassName(this);

  public static final String FORMID = "sensorOverview";
  public static final String FORMID_THRESHOLDS = "setThresholds";
  
  static {
    PanelDefinition.loadXmlPanel(FORMID);
    // populateCard passes "sensorSettings" as its second panel, so that panel is loaded together
    // with the overview panel.
    PanelDefinition.loadXmlPanel(sensorSettingsController.FORMID);
  }
  
  /**
   * This method populates the form with the properties that are in the hashmap, hiding the
   * listed prompts.
   */
  public void populateCard() {

    Trace.logInfo(TRACE_CONTEXT +":populateCard", "Entered");

    
    List hidePrompts = new ArrayList();
    List hidePromptAndSection = new ArrayList();
    // Names in hidePromptAndSection also hide their section heading. Names in hidePrompts hide
    // only the prompt.
    hidePromptAndSection.add("id");
    hidePrompts.add("pdu");
    hidePrompts.add("type");
    hidePrompts.add("name");
    hidePrompts.add("tag1");
    hidePrompts.add("tag2");
    hidePrompts.add("tempSerialNum");
    hidePrompts.add("humSerialNum");
    
    hidePromptAndSection.add("tempF");
    hidePrompts.add("tempC");
    hidePrompts.add("humidity");
    
    hidePrompts.add("tempFOverAlarm");
    hidePrompts.add("tempFOverWarning");
    hidePrompts.add("tempFUnderWarning");
    hidePrompts.add("tempFUnderAlarm");
    
    // Any exception while populating shows the errorGeneral card and does not reach the caller.
    try {
      populateCard(FORMID, sensorSettingsController.FORMID, hidePrompts, hidePromptAndSection);
    } catch (Exception e) {
      handleException(e);
    }

  }
  
  /**
   * This method it's using the map that retrives all the data for all the values to display the mibIndex and convert the values to the correct measurements and put the data back to the map
   * so the super method is able to retrive it.
   * 
   * @param cd
   * @param fd
   * @param idx
   * @param mibValues
   */
  public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {

    // The list card converts rows of sensorList in place, and the thresholds card converts single
    // named values. Any other card returns mibValues unchanged.
    if (cd.getCardId().equals(FORMID)) {
      Map subMap = (Map) mibValues.get("sensorList");
      
      filterByTargetResource(cd, subMap);
      
      Iterator iter = subMap.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();

        ArrayList al = (ArrayList) subMap.get(key);
        
        ArrayList<String> mibIdx = splitMibIndex(key);
        // The column order is swapped relative to the split index: column 0 gets the second part
        // and column 1 the first.
        al.set(0, mibIdx.get(1));
        al.set(1, mibIdx.get(0));
        
        // temperatureF convert from tenths
        if (al.get(6) != null && al.get(6) instanceof Long) {
          al.set(6, convertReadingTenths((Long) al.get(6)));
        }

        //temperatureC convert from tenths
        if (al.get(7) != null && al.get(7) instanceof Long) {
          al.set(7, convertReadingTenths((Long) al.get(7)));
        }
        
        //Humidity convert from tenths
        if (al.get(9) != null && al.get(9) instanceof Long) {
          al.set(9, convertReadingTenths((Long) al.get(9)));
        }
        
      } // end while 
      
    } else if (cd.getCardId().equals(FORMID_THRESHOLDS)) {
      // Celsius thresholds are converted only when read as an Integer, and any other type is shown
      // as read.
      if (mibValues.get("tempCOverAlarm") != null && mibValues.get("tempCOverAlarm") instanceof Integer) {
        // The Integer is turned into a Long through its text so convertReadingTenths can take it.
        Long value = new Long("" + mibValues.get("tempCOverAlarm"));
        mibValues.put("tempCOverAlarm", convertReadingTenths(value));
      }
      
      if (mibValues.get("tempCOverWarning") != null && mibValues.get("tempCOverWarning") instanceof Integer) {
        Long value = new Long("" + mibValues.get("tempCOverWarning"));
        mibValues.put("tempCOverWarning", convertReadingTenths(value));
      }
      
      if (mibValues.get("tempCUnderWarning") != null && mibValues.get("tempCUnderWarning") instanceof Integer) {
        Long value = new Long("" + mibValues.get("tempCUnderWarning"));
        mibValues.put("tempCUnderWarning", convertReadingTenths(value));
      }
      
      if (mibValues.get("tempCUnderAlarm") != null && mibValues.get("tempCUnderAlarm") instanceof Integer) {
        Long value = new Long("" + mibValues.get("tempCUnderAlarm"));
        mibValues.put("tempCUnderAlarm", convertReadingTenths(value));
      }
      
      // Humidity thresholds are converted only when read as a Long.
      if (mibValues.get("humidityOverAlarm") != null && mibValues.get("humidityOverAlarm") instanceof Long) {
        Long value = new Long("" + mibValues.get("humidityOverAlarm"));
        mibValues.put("humidityOverAlarm", convertReadingTenths(value));
      }
      
      if (mibValues.get("humidityOverWarning") != null && mibValues.get("humidityOverWarning") instanceof Long) {
        Long value = new Long("" + mibValues.get("humidityOverWarning"));
        mibValues.put("humidityOverWarning", convertReadingTenths(value));
      }
      
      if (mibValues.get("humidityUnderWarning") != null && mibValues.get("humidityUnderWarning") instanceof Long) {
        Long value = new Long("" + mibValues.get("humidityUnderWarning"));
        mibValues.put("humidityUnderWarning", convertReadingTenths(value));
      }
      
      if (mibValues.get("humidityUnderAlarm") != null && mibValues.get("humidityUnderAlarm") instanceof Long) {
        Long value = new Long("" + mibValues.get("humidityUnderAlarm"));
        mibValues.put("humidityUnderAlarm", convertReadingTenths(value));
      }
    } 

    return mibValues;
  }
  
  
  /**
   * This method create a booklet based on the FORMID (INDEX 0) and creates the form with the data gather from manipulateDataBeforeDisplay method and the fields that hold the values is defined
   * on the formIdMap.
   * 
   * For this method we are going to grab all the available prompts into an arraylist and hide all other prompts before displaying the rest of the form.
   */
  public void executeThresholds() {
    super.executeThresholds ("sensorList");
  }
  
  
  /**
   * Method thats creates the correct mibs to save to the pdu with the thresholds.
   */
  public void executeSaveThresholds() {
    super.executeSaveValues(FORMID);
  }

  public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
    
    // Every threshold (Fahrenheit, Celsius and humidity) is rebuilt from the form text under
    // <mibVar>[idx], replacing whatever the map held for that key.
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

    return mibValueMap;
  }
  
  private void unconvertTenths(FormData fd, Map mibValueMap, String property, String mibVar, String idx) {
    try {
      String temp = fd.getPropertyValue(property);
      double doubleTemp = Double.valueOf(temp);
      // Reverses the tenths scaling used for display. For example, "21.5" becomes "215", and
      // "21.54" rounds to "215".
      String value = ""+Math.round(10 * doubleTemp); 
      mibValueMap.put(mibVar+"["+idx+"]", value);
    } catch (NumberFormatException nfe) {
      Trace.logInfo(TRACE_CONTEXT + ":unconvertTenths", "NumberFormatException" + nfe);
    } catch (NullPointerException npe) {
      Trace.logInfo(TRACE_CONTEXT+ ":unconvertTenths", "NullPointerException" + npe);
    }
  }

}
