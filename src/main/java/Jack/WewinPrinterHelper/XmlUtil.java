/*
 * Turns label XML into PrintInfo objects with a pull parser. A PrintInfo start tag begins a new
 * object, and type, code and text tags fill the current one: a repeated type or code keeps the
 * last value, and texts are appended in order. The PrintInfo end tag adds the object to the
 * result. Other tags are skipped, so XML with no PrintInfo gives an empty list.
 */
package Jack.WewinPrinterHelper;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class XmlUtil {

    /**
     * Reads one PrintInfo per &lt;PrintInfo&gt; of &lt;PrintInfos&gt;. Malformed XML throws.
     */
    public static List<PrintInfo> getPrintInfos(String xml) throws Exception {
        List<PrintInfo> infos = new ArrayList<PrintInfo>();
        PrintInfo info = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("PrintInfo".equals(name)) {
                    info = new PrintInfo();
                } else if ("type".equals(name)) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the loop's next() moves past it.
                    info.setType(parser.nextText());
                } else if ("code".equals(name)) {
                    info.setCode(parser.nextText());
                } else if ("text".equals(name)) {
                    info.getTextlist().add(parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && "PrintInfo".equals(parser.getName())) {
                infos.add(info);
            }
        }
        return infos;
    }
}
