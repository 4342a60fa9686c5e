// Stand-in for the management server's firmware push: the example server's command "push".
package com.valtarex.standin.server;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class PushCommand
{
    /**
     * push &lt;file&gt; [user password]: copies the file into the server's folder jetty.home\data\files
     * (jetty.home defaults to java.io.tmpdir/exampleServer; on Linux the folder's own name holds the
     * backslashes), pushes it to the appliance through the plug-in's pushFile, with the given web user
     * and password instead of the appliance's when there are any, and prints the map that pushFile
     * answers.
     */
    public static void push(ExampleServer server, String[] args) throws Exception
    {
        if (System.getProperty("jetty.home") == null)
        {
            System.setProperty("jetty.home", new File(System.getProperty("java.io.tmpdir"), "exampleServer").getPath());
        }
        File folder = new File(System.getProperty("jetty.home") + "\\data\\files");
        folder.mkdirs();
        File file = new File(args[0]);
        if (file.isFile())
        {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("Pushing " + file.getName() + " from " + folder);

        Map controllerMap = new HashMap(server.getApplianceMap());
        if (args.length > 2)
        {
            controllerMap.put(Unit.KEY_OBWI_USER, args[1]);
            controllerMap.put(Unit.KEY_OBWI_PASSWORD, args[2]);
        }
        Map fileMap = new HashMap();
        fileMap.put("AvctFileName", file.getName());
        Map result = server.getPlugin().getConfigManagement().pushFile(controllerMap, controllerMap, fileMap);
        System.out.println("pushFile answered: " + result);
    }
}
