/*
 * Renders one array element: ("abc", true) gives "abc" with quotes, while ("5", false) gives 5,
 * the text exactly as stored.
 */
package tw.valsavo.lib.json;

public class ValsavoJsonArrayItem {

    String value;
    boolean quote;

    public ValsavoJsonArrayItem(String value, boolean quote) {
        this.value = value;
        this.quote = quote;
    }

    public String toString(){
        if (quote) {
            return "\""+value+"\"";
        } else {
            return value;
        }
    }
}
