/*
 * Renders one key-value pair: the key is always quoted and the value only when quote is true, so
 * ("n", "5", false) gives "n":5.
 */
package tw.valsavo.lib.json;

public class ValsavoJsonItem {
    String key;
    String value;
    boolean quote;

    public ValsavoJsonItem(String key, String value, boolean quote) {
        this.key = key;
        this.value = value;
        this.quote = quote;
    }

    public String toString() {
        if (quote) {
            return "\"" + key + "\":\"" + value + "\"";
        } else {
            return "\"" + key + "\":" + value;
        }
    }
}
