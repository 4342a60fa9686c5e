package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.genericPduPlugin.controllers.BaseController;

public class liebertBaseController extends BaseController
{
    @Override
    public void executeSave() 
    {
      super.executeSave();
      
      // Wait for the PDU to apply the saved values
      try {
        // An interrupt only shortens the pause and does not affect the save.
        Thread.sleep(1500);
      }
      catch (Exception e) {}
    }
}
