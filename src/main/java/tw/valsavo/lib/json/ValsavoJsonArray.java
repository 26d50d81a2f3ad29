/*
 * Collects values in insertion order and renders them as JSON array text. put wraps each value in
 * a ValsavoJsonArrayItem, and toString joins their renderings with commas inside brackets, giving
 * [] when empty.
 */
package tw.valsavo.lib.json;

import java.util.ArrayList;

public class ValsavoJsonArray {

    public ValsavoJsonArray() {
    }

    ArrayList<ValsavoJsonArrayItem> itemList = new ArrayList<>();

    public void put(String value, boolean quote) {
        ValsavoJsonArrayItem item = new ValsavoJsonArrayItem(value, quote);
        itemList.add(item);
    }

    public String toString() {
        int index = 0;
        String result = "[";
        for (ValsavoJsonArrayItem item : itemList) {
            if (index > 0) result += ",";
            result += item.toString();
            index++;
        }
        result += "]";

        return result;
    }
}
