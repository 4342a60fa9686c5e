package com.valtarex.genericPduPlugin.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Comma-separated lists, as the deck keeps a card's selected rows (selectedItems).
 */
public class Utils
{
    /**
     * The values joined with ",": an empty string for none.
     */
    public static String listToString(Collection values)
    {
        StringBuilder sb = new StringBuilder();
        for (Object value : values)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * The parts of a comma-separated string: an empty list for null or "".
     */
    public static List<String> stringToStringList(String values)
    {
        List<String> alValues = new ArrayList<String>();
        if (values != null && values.length() > 0)
        {
            for (String value : values.split(","))
            {
                alValues.add(value);
            }
        }
        return alValues;
    }
}
